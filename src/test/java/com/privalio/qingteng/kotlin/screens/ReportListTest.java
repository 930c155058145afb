/*
 * Prepares one paid check order on the test server for a fresh user and hosts the report fragment
 * inside MainActivity. The finished report row must show its title and status, and its get-report
 * button must open the document preview with a numeric order id. The test then logs out while
 * MainActivity is stopped, restarts it, and expects the tab to show its empty layout, whose button
 * moves the pager back to the first tab.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.ui.report.ReportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The Kotlin report tab: /paper/checkList, "get report" through JumpManager, the empty state after logout. */
public class ReportListTest extends ScreenTestCase {

    @Test
    public void listsReportsOpensOneAndEmptiesAfterLogout() {
        String ppu = logIn("13800000002");
        api("/user/exchange", ppu, "card", "QT-BEANS-2000");
        // The beans are redeemed first so the order is paid from the balance, and the answer must
        // report pay as true; the sentence repeated 200 times gives the order a long body.
        assertTrue(api("/paper/submitOrder", ppu, "goodsId", "1", "title", "我的论文", "author", "张三",
                "content", "论文正文内容。".repeat(200), "fileId", "0").contains("\"pay\":true"));

        // The phone-state permission is granted before MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReportFragment reports = host(controller.get(), new ReportFragment());
        RecyclerView list = reports.requireView().findViewById(R.id.rv_list);
        // Once loaded, the adapter holds two items, and row 0 is the submitted order.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = rows(list).get(0);
        List<String> texts = visibleTexts(row);
        assertTrue(texts.toString(), texts.contains("我的论文") && texts.contains("检测完成"));
        row.findViewById(R.id.tv_get_report).performClick();
        Intent document = started();
        assertEquals(".ui.document.DocumentPreviewActivity", document.getComponent().getShortClassName());
        assertTrue(document.getStringExtra("orderId").matches("\\d+"));

        // logged out elsewhere (settings), then back on the tab
        controller.pause().stop();
        logOut();
        // The fragment reloads when the activity resumes and finds nobody logged in.
        controller.restart().resume();
        View empty = reports.requireView().findViewById(R.id.empty_layout);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // Moves off the first tab so the empty layout's button has something to change.
        pager.setCurrentItem(2);
        empty.findViewById(R.id.tv_goto_first_tab).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
