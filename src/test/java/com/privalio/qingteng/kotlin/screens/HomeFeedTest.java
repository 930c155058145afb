/*
 * Hosts the home fragment while logged out and checks the holder types of the first eight of
 * seventeen entries. It follows the check entry and the quick-reduce entrance, pages to the end of
 * the feed, and logs in to see the feed reload. rows and holders lay the list out tall so that
 * every row is bound.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.home.HomeFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The Kotlin home feed: /home paged, a holder per entry type, taps through JumpManager, reload on login. */
public class HomeFeedTest extends ScreenTestCase {

    @Test
    public void feedDrawsEachEntryPagesOpensLinksAndReloadsOnLogin() {
        HomeFragment home = host(new HomeFragment());
        RecyclerView list = home.requireView().findViewById(R.id.rv_list_home);
        waitUntil(() -> list.getAdapter().getItemCount() == 17);
        List<String> holders = holders(list);
        assertEquals(Arrays.asList("MainTopRvHolder", "MainCheckHolder", "MainGapHolder", "MainOtherCheckRvHolder",
                "MainAdRvHolder", "MainGapHolder", "MainTitleHolder", "MainOrderHolder"), holders.subList(0, 8));
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("论文自检", "论文资讯", "学术不端的常见情形")));

        // Row 1 is the MainCheckHolder, which opens the goods list for type 0.
        rows(list).get(1).performClick();
        Intent goods = started();
        assertEquals("com.privalio.qingteng.ui.goods.GoodsListActivity", goods.getComponent().getClassName());
        assertEquals("0", goods.getStringExtra("type"));

        // logged out, the quick-reduce entrance asks for a login on the way to the check screen
        View entrance = home.requireView().findViewById(R.id.iv_reduce_entrance);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        Intent login = started();
        assertEquals(".ui.login.LoginActivity", login.getComponent().getShortClassName());
        // The login intent carries the check path under PATH_ACTIVITY_KEY, the same key LoginTest
        // uses for the screen to open after login.
        assertEquals("/jump/check", login.getStringExtra("PATH_ACTIVITY_KEY"));

        pullUp(list);
        // Paging adds three rows, and the last one, at index 19, is the footer that says no more
        // data.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("FootNoDataHolder", holders(list).get(19));

        logIn("13800000001");
        // Logging in reloads the feed back to its first page of 17; after that the entrance goes
        // straight to the check screen.
        waitUntil(() -> list.getAdapter().getItemCount() == 17);
        entrance.performClick();
        assertEquals(".ui.paper.PaperCheckActivity", startedClass());
    }
}
