/*
 * Exercises the mine tab of MainActivity and the screens it leads to against the stub server:
 * membership and bean purchases, code redemption, coupons, the campaign page's JavaScript bridge
 * and the uni-plugin view forwarder. State is built through real flows: signIn creates the
 * account, and redeem codes grant membership, coupons or beans before a screen loads. WeChat
 * payment and sharing end with the not-installed toast, and a paid result is simulated by calling
 * WXPayEntryActivity.onResp directly. The helpers find the mine fragment's view, wait for toasts,
 * run bridge calls off the main thread and force a layout pass so lists bind their rows.
 */
package com.privalio.qingteng.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.R;
import com.privalio.qingteng.activity.ActiveActivity;
import com.privalio.qingteng.activity.BeanRechargeActivity;
import com.privalio.qingteng.activity.CheckTypeListActivity;
import com.privalio.qingteng.activity.ContactServiceActivity;
import com.privalio.qingteng.activity.ExchangeActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.MyCouponListActivity;
import com.privalio.qingteng.activity.MyOrderActivity;
import com.privalio.qingteng.activity.OpenVipActivity;
import com.privalio.qingteng.activity.PayGreenBeanActivity;
import com.privalio.qingteng.activity.PayMemberActivity;
import com.privalio.qingteng.activity.PaySucceedActivity;
import com.privalio.qingteng.activity.RechargeRecordActivity;
import com.privalio.qingteng.activity.SettingActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.fragment.MineFragment;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import uni.chuck.io.uniplugin_open.ViewActivity;

/** The mine tab and the screens it leads to: membership, beans, coupons; the campaign page; the uni-plugin forwarder. */
public class MineTest extends AppTestCase {

