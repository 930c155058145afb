/*
 * Covers the login paths in Robolectric against the stub server. Phone login uses an SMS code,
 * WeChat login goes through its SDK's message channel and WXEntryActivity, and QQ login goes
 * through an activity result backed by a local HTTP server for the profile call. Each path ends
 * with SessionCache reporting a login and the login screen finishing. Other tests check that,
 * without the agreement ticked, the login buttons only toast and start nothing, and that the
 * consent dialog's links open the pages. They also check that a request made with an unknown
 * session token sends the user to MainActivity with TO_LOGIN, and from there to the login screen.
 */
package com.privalio.qingteng.login;

import com.privalio.qingteng.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.AgreementDialogActivity;
import com.privalio.qingteng.activity.FeedbackActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.LoginPhoneActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The three ways of logging in, the agreement gate, and an expired session. */
public class LoginScreensTest extends AppTestCase {

    /**
     * Opens the login screen with the first-run agreement dialog marked as already shown; with
     * agree true, clicking the agreement row ticks the consent that the login buttons require.
     */
    private LoginActivity openLogin(boolean agree) {
        AppUtils.markDialogShown();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (agree) {
            login.findViewById(R.id.agreement_layout).performClick();
        }
        return login;
    }

    @Test
    public void phoneLoginRefusesBadInputThenLogsInAndClosesBothScreens() {
        LoginActivity login = openLogin(true);
        // MainActivity is opened on the mine tab first, so the test can see its header change from
        // the login prompt to the phone number once the login event arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.login_register)));
        login.findViewById(R.id.loginPhone).performClick();
        LoginPhoneActivity phone = next(login, LoginPhoneActivity.class);
        EditText mobile = phone.findViewById(R.id.phone);
        EditText code = phone.findViewById(R.id.code);
        TextView countdown = phone.findViewById(R.id.countdown);
        TextView button = phone.findViewById(R.id.login);
        assertFalse(countdown.isEnabled());
        // Ten digits leave the code button disabled and eleven enable it; the login button stays
        // disabled while no code has been entered.
        mobile.setText("1380000000");
        assertFalse(countdown.isEnabled());
        mobile.setText("13800000001");
        assertTrue(countdown.isEnabled());
        assertFalse(button.isEnabled());

        countdown.performClick();
        // After sending, the code button counts down; the first tick's label shows the countdown
        // is running, and the button stays disabled meanwhile.
        waitUntil(() -> "59S重新获取".contentEquals(countdown.getText()));
        assertFalse(countdown.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        // Ticks the phone screen's own agreement row, so the wrong code reaches the server, which
        // answers with the code-error toast and no login.
        phone.findViewById(R.id.agreement_layout).performClick();
        code.setText("abc");
        button.performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionCache.INSTANCE.isLoggedIn());

        // The stub server records the code it sent to each number, so the test reads it back from
        // the server.
        code.setText(server.sentCode("13800000001"));
        button.performClick();
        waitUntil(() -> SessionCache.INSTANCE.isLoggedIn());
        assertTrue(phone.isFinishing());
        assertTrue(login.isFinishing());
        // The tabs refresh on LoginSucceedEvent: the mine tab now shows the account.
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("13800000001"));
    }

    @Test
    public void weChatLoginAsksWeChatAndItsAnswerThroughWxEntryActivityLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo(); // a WeChat as its SDK recognises it
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // The installed package carries the signature constant the SDK compares against, read from
        // the SDK class by reflection, so the SDK treats it as a real install and starts it for
        // the login request.
        wechat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        LoginActivity login = openLogin(true);
        login.findViewById(R.id.loginWx).performClick();
        // The login click starts an activity in the WeChat package, whose extras carry the
        // requested scope and a state value.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat answers through the SDK's channel to the app's WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code";
        // Copies the request's state into the answer, as a real reply from WeChat would carry it.
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXEntryActivity.class.getName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app, answer);
        // Under Robolectric, MMessageActV2.send only records the started intent, so the test
        // builds WXEntryActivity from that intent itself; the activity finishes once it has passed
        // the answer on.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());

        waitUntil(() -> SessionCache.INSTANCE.isLoggedIn());
        // A WeChat login gets a generated name with the WeChat-user prefix, and the auth code
        // reaches the login service's live data unchanged.
        assertTrue(SessionCache.INSTANCE.getLogin().user.name.startsWith("微信用户"));
        assertTrue(login.isFinishing());
        assertEquals("wx-auth-code", AppService.Companion.getLoginService().getRespLiveData().getValue().getResultData());
    }

    @Test
    public void qqAnswerLogsIn() throws Exception {
        // QQ's OpenAPI for the user's profile, which the QQ stand-in asks after QQ's answer.
        HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every profile request with ret 0 and a fixed nickname; the exchange is closed
        // after the body is written, which ends the response.
        graph.createContext("/user/get_user_info", ex -> {
            byte[] body = "{\"ret\":0,\"nickname\":\"小青\",\"figureurl_qq\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        graph.start();
        // Points profile lookups at the local server through a system property; the finally block
        // clears the property and stops the server, so later tests are not affected.
        System.setProperty("tencent.graph.server", "http://127.0.0.1:" + graph.getAddress().getPort());
        ComponentName qq = new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_PACKAGE + ".Auth");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        // Registers an activity for the login action in the QQ package, so the SDK finds QQ
        // installed and starts it for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, new IntentFilter(Tencent.ACTION_LOGIN));
        try {
            LoginActivity login = openLogin(true);
            login.findViewById(R.id.loginQq).performClick();
            Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals(Tencent.QQ_PACKAGE, request.getPackage());
            // Feeds QQ's JSON answer back as the activity result; the login then completes with a
            // user name that ends in the same digits as the openid in this answer.
            shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
                    "{\"ret\":0,\"openid\":\"QQOPENID42\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}"));
            waitUntil(() -> SessionCache.INSTANCE.isLoggedIn());
            assertEquals("QQ用户ID42", SessionCache.INSTANCE.getLogin().user.name);
            assertTrue(login.isFinishing());
        } finally {
            System.clearProperty("tencent.graph.server");
            graph.stop(0);
        }
    }

    @Test
    public void agreementGatesTheButtonsAndTheConsentLinksOpenThePages() {
        // With the agreement unticked, each of the three buttons only shows the same toast, so
        // three toasts are counted and no activity is started.
        LoginActivity login = openLogin(false);
        login.findViewById(R.id.loginWx).performClick();
        login.findViewById(R.id.loginQq).performClick();
        login.findViewById(R.id.loginPhone).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请先勾选阅读和同意", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Building AgreementDialogActivity shows the consent dialog, whose text holds two
        // clickable spans: the first opens the service agreement and the second the privacy
        // policy, as the asserted URLs show.
        Robolectric.buildActivity(AgreementDialogActivity.class).setup();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(text);
        WebViewActivity agreement = next(login, WebViewActivity.class);
        assertEquals("https://h5.service.example/agreement.html", agreement.getIntent().getStringExtra("URL"));
        assertTrue(visibleTexts(agreement.getWindow().getDecorView()).contains(login.getString(R.string.service_title)));
        spans[1].onClick(text);
        assertEquals("https://h5.service.example/private.html",
                next(login, WebViewActivity.class).getIntent().getStringExtra("URL"));
    }

    @Test
    public void expiredSessionOpensTheLoginScreen() {
        AppUtils.markDialogShown();
        // The stub server does not know this PPU, so submitting feedback with it fails as an
        // expired session, and the app starts MainActivity with TO_LOGIN set.
        LoginModel stale = new LoginModel();
        stale.ppu = "no-longer-known";
        SessionCache.INSTANCE.saveLogin(stale);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("打不开报告");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000005");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(feedback).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("TO_LOGIN", false));
        // Grants the phone-state permission before MainActivity starts, so that the next started
        // activity read below is the login screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        next(main, LoginActivity.class);
    }
}
