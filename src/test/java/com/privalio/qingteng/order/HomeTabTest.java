/*
 * Drives MainActivity's home tab, the check-type list and the news list under Robolectric, and
 * checks which activity each click starts and which extras it carries. Each test calls
 * AppUtils.markDialogShown first, builds its screen, and waits for the adapter to fill from the
 * server before clicking. The drag helper feeds a made-up touch gesture to a refresh layout, so
 * pull-to-refresh and load-more can be triggered. started takes the next recorded start intent and
 * checks its target class, and goodsIdOf reads the goods extra from that intent. Some later steps
 * depend on earlier ones, such as signing in before the service button opens ActiveActivity.
 */
package com.privalio.qingteng.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.ActiveActivity;
import com.privalio.qingteng.activity.CheckTypeListActivity;
import com.privalio.qingteng.activity.InformationListActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.PaperUploadActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.adapter.CheckTypeAdapter;
import com.privalio.qingteng.base.BaseRecyclerViewAdapter;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.fragment.HomeCheckFragment;
import com.privalio.qingteng.model.GoodsListModel;
import com.privalio.qingteng.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home tab's entries, the check-type list and the news list, against the replacement server. */
public class HomeTabTest extends OrderFlowBase {

    /** A finger pulling the view's content down (dy > 0) or up (dy < 0), as the refresh layout reads it. */
    static void drag(View view, float dy) {
        // Every event shares the down time t, and the event times step by 20 ms, so the gesture
        // reads as one steady drag lasting 100 ms.
        long t = SystemClock.uptimeMillis();
        // The touch lands at the view's centre, which is only non-zero once the view has been laid
        // out.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves spread dy evenly: for dy = 600 the finger passes y+150, y+300, y+450 and
        // y+600, instead of jumping straight to the end.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        // The up event at the full offset ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Each call takes one recorded start, oldest first, so calls must follow the order of the
     * clicks. With nothing queued the intent is null and getComponent throws.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A missing "goods_list" extra gives null, and the field access then throws.
     */
    private static String goodsIdOf(Intent intent) {
        return ((GoodsListModel.GoodsList) intent.getSerializableExtra("goods_list")).goodsId;
    }

    @Test
    public void homeTabOpensChecksShortcutsNewsAndServiceAndReloads() {
        // Runs before the activity is built, so MainActivity is created with the flag already set.
        AppUtils.markDialogShown();
        // The home fragment is found by type among the attached fragments; findFirst().get() fails
        // the test if none is attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeCheckFragment).findFirst().get().getView();
        RecyclerView news = home.findViewById(R.id.recyclerview);
        BaseRecyclerViewAdapter<?, ?> newsAdapter = (BaseRecyclerViewAdapter<?, ?>) news.getAdapter();
        // Waits for the first home-page load before anything is clicked.
        waitUntil(() -> newsAdapter.getItemCount() > 0);
        // Discards starts recorded during setup, so started() below sees only starts caused by
        // clicks.
        shadowOf(main).clearNextStartedActivities();

        // Each banner sends its check source, and the check-type list shows that source's check goods.
        int[] banners = {R.id.image_banner_1, R.id.image_banner_2, R.id.image_banner_3};
        // Index i pairs each banner with the source expected in its intent.
        String[] sources = {"weipu", "wanfang", "turnitin"};
        for (int i = 0; i < banners.length; i++) {
            home.findViewById(banners[i]).performClick();
            Intent checkTypes = started(main, CheckTypeListActivity.class);
            assertEquals(sources[i], checkTypes.getStringExtra("source"));
            // The list activity is built from the exact intent the click produced, so it loads
            // with that intent's source.
            RecyclerView list = Robolectric.buildActivity(CheckTypeListActivity.class, checkTypes).setup().get()
                    .findViewById(R.id.recyclerview);
            CheckTypeAdapter goods = (CheckTypeAdapter) list.getAdapter();
            // Waiting for non-empty data matters: on an empty list the loop below would pass
            // without checking anything.
            waitUntil(() -> goods.getData() != null && !goods.getData().isEmpty());
            for (GoodsListModel.GoodsList g : goods.getData()) {
                assertEquals(sources[i], g.source);
                assertEquals(0, g.type);
            }
        }
        int[] shortcuts = {R.id.ai_typing_btn, R.id.shortcut_image_1, R.id.shortcut_image_2, R.id.shortcut_wyb_view};
        // The expected goodsId for each shortcut, by index.
        String[] goodsIds = {"16", "1", "12", "21"};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            assertEquals(goodsIds[i], goodsIdOf(started(main, PaperUploadActivity.class)));
        }
        row(news, 0).performClick();
        String url = started(main, WebViewActivity.class).getStringExtra("URL");
        // The URL must use the loopback address, any port, and a path under /news/ ending in
        // .html.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/news/.+\\.html"));
        home.findViewById(R.id.information_more_btn).performClick();
        started(main, InformationListActivity.class);
        // Before sign-in the service button leads to LoginActivity. After signIn the same click
        // opens ActiveActivity, so these steps must stay in this order.
        home.findViewById(R.id.image_service).performClick();
        started(main, LoginActivity.class);
        signIn("13800000001");
        home.findViewById(R.id.image_service).performClick();
        started(main, ActiveActivity.class);

        // Pull to refresh, a login and a logout each load the home page again.
        newsAdapter.setData(null, false);
        // A 600-pixel downward drag on the refresh layout.
        drag(home.findViewById(R.id.refreshlayout), 600);
        waitUntil(() -> newsAdapter.getItemCount() > 0);
        newsAdapter.setData(null, false);
        EventBus.getDefault().post(new LoginSucceedEvent());
        waitUntil(() -> newsAdapter.getItemCount() > 0);
        newsAdapter.setData(null, false);
        EventBus.getDefault().post(new LogoutEvent());
        waitUntil(() -> newsAdapter.getItemCount() > 0);
    }

