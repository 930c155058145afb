/*
 * Drives the user's list screens against the server after a phone login. The check list opens a
 * finished order's report screen, and the reduce list mails a report through its dialog. The order
 * history cancels one unpaid order and pays another with redeemed beans. A reduce order's page
 * shows its fields and goes to payment. Orders come from order() with goods ids 1 and 16, and rows
 * are found by their visible texts once the lists are laid out.
 */
package com.privalio.qingteng.kotlin.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.privalio.qingteng.R;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.ui.checklist.CheckListActivity;
import com.privalio.qingteng.ui.document.DocumentPreviewActivity;
import com.privalio.qingteng.ui.modifylist.ModifyListActivity;
import com.privalio.qingteng.ui.orderhistory.OrderHistoryActivity;
import com.privalio.qingteng.ui.pay.PayActivity;
import com.privalio.qingteng.ui.pay.PaySuccessActivity;
import com.privalio.qingteng.ui.reduce.ReduceActivity;
import com.privalio.qingteng.view.ReportDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The user's lists: checks (to their report), reduces (report by e-mail), orders (cancel, pay), and a reduce order's page. */
public class OrderListsTest extends OrdersTestCase {

    @Test
    public void theCheckListOpensAReportAndTheReduceListMailsOne() {
        logIn("13800100021");
        // Beans are redeemed before ordering, so both orders are paid at submission and show as
        // finished.
        redeem("QT-BEANS-2000");
        String checked = order("1", "已检测论文", 1200).orderId;
        order("16", "已降重论文", 300);

        CheckListActivity checks = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        View row = row(checks, R.id.rv_list_order, "标题：已检测论文");
        // The finished row shows item_finish, and its tv_btn starts the report screen from the
        // application context.
        assertTrue(visibleTexts(row).contains(checks.getString(R.string.item_finish)));
        in(row, R.id.tv_btn).performClick();
        DocumentPreviewActivity report = nextFromApp(DocumentPreviewActivity.class);
        // The report screen must receive the checked order's id as its orderId extra.
        assertEquals(checked, report.getIntent().getStringExtra("orderId"));

        ModifyListActivity reduces = Robolectric.buildActivity(ModifyListActivity.class).setup().get();
        in(row(reduces, R.id.rv_list_order, "标题：已降重论文"), R.id.tv_btn).performClick();
        ReportDialog mail = (ReportDialog) ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.et_report_email)).setText("me@example.com");
        mail.findViewById(R.id.tv_report_send).performClick();
        // The toast carries the address, and the dialog must be closed once sending succeeds.
        waitUntil(() -> "报告已发送至 me@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mail.isShowing());
        assertEquals("me@example.com", server.sentMails().get(0).get("to"));
    }

    @Test
    public void anOrderIsCancelledAndAnotherPaidFromTheOrderList() {
        logIn("13800100022");
        // Both orders are made before any redeem, so both stay unpaid and show cancel and pay
        // buttons.
        order("1", "要取消的论文", 1200);
        order("1", "待支付论文", 1200);
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        in(row(orders, R.id.rv_list_order, "要取消的论文"), R.id.btn_cancel_pay).performClick();
        // The positive button confirms the cancel, and press idles the looper so the answer
        // reaches the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads after the answer. Each poll lays the screen out again, so the removed
        // row drops out of the visible texts.
        waitUntil(() -> {
            layOut(orders);
            return !texts(orders).contains("要取消的论文");
        });

        // Beans are redeemed only now, so paying the remaining order succeeds. Its row then shows
        // 已支付 and the success screen opens.
        redeem("QT-BEANS-2000");
        in(row(orders, R.id.rv_list_order, "待支付论文"), R.id.btn_go_pay).performClick();
        row(orders, R.id.rv_list_order, "已支付");
        PaySuccessActivity done = nextFromApp(PaySuccessActivity.class);
        assertTrue(texts(done).containsAll(List.of("支付方式：青豆", "支付金额：60")));
    }

    @Test
    public void aReduceOrderShowsItsRowsAndGoesToPay() {
        logIn("13800100023");
        SubmitOrderModel unpaid = order("16", "待降重论文", 300);
        ReduceActivity reduce = Robolectric.buildActivity(ReduceActivity.class, new Intent().putExtra("orderId", unpaid.orderId)).setup().get();
        // Texts appear only once the order answer has arrived and the screen is laid out, so both
        // happen inside the wait. 张三 is the author order() always sends.
        waitUntil(() -> {
            layOut(reduce);
            return texts(reduce).containsAll(List.of("题目", "待降重论文", "作者", "张三", "字数", "300", "价格", "¥2.00"));
        });
        reduce.findViewById(R.id.tv_start_reduce).performClick();
        PayActivity pay = next(reduce, PayActivity.class);
        assertTrue(texts(pay).contains("待降重论文"));

        // Back on the reduce page asks first; the negative button leaves and finishes the page.
        reduce.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(reduce.isFinishing());
    }
}
