/*
 * Tests the Java settings screen, the contact screen and the web page screen in Robolectric. The
 * signed-in test walks through feedback, the update check, the two document pages and log out, in
 * that order, since logging out finishes the screen. The test object subscribes itself to EventBus
 * only around the log-out click, to count LogoutEvent posts. Other tests cover account deletion
 * through its confirmation dialog, the signed-out screen, the call and chat intents of the contact
 * screen, and how the web page screen loads its URL and hands non-web links to other apps.
 */
package com.privalio.qingteng.login;

import com.privalio.qingteng.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.ContactServiceActivity;
import com.privalio.qingteng.activity.FeedbackActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.SettingActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, the contact screen and the web page screen. */
public class SettingScreensTest extends AppTestCase {

    /**
     * Counts LogoutEvent deliveries while this test object is registered; the signed-in test
     * expects exactly one for its single log-out click.
     */
    private int logoutEvents;

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logoutEvents++;
    }

    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks a settings entry by view id, then waits until the latest toast has the expected text.
     */
    private void click(SettingActivity setting, int id, String toast) {
        setting.findViewById(id).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedInSettingsSendFeedbackCheckForUpdatesShowPagesAndLogOut() {
        signIn("13800000011");
        SettingActivity setting = openSettings();
        assertTrue(visibleTexts(setting.getWindow().getDecorView()).contains("版本号：V1.3.0"));

        setting.findViewById(R.id.feedback_layout).performClick();
        FeedbackActivity feedback = next(setting, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("报告打开很慢");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000011");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.upgrade_layout, "当前已是最新版本");

        setting.findViewById(R.id.service_btn).performClick();
        // The service button opens the privacy page and the protocol button opens the agreement
        // page, as the asserted URLs show.
        assertEquals("https://h5.checker.example/private.html", next(setting, WebViewActivity.class).getIntent().getStringExtra("URL"));
        setting.findViewById(R.id.protocol_btn).performClick();
        assertEquals("https://h5.checker.example/agreement.html", next(setting, WebViewActivity.class).getIntent().getStringExtra("URL"));

        // Registration surrounds only the click, so the count covers this one log out. A plain
        // @Subscribe uses EventBus's posting-thread delivery, which is why the count is already
        // updated right after the click.
        EventBus.getDefault().register(this);
        setting.findViewById(R.id.logout_btn).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(1, logoutEvents);
        assertFalse(SessionCache.INSTANCE.isLoggedIn());
        assertEquals(setting.getString(R.string.logout_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void resetDeletesTheAccountAfterItsDialog() {
        signIn("13800000012");
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.logout_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_account).performClick();
        waitUntil(setting::isFinishing);
        assertFalse(SessionCache.INSTANCE.isLoggedIn());
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        // Signing in again with the deleted number creates a new account, which the returned model
        // marks as newborn.
        assertTrue(signIn("13800000012").newborn);
    }

    @Test
    public void signedOutSettingsHideLogoutAndSendFeedbackToLogin() {
        AppUtils.markDialogShown();
        SettingActivity setting = openSettings();
        // With no session the log-out button is hidden, and feedback leads to the login screen
        // instead of the feedback screen.
        assertEquals(View.GONE, setting.findViewById(R.id.logout_btn).getVisibility());
        setting.findViewById(R.id.feedback_layout).performClick();
        next(setting, LoginActivity.class);
    }

    @Test
    public void contactServiceCallsOnceAllowedAndOpensTheQqChat() {
        ContactServiceActivity contact = Robolectric.buildActivity(ContactServiceActivity.class).setup().get();
        contact.findViewById(R.id.tv_enterprise_service).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer the permission request by itself, so the test grants
        // CALL_PHONE and calls onRequestPermissionsResult directly with request code 1; the
        // activity then places the call.
        contact.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:000-00000000"), call.getData());

        contact.findViewById(R.id.tv_qq_service).performClick();
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.getDataString());
    }

    @Test
    public void webPageShowsTitleAndUrlAndHandsOtherSchemesToTheSystem() {
        String url = server.baseUrl() + "/news/12.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("TITLE", "资讯").putExtra("URL", url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("资讯"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Returning true means the screen handled the link itself: a weixin: link goes to the
        // system as a view intent, while an http link on the stub server is loaded into the same
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/news/11.html");
        assertEquals(server.baseUrl() + "/news/11.html", shadowOf(web).getLastLoadedUrl());
    }
}
