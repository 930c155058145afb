package com.privalio.qingteng.kotlin.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.common.ParamUtils;
import com.privalio.qingteng.model.User;
import com.privalio.qingteng.model.UserLoginInfo;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.service.login.ILoginService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Helpers for the Kotlin screens: a host for their fragments, the Kotlin login state, list gestures. */
public abstract class ScreenTestCase extends AppTestCase {

    /** The login service keeps its state for the whole JVM: each test starts logged out. */
    @Before
    public void startLoggedOut() throws Exception {
        if (login().isLogin()) {
            logOut();
        }
        ParamUtils.INSTANCE.clearParams();
    }

    /** Logs out as the settings screen does. */
    static void logOut() {
        login().loginOut();
        ParamUtils.INSTANCE.clearParams();
    }

    static ILoginService login() {
        return AppService.Companion.getLoginService();
    }

    /** Logs in by phone against the server and hands the answer to the login service, as the login screens do. */
    protected String logIn(String mobile) {
        String ppu = signIn(mobile).ppu;
        login().loginresult(new UserLoginInfo(false, ppu, new User(0, 0, 1L, "")));
        return ppu;
    }

    /** A form POST to the server as the given session, for preparing data; returns the answer. */
    protected String api(String path, String ppu, String... keysAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).header("PPU", ppu).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows the fragment in an activity of the app's theme, as a tab would. */
    protected static <F extends Fragment> F host(F fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return host(controller.setup().get(), fragment);
    }

    protected static <F extends Fragment> F host(FragmentActivity activity, F fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The intent the app started last (from any context), or null; forgets the ones before it. */
    protected static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String startedClass() {
        Intent intent = started();
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getShortClassName();
    }

    /** Lays the list out tall enough to bind every row, and returns the rows' views. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The holder classes of the list's rows, in order. */
    protected static List<String> holders(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(list.getChildViewHolder(row).getClass().getSimpleName());
        }
        return names;
    }

    /** Scrolls to the end of the list and drags its refresh layout up, as a user asks for the next page. */
    protected static void pullUp(RecyclerView list) {
        SmartRefreshLayout layout = (SmartRefreshLayout) list.getParent();
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 720, 1280);
        list.scrollBy(0, 1_000_000);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