    @Test
    public void checkTypeListPagesGoodsAndOpensTheUploadWithTheGoodsAndFile() {
        AppUtils.markDialogShown();
        // Only the path string is passed, and the test never creates the file. The same string
        // must come back in the upload intent.
        Intent intent = new Intent().putExtra("FILE_PATH", "/sdcard/Download/paper.docx");
        CheckTypeListActivity checks = Robolectric.buildActivity(CheckTypeListActivity.class, intent).setup().get();
        RecyclerView list = checks.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // With a file both checks (type 0) and reduce goods (type 1) are offered, then the "no more" footer.
        assertEquals(6, list.getAdapter().getItemCount());
        // On failure, the row's visible texts are printed as the message.
        assertTrue(visibleTexts(row(list, 3)).toString(), visibleTexts(row(list, 3)).contains("AI智能降重"));
        row(list, 3).performClick();
        Intent upload = started(checks, PaperUploadActivity.class);
        // Goods 16 is also the id the AI typing shortcut opens on the home tab.
        assertEquals("16", goodsIdOf(upload));
        assertEquals("/sdcard/Download/paper.docx", upload.getStringExtra("FILE_PATH"));
    }

    @Test
    public void newsListPagesAndOpensARow() {
        AppUtils.markDialogShown();
        InformationListActivity newsScreen = Robolectric.buildActivity(InformationListActivity.class).setup().get();
        RecyclerView list = newsScreen.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolled to the end, a pull up loads the second (last) page: 12 items and the footer.
        list.scrollToPosition(9);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drag(newsScreen.findViewById(R.id.refreshlayout), -600);
        // Exactly 13 is required, so a third page or a missing footer keeps this wait from
        // succeeding.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // Row 11 is the last item and comes from the second page.
        row(list, 11).performClick();
        String url = started(newsScreen, WebViewActivity.class).getStringExtra("URL");
        assertTrue(url, url.endsWith(".html"));
    }
}