    @Test
    public void memberSeesTheVipCardAndEachEntryOpensItsScreen() {
        // Redeems a membership code and a coupon code through the exchange screen, so the mine tab
        // finds both when it first loads.
        signIn("13800000001");
        redeemOnScreen("QT-VIP-MONTH");
        redeemOnScreen("QT-COUPON-20");
        MainActivity main = mineTab();
        View mine = mine(main);
        waitUntil(() -> mine.findViewById(R.id.vip_view).getVisibility() == View.VISIBLE
                && text(mine, R.id.coupon_num_text).equals("1"));
        // A membership redeemed now runs 30 days, so the card shows the date 30 × 86,400,000 ms
        // after the current time, in the card's format.
        String until = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 30 * 86_400_000L));
        assertTrue(visibleTexts(mine.findViewById(R.id.vip_view)).containsAll(Arrays.asList("月度会员", "会员至：" + until, "1")));
        // For a member the image_service view is hidden; the logged-out test clicks it to reach
        // the login screen.
        assertEquals(View.GONE, mine.findViewById(R.id.image_service).getVisibility());

        // Pairs each entry view with the activity its click should start; the two arrays must keep
        // the same length and order.
        int[] entries = {R.id.all_order_linear, R.id.bean_exchange_coupon_btn, R.id.coupon_linear, R.id.bean_recharge_btn,
                R.id.contact_service_linear, R.id.setting_linear};
        Class<?>[] screens = {MyOrderActivity.class, ExchangeActivity.class, MyCouponListActivity.class,
                BeanRechargeActivity.class, ContactServiceActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        mine.findViewById(R.id.qa_btn).performClick();
        // The Q&A entry starts its web page through the application context, so the started intent
        // is read from the application's shadow and not from MainActivity's.
        assertEquals(WebViewActivity.class.getName(), startedFromApp().getComponent().getClassName());

        // A pull to refresh still loading when the user logs out in the settings.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SmartRefreshLayout) mine.findViewById(R.id.refreshlayout)).autoRefresh();
        // Logs out while the refresh request is still loading. After settling, the tab must show
        // the logged-out name and must not have shown the data error toast, so the late answer
        // must not count as a failure.
        settings.findViewById(R.id.logout_btn).performClick();
        settle();
        assertEquals("登录/注册", text(mine, R.id.user_name_text));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.data_receive_exception)));
    }

    @Test
    public void loggedOutMineTabSendsBuyingAndTheAccountEntriesToLogin() {
        AppUtils.markDialogShown();
        MainActivity main = mineTab();
        View mine = mine(main);
        assertEquals("登录/注册", text(mine, R.id.user_name_text));
        // Each of these entries needs an account; with none, each click starts LoginActivity.
        for (int id : new int[]{R.id.user_name_text, R.id.image_service, R.id.all_order_linear,
                R.id.bean_exchange_coupon_btn, R.id.coupon_linear}) {
            mine.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void buyingAMembershipGoesToPaymentWhereAlipayAnswersUnpaidAndWeChatPays() {
        signIn("13800000002");
        redeemOnScreen("QT-VIP-MONTH");
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        // The screen is ready once the quarterly price has loaded and the label of the current
        // membership is shown.
        waitUntil(() -> text(vip, R.id.tv_rights_price).equals("季度会员: ¥49.9") && vip.findViewById(R.id.tv_vip_label).isShown());
        assertEquals("月度会员", text(vip, R.id.tv_vip_label));
        assertTrue(text(vip, R.id.tv_vip_expire).startsWith("会员至："));
        View pay = vip.findViewById(R.id.tv_pay);
        // The pay button stays disabled until the agreement row is ticked.
        assertFalse(pay.isEnabled());
        vip.findViewById(R.id.ll_agree).performClick();
        assertTrue(pay.isEnabled());
        vip.findViewById(R.id.ll_service_agreement).performClick();
        assertEquals(WebViewActivity.class.getName(), startedFromApp().getComponent().getClassName());

        pay.performClick();
        PayMemberActivity payment = next(vip, PayMemberActivity.class);
        assertEquals("总计：49.90", text(payment, R.id.order_total));
        payment.findViewById(R.id.alipay_layout).performClick();
        // The Alipay request is answered as unpaid, which gives the failure toast; switching to
        // WeChat gives the not-installed toast before the paid answer is simulated.
        assertEquals("支付失败!", awaitToast(() -> payment.findViewById(R.id.pay_btn).performClick()));
        payment.findViewById(R.id.wechat_layout).performClick();
        assertEquals("未安装微信客户端", awaitToast(() -> payment.findViewById(R.id.pay_btn).performClick()));
        // The simulated paid answer reaches WXPayEntryActivity, after which the payment screen
        // starts PaySucceedActivity.
        weChatAnswersPaid();
        PaySucceedActivity done = next(payment, PaySucceedActivity.class);
        assertEquals(done.getString(R.string.wechat_pay), text(done, R.id.pay_status));
    }

    @Test
    public void rechargingBeansOrdersAPackageAndPaysAndTheHeaderOpensTheRecord() {
        signIn("13800000003");
        // Beans granted by redeem codes show up as zero-price records in the recharge history
        // checked below.
        redeem("QT-WELCOME-100");
        redeem("QT-BEANS-500");
        BeanRechargeActivity beans = Robolectric.buildActivity(BeanRechargeActivity.class).setup().get();
        // layout forces a measure and layout pass, so the package list binds its rows before its
        // texts are read.
        waitUntil(() -> layout(beans).contains("￥28.0"));
        beans.findViewById(R.id.app_head_view_right).performClick();
        RechargeRecordActivity record = next(beans, RechargeRecordActivity.class);
        waitUntil(() -> layout(record).containsAll(Arrays.asList("+500青豆（¥0.00）", "+100青豆（¥0.00）")));
        assertFalse(record.findViewById(R.id.empty_text).isShown());
        RecyclerView rows = record.findViewById(R.id.recyclerview);
        // A record row must span the full width of its list.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rows.getChildAt(0).getLayoutParams().width);

        RecyclerView packages = beans.findViewById(R.id.recyclerview);
        // Adapter position 1 is the second package; its payment screen shows 300 beans and a total
        // of 28.00, matching the price seen in the list.
        packages.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(beans).peekNextStartedActivity() != null);
        PayGreenBeanActivity payment = next(beans, PayGreenBeanActivity.class);
        assertTrue(layout(payment).containsAll(Arrays.asList("青豆（300个）", "总计：28.00")));
        payment.findViewById(R.id.wechat_layout).performClick();
        assertEquals("未安装微信客户端", awaitToast(() -> payment.findViewById(R.id.pay_btn).performClick()));
        weChatAnswersPaid();
        next(payment, PaySucceedActivity.class);
    }

    @Test
    public void redeemingCodesRefreshesTheMineTabAndListsTheCouponWithItsExpiry() {
        signIn("13800000004");
        MainActivity main = mineTab();
        View mine = mine(main);
        mine.findViewById(R.id.bean_exchange_coupon_btn).performClick();
        ExchangeActivity exchange = next(main, ExchangeActivity.class);
        // An unknown code gives the invalid-code toast, and a coupon code gives a success toast
        // naming the coupon; after that, the mine tab's coupon count reaches 1.
        assertEquals("兑换码无效", submit(exchange, "QT-NO-SUCH-CODE"));
        assertEquals("兑换成功，获得优惠券“检测八折券”", submit(exchange, "QT-COUPON-20"));
        waitUntil(() -> text(mine, R.id.coupon_num_text).equals("1"));

        mine.findViewById(R.id.coupon_linear).performClick();
        MyCouponListActivity coupons = next(main, MyCouponListActivity.class);
        // A coupon granted by code expires 30 days from now, shown as a yyyy-MM-dd date.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86_400_000L));
        waitUntil(() -> layout(coupons).containsAll(Arrays.asList("检测八折券", "有效期：" + expiry)));
    }

    @Test
    public void campaignPageBridgeGivesTheSessionAndSharesThroughWeChat() {
        LoginModel login = signIn("13800000005");
        // openActivePage starts ActiveActivity through the application context, so the test builds
        // the activity from that started intent.
        AppUtils.openActivePage();
        ActiveActivity page = Robolectric.buildActivity(ActiveActivity.class, startedFromApp()).setup().get();
        WebView web = page.findViewById(R.id.web_content);
        assertEquals("https://cdn.example-app.example/active/h5/index.html", shadowOf(web).getLastLoadedUrl());
        // The activity registers itself as the JavaScript interface named messageHandlers, so the
        // test calls the bridge methods on it directly.
        ActiveActivity bridge = (ActiveActivity) shadowOf(web).getJavascriptInterface("messageHandlers");

        // On the campaign page, the bridge returns the session's PPU and user id as JSON.
        JSONObject user = JSON.parseObject(fromPage(bridge::getNativeUserInfo));
        assertEquals(login.ppu, user.getString("PPU"));
        assertEquals(login.user.id, user.getString("userId"));
        // A page of another site, reached from the campaign page, is not handed the session.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/page.html", null);
        // After a page on another host starts loading, the answer has no PPU field.
        assertNull(JSON.parseObject(fromPage(bridge::getNativeUserInfo)).getString("PPU"));
        String share = "{\"activeid\":\"7\",\"title\":\"邀请好友\",\"description\":\"领青豆\",\"path\":\"pages/active?id=7\"}";
        // Both share calls run on a bridge thread, and each ends with the not-installed toast,
        // which awaitToast waits for on the test thread.
        assertEquals("未安装微信客户端", awaitToast(() -> fromPage(() -> {
            bridge.sharLBActivy(share);
            return null;
        })));
        assertEquals("未安装微信客户端", awaitToast(() -> fromPage(() -> {
            bridge.shareClassPoster();
            return null;
        })));
    }

    @Test
    public void uniPluginViewActivityHandsTheDocumentToTheApp() {
        AppUtils.markDialogShown();
        // The file is never created; only its path travels in the intent.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paper.pdf");
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(doc)))
                .setup().get();
        Intent forwarded = shadowOf(view).getNextStartedActivity();
        // ViewActivity rewrites the file URI into the app's own scheme, followed by the absolute
        // path, and then finishes; the package manager resolves that intent to MainActivity.
        assertEquals("qingteng://" + doc.getAbsolutePath(), forwarded.getDataString());
        assertTrue(view.isFinishing());
        assertEquals(MainActivity.class.getName(), view.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        // MainActivity then opens CheckTypeListActivity with the path as FILE_PATH; started
        // intents that have no component are skipped first.
        Intent open = shadowOf(main).getNextStartedActivity();
        while (open.getComponent() == null) { // the permission request MainActivity makes after
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(CheckTypeListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), open.getStringExtra("FILE_PATH"));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity mineTab() {
        // Selecting the tab at index 2 brings up MineFragment, which mine then finds among the
        // activity's fragments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        waitUntil(() -> true);
        return main;
    }

    /**
     * Returns the root view of the activity's MineFragment, and fails the test if no such fragment
     * exists.
     */
    private static View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    /** Redeems a code on ExchangeActivity, as the user does from the mine tab. */
    private void redeemOnScreen(String code) {
        submit(Robolectric.buildActivity(ExchangeActivity.class).setup().get(), code);
    }

    private static String submit(ExchangeActivity exchange, String code) {
        ((EditText) exchange.findViewById(R.id.et_code)).setText(code);
        return awaitToast(() -> exchange.findViewById(R.id.btn_submit).performClick());
    }

    /**
     * Returns the newest toast shown after the action runs. Because the count is read first, an
     * older toast with the same text cannot end the wait.
     */
    private static String awaitToast(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** WeChat's answer to a payment request: paid (WXPayEntryActivity receives it). */
    private static void weChatAnswersPaid() {
        // errCode 0 is the WeChat SDK's success code; the activity is only created, not resumed,
        // before onResp is called.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
    }

    /** The page's JavaScript calls the bridge on the WebView's own thread, not on the main thread. */
    private static <T> T fromPage(Callable<T> call) {
        // Holds either the callable's result or the Throwable it raised; after the join, a
        // Throwable is rethrown on the test thread as an AssertionError, so a failing bridge call
        // fails the test.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread bridgeThread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        bridgeThread.start();
        try {
            // join blocks until the bridge call has finished; an interruption is turned into a
            // test failure.
            bridgeThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError("bridge call failed", (Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    private static Intent startedFromApp() {
        // Reads, and removes from the queue, the next activity started through the application
        // context.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the screen out (lists bind their rows then) and gives its visible texts. */
    private static List<String> layout(Activity activity) {
        // Measures the window at exactly 1080 by 2400 pixels and lays it out there, so
        // RecyclerViews bind their rows before visibleTexts reads them.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2400);
        return visibleTexts(decor);
    }

    /** Lets the HTTP calls under way answer (about 1.5 s). */
    private static void settle() {
        // A one-element array lets the lambda count its own calls; the wait ends once the
        // condition has been checked more than 150 times.
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 150);
    }
}
