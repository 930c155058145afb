/*
 * Checks that the Kotlin screens are reachable from the Java app. An ARouter route from
 * MainActivity opens the news list, which must fill from the server. JumpManager turns app-scheme
 * links and plain page links into started screens, with the query as extras. A link marked login=1
 * first routes through LoginActivity and phone login before reaching its target. Links jumped
 * without an activity start from the application context, which startedFromApp reads back and
 * builds.
 */
package com.privalio.qingteng.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.Constant;
import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.jump.JumpManager;
import com.privalio.qingteng.service.AppService;
import com.privalio.qingteng.service.login.ILoginService;
import com.privalio.qingteng.ui.coupon.CouponActivity;
import com.privalio.qingteng.ui.goods.GoodsListActivity;
import com.privalio.qingteng.ui.login.LoginActivity;
import com.privalio.qingteng.ui.login.phone.PhoneLoginActivity;
import com.privalio.qingteng.ui.news.NewsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The Kotlin half joined to the app: its screens open by route and by link, with their view models from Koin. */
public class KotlinWiringTest extends AppTestCase {

    /**
     * Collects the visible texts of the whole window, so assertions match anything on screen
     * rather than one view.
     */
    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The screen a navigation without an activity started last (it starts from the application). */
    private static <T extends Activity> T startedFromApp(Class<T> expected) {
        // getNextStartedActivity removes the intent from the application's queue, so each call
        // consumes one start. The class must match expected, or the assertion fails before the
        // screen is built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void aRouteOpensAKotlinScreenWithItsViewModelFromKoin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ARouter.getInstance().build(Constant.PATH_NEWS).navigation(main);
        NewsListActivity news = next(main, NewsListActivity.class);
        // NewsListViewModel, from Koin, loads the server's news
        waitUntil(() -> texts(news).contains("学术不端的常见情形"));
    }

    @Test
    public void linksOpenTheirRoutesWithTheQueryAsExtras() {
        // No activity is passed, so the start is recorded on the application. With source=reduce
        // and type=1, the list must show the reduce goods and not the undergraduate check goods.
        JumpManager.INSTANCE.jump("qpaper://jump/goodslist?source=reduce&type=1");
        GoodsListActivity goods = startedFromApp(GoodsListActivity.class);
        waitUntil(() -> texts(goods).contains("深度降重"));
        assertFalse(texts(goods).contains("本科论文查重"));

        // the news list's links name the web route with the page in the query; plain web links go there too
        String page = server.baseUrl() + "/news/12.html";
        // The page is encoded so its own colon and slashes stay inside the url parameter. The web
        // view must then load it unchanged.
        JumpManager.INSTANCE.jump("qpaper://jump/h5?url=" + Uri.encode(page));
        WebViewActivity web = startedFromApp(WebViewActivity.class);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A bare page link goes to the same web screen, carrying the page in the URL extra.
        JumpManager.INSTANCE.jump(page);
        assertEquals(page, startedFromApp(WebViewActivity.class).getIntent().getStringExtra("URL"));
    }

    @Test
    public void aLoginLinkWhileLoggedOutGoesThroughLoginFirst() {
        // Logging out first matters because the login service keeps its state across tests. A
        // logged-in state would skip the login step.
        ILoginService loginService = AppService.Companion.getLoginService();
        if (loginService.isLogin()) {
            loginService.loginOut(); // the Kotlin login state outlives a test
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String link = "ppaper:///jump/redeem?login=1";
        // The jump is made from main, so the start is recorded on main's shadow. The target route
        // travels as PATH_ACTIVITY_KEY for LoginActivity to open after login.
        JumpManager.INSTANCE.jump(link, main, null, null, 0);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(Constant.PATH_REDEEM, toLogin.getStringExtra(Constant.PATH_ACTIVITY_KEY));

        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.layout_phone_login).performClick();
        Intent toPhone = shadowOf(login).getNextStartedActivity();
        // LoginActivity is paused and stopped while the phone screen is in front, then restarted
        // and resumed below. The result therefore arrives in the order of a real return.
        loginScreen.pause().stop();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone).setup().get();
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13800001234");
        phone.findViewById(R.id.tv_get_code).performClick();
        // Polling until the server records a code for this number keeps the code field from being
        // filled before the code exists.
        waitUntil(() -> server.sentCode("13800001234") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText(server.sentCode("13800001234"));
        phone.findViewById(R.id.btn_login).performClick();
        waitUntil(phone::isFinishing);
        loginScreen.restart();
        // PhoneLoginActivity's result code is delivered to LoginActivity for the toPhone request.
        // After resume, LoginActivity must open the redeem target, CouponActivity.
        shadowOf(login).receiveResult(toPhone, shadowOf(phone).getResultCode(), null);
        loginScreen.resume();
        assertTrue(loginService.isLogin());
        next(login, CouponActivity.class);

        // logged in, the link goes straight to its screen
        JumpManager.INSTANCE.jump(link, main, null, null, 0);
        next(main, CouponActivity.class);
    }
}
