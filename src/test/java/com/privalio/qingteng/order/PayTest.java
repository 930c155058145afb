/*
 * Drives one order through the payment screen twice. First Alipay is selected, and the only
 * outcome allowed is the failure toast. Then WeChat is selected, and it must start an activity in
 * the com.tencent.mm package that carries a prepay id. The test then builds WeChat's success
 * answer itself and sends it through MMessageActV2 to WXPayEntryActivity. It checks that the pay
 * action is broadcast, that the success screen follows, and that completing it closes the payment
 * screen and opens the main screen. Each step reads the activity or intent the step before it
 * produced, so the order of steps matters.
 */
package com.privalio.qingteng.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.PayActivity;
import com.privalio.qingteng.activity.PaySucceedActivity;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Paying an order: Alipay's stand-in answers unpaid; WeChat gets the request and its paid answer ends the flow. */
public class PayTest extends OrderFlowBase {

    @Test
    public void alipayAnswersUnpaidAndWeChatsPaidAnswerShowsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Done before anything else, because the WeChat branch below is expected to start an
        // activity in the com.tencent.mm package.
        installWeChat(app);
        signIn("13800000005");
        SubmitOrderModel order = pastedOrder("待支付论文");
        // The order reaches PayActivity as the submit_order_model extra, and the screen must show
        // a total of ¥2.00 for it.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("submit_order_model", order)).setup().get();
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains("共计：¥2.00"));

        pay.findViewById(R.id.ll_alipay_pay).performClick();
        pay.findViewById(R.id.tv_to_pay).performClick();
        // Alipay's answer comes back asynchronously, so the test waits for the toast instead of
        // checking it right after the click.
        waitUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()));

        pay.findViewById(R.id.ll_wechat_pay).performClick();
        pay.findViewById(R.id.tv_to_pay).performClick();
        // peek leaves the intent queued, and the next line removes it. The later
        // getNextStartedActivity call therefore sees only the intent that MMessageActV2.send
        // starts.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertTrue(request.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));

        // WeChat answers "paid" to the app's WXPayEntryActivity, as its SDK channel sends it.
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        // The answer carries the same prepay id as the request, which pairs it with this payment.
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, answer);
        // send only records a started activity in the shadowed app. The entry activity is built
        // from that intent here so that it handles the response.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The PAY_ACTION checked here belongs to the ui.pay PayActivity, which is a different
        // class from the activity.PayActivity built above.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> com.privalio.qingteng.ui.pay.PayActivity.PAY_ACTION.equals(i.getAction())));
        PaySucceedActivity done = next(pay, PaySucceedActivity.class);
        assertTrue(visibleTexts(done.getWindow().getDecorView()).containsAll(
                java.util.List.of(pay.getString(R.string.pay_success), "¥2.00")));

        done.findViewById(R.id.complete_btn).performClick();
        // Completing the success screen must also finish the payment screen, not only open the
        // main screen.
        assertTrue(pay.isFinishing());
        next(done, MainActivity.class);
    }
}
