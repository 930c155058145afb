/*
 * Checks MyOrderActivity against two orders created through the network layer, then checks that
 * several list screens accept a success reply whose data is null. The first test relies on
 * creation order: the newest order is row 0, and cancelling row 1 removes the first order. The
 * second test points the screens at a server answering with one fixed body and stops that server
 * in a finally block.
 */
package com.privalio.qingteng.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.CheckTypeListActivity;
import com.privalio.qingteng.activity.InformationListActivity;
import com.privalio.qingteng.activity.MyCouponListActivity;
import com.privalio.qingteng.activity.MyOrderActivity;
import com.privalio.qingteng.activity.PayActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My orders: the list, paying an unpaid order and cancelling one after its dialog; the lists given no data. */
public class MyOrderTest extends OrderFlowBase {

    @Test
    public void ordersAreListedPaidAndCancelled() {
        signIn("13800000006");
        pastedOrder("第一篇");
        pastedOrder("第二篇");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Two orders give three rows; the third row is not an order.
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the order created last, showing its title and its unpaid status.
        assertTrue(visibleTexts(row(list, 0)).containsAll(java.util.List.of("第二篇", "待支付")));

        row(list, 0).findViewById(R.id.text_pay).performClick();
        // The pay screen starts only after a network reply, so the test waits for the start before
        // taking it.
        waitUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        PayActivity pay = next(orders, PayActivity.class);
        // ¥2.00 is the total for the 300-character pasted order that pastedOrder creates under
        // goods 16.
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains("共计：¥2.00"));

        // Cancelling row 1, the first order, opens a confirm dialog, and the cancel follows the
        // click on its confirm button.
        row(list, 1).findViewById(R.id.text_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // After the cancel the list reloads to two rows: the remaining order and the non-order
        // row.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(visibleTexts(row(list, 0)).contains("第二篇"));
    }

    @Test
    public void aListAnsweredWithNoDataShowsNoError() throws Exception {
        signIn("13800000006");
        // A success code with null data; each screen below must show no toast for it.
        HttpServer empty = answering("{\"code\":10000,\"msg\":\"成功\",\"data\":null}");
        try {
            for (Class<? extends Activity> screen : List.of(MyOrderActivity.class, MyCouponListActivity.class,
                    InformationListActivity.class, CheckTypeListActivity.class)) {
                // Resetting per screen stops one screen's toast from failing the next screen's
                // check.
                ShadowToast.reset();
                Robolectric.buildActivity(screen).setup();
                // Lets the screen's calls finish before the toast is checked.
                awaitCalls(false);
                assertNull(screen.getSimpleName(), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stopped with no delay whatever the outcome, so its replies end with this test.
            empty.stop(0);
        }
    }
}
