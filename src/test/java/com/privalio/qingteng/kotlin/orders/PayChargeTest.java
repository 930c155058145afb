/*
 * Drives a bean top-up from start to finish on Robolectric. A fresh user redeems a code, picks the
 * 300 row on the charge list, pays with WeChat through a simulated SDK reply, reaches the success
 * page, goes back, and finds the credit in the charge history. A second test sends an unknown code
 * to the coupon screen and then a valid one typed untidily. The helpers installWeChat, logIn,
 * redeem, row, next, started and waitUntil are inherited; weChatAnswersPaid builds the reply that
 * the pay entry activity receives.
 */
package com.privalio.qingteng.kotlin.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.charge.ChargeListActivity;
import com.privalio.qingteng.ui.chargehistory.ChargeHistoryListActivity;
import com.privalio.qingteng.ui.coupon.CouponActivity;
import com.privalio.qingteng.ui.pay.PayActivity;
import com.privalio.qingteng.ui.pay.PaySuccessActivity;
import com.privalio.qingteng.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Beans charged through WeChat, the success page, the charge history, and codes redeemed. */
public class PayChargeTest extends OrdersTestCase {

    /** A WeChat app as its SDK recognises it (package, signature, pay entry). */
    /** WeChat answers "paid" to the app's WXPayEntryActivity, as its SDK channel sends it. */
    private static void weChatAnswersPaid(Application app, Intent request) {
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        // The prepay id is copied from the request the app sent, so the reply refers to that same
        // request.
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send only queues a start of WXPayEntryActivity on the shadow application; the next line
        // takes that intent and runs the activity so it handles the response.
        MMessageActV2.send(app, answer);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void beansAreChargedThroughWeChatAndTheHistoryListsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);
        logIn("13800100011");
        redeem("QT-BEANS-500");
        ChargeListActivity charge = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        // Waits for the header to show the user and the bean balance credited by the redeemed code
        // before any row is tapped.
        waitUntil(() -> texts(charge).containsAll(List.of("13800100011", "500")));
        // Picks the row showing 300; the success page later reports 28.00 as the amount paid for
        // it.
        row(charge, R.id.rv_list_order, "300").performClick();
        waitUntil(() -> started(charge) != null);
        PayActivity pay = next(charge, PayActivity.class);
        // The pay info block starts hidden when the pay screen opens.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_info).getVisibility());

        pay.findViewById(R.id.tv_pay).performClick(); // WeChat is chosen first
        // The WeChat request is started from the application context, so it is read from the
        // application's shadow and not from the pay activity's.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        weChatAnswersPaid(app, request);
        // After the entry activity relays the result, the pay screen starts PaySuccessActivity;
        // that intent is built into a real activity so its texts can be checked.
        waitUntil(() -> started(pay) != null);
        Intent toDone = shadowOf(pay).getNextStartedActivity();
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, toDone).setup().get();
        // The server asked with /pay/success has no payment: WeChat's stand-in answer moves no money.
        waitUntil(() -> "尚未收到支付结果".equals(ShadowToast.getTextOfLatestToast()));
        // The page still shows the success title, the WeChat method and the 28.00 amount.
        assertTrue(texts(done).containsAll(List.of(done.getString(R.string.charge_success), "支付方式：微信支付", "支付金额：28.00")));
        done.findViewById(R.id.tv_pay_finish).performClick();
        // Robolectric does not pass results back between activities, so the success page's result
        // code is handed to the pay activity here; the pay activity must then be finishing.
        shadowOf(pay).receiveResult(toDone, shadowOf(done).getResultCode(), null);
        assertTrue(pay.isFinishing());

        // The right toolbar action opens the history; its start is read from the application's
        // started intents.
        charge.findViewById(R.id.toolbar_title_right).performClick();
        ChargeHistoryListActivity history = nextFromApp(ChargeHistoryListActivity.class);
        // The history must hold a row for the 500 beans the redeemed code credited.
        row(history, R.id.rv_list_order, "+500青豆");
    }

    @Test
    public void aWrongCodeIsRefusedAndARightOneRedeemed() {
        logIn("13800100012");
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        EditText code = coupon.findViewById(R.id.et_coupon);
        // An unknown code must bring the error toast and leave the screen open.
        code.setText("QT-NO-SUCH-CODE");
        coupon.findViewById(R.id.btn_exchange).performClick();
        waitUntil(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(coupon.isFinishing());

        // The valid code is entered in lower case with spaces around it and inside it; the success
        // toast shows it is still accepted for 2000 beans.
        code.setText(" qt-beans- 2000 ");
        coupon.findViewById(R.id.btn_exchange).performClick();
        waitUntil(coupon::isFinishing);
        assertEquals("兑换成功，获得2000青豆", ShadowToast.getTextOfLatestToast());
        // A successful exchange finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
    }
}
