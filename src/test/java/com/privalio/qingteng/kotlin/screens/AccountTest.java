/*
 * Checks the account fragment for a logged-in user who holds 2000 beans: the name, the bean and
 * coupon counts, six option rows, and where the orders row and the bean area lead. It then checks
 * that logging out turns the name into a login prompt that opens the login screen. Data is
 * prepared directly on the test server through api, and the fragment is hosted in a bare
 * FragmentActivity.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.account.AccountFragment;

import org.junit.Test;

import java.util.List;

/** The Kotlin account tab: /mine/home profile and option rows, the bean area, login when logged out. */
public class AccountTest extends ScreenTestCase {

    @Test
    public void showsTheProfileAndOptionsAndAsksForLoginOnceLoggedOut() {
        String ppu = logIn("13800000003");
        // Credits 2000 beans to the session so the bean count has a non-zero value to wait for.
        api("/user/exchange", ppu, "card", "QT-BEANS-2000");
        View account = host(new AccountFragment()).requireView();
        RecyclerView options = account.findViewById(R.id.rv_list_date);
        // The option adapter and the bean count only appear once the profile request has answered.
        waitUntil(() -> options.getAdapter() != null && "2000".equals(text(account, R.id.tv_bean_count)));
        assertEquals("13800000003", text(account, R.id.tv_user_name));
        assertEquals("0", text(account, R.id.tv_coupon_count));
        List<View> rows = rows(options);
        assertEquals(6, rows.size());
        assertEquals("我的订单", text(rows.get(0), R.id.tv_item_title));
        rows.get(0).performClick();
        assertEquals(".ui.orderhistory.OrderHistoryActivity", startedClass());
        account.findViewById(R.id.ll_charge_bean).performClick();
        assertEquals(".ui.charge.ChargeListActivity", startedClass());

        logOut();
        // The fragment updates for the logout while it stays on screen.
        waitUntil(() -> "点击登录".equals(text(account, R.id.tv_user_name)));
        account.findViewById(R.id.tv_user_name).performClick();
        assertEquals(".ui.login.LoginActivity", startedClass());
    }
}
