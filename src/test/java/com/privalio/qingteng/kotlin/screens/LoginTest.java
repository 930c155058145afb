/*
 * Checks the login screens on Robolectric. For phone login, LoginActivity starts
 * PhoneLoginActivity for result with request code 3 and the code comes from the test server. On
 * success the phone screen returns 3, and LoginActivity then starts the screen named in
 * PATH_ACTIVITY_KEY exactly once. Further tests check that the phone buttons do nothing without a
 * number, that a wrong code shows the server's message, that the WeChat answer passed to
 * WXEntryActivity logs the user in, and that QQ without its app fails.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.login.LoginActivity;
import com.privalio.qingteng.ui.login.phone.PhoneLoginActivity;
import com.privalio.qingteng.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Kotlin login: phone code and login, then the screen that asked for it; WeChat's answer; QQ's stand-in. */
public class LoginTest extends ScreenTestCase {

    @Test
    public void phoneLoginGoesOnToTheScreenThatAskedForIt() {
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("PATH_ACTIVITY_KEY", "/jump/setting");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, asked).setup();
        LoginActivity login = controller.get();
        assertTrue(visibleTexts(login.getWindow().getDecorView()).contains("登录即代表您已阅读并同意《用户协议》和《隐私政策》"));
        login.findViewById(R.id.layout_phone_login).performClick();
        // Robolectric does not run the phone screen it was asked to open, so the recorded intent
        // is built into a real activity.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, request.intent).setup().get();
        // Stopping the login screen stands for it going behind the phone screen, so the later
        // restart and the result delivery follow the order a device uses.
        controller.pause().stop();

        ((EditText) phone.findViewById(R.id.et_phone)).setText("13800000005");
        phone.findViewById(R.id.tv_get_code).performClick();
        // server.sentCode returns the code the test server generated for that number, or null
        // until one has been sent.
        waitUntil(() -> server.sentCode("13800000005") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText(server.sentCode("13800000005"));
        phone.findViewById(R.id.btn_login).performClick();
        waitUntil(phone::isFinishing);
        // The phone screen returns the request code 3 as its result code.
        assertEquals(3, shadowOf(phone).getResultCode());
        assertTrue(login().isLogin());

        // Empties the started queue so the checks below count only the starts that follow the
        // result.
        started(); // forget the screens started so far
        // Restart, then the result, then resume: the result reaches LoginActivity before it
        // resumes, as it would on a device.
        controller.restart();
        shadowOf(login).receiveResult(request.intent, 3, null);
        controller.resume();
        // Runs the work posted on the main looper so the follow-on start takes place.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(".ui.settings.SettingsActivity", next.intent.getComponent().getShortClassName());
        // The target screen opens for result with request code 4.
        assertEquals(4, next.requestCode);
        // A second entry would mean the target screen was started twice, for example once for the
        // result and once on resume.
        assertNull("opened once", shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void phoneLoginNeedsANumberAndShowsTheServersMessage() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View getCode = phone.findViewById(R.id.tv_get_code), loginButton = phone.findViewById(R.id.btn_login);
        ((EditText) phone.findViewById(R.id.et_code)).setText("123456");
        // With a code but no number, both buttons are disabled.
        assertFalse(getCode.isEnabled() || loginButton.isEnabled());
        getCode.performClick();
        loginButton.performClick();
        ShadowLooper.idleMainLooper();
        // Clicks on disabled views do nothing, so no toast appears.
        assertNull(ShadowToast.getLatestToast());

        ((EditText) phone.findViewById(R.id.et_phone)).setText("13800000006");
        getCode.performClick();
        waitUntil(() -> server.sentCode("13800000006") != null);
        // Picks a code that is sure to differ from the one the server sent.
        String wrong = server.sentCode("13800000006").equals("000000") ? "111111" : "000000";
        ((EditText) phone.findViewById(R.id.et_code)).setText(wrong);
        loginButton.performClick();
        // The toast text comes from the server's answer; the user stays logged out and the screen
        // stays open.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login().isLogin());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void weChatsAnswerLogsInAndQqWithoutItsAppFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // neither app is installed here, so neither button shows
        assertEquals(View.GONE, login.findViewById(R.id.layout_qq_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_wechat_login).getVisibility());
        // The click still reaches the hidden QQ view; without the app the login fails and shows
        // the failure toast.
        login.findViewById(R.id.layout_qq_login).performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.layout_wechat_login).performClick();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wechat-code-1";
        // The answer is handed straight to WXEntryActivity.onResp with errCode 0 and a code, as
        // the SDK would deliver it.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        // The login screen finishes once the code has been exchanged for a session.
        waitUntil(login::isFinishing);
        assertTrue(login().isLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
