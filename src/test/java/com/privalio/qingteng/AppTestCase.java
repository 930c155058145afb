package com.privalio.qingteng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.privalio.qingteng.api.RetrofitClient;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.GoodsRepository;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.wxapi.WxHelper;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Runs the app on Robolectric against the replacement API server (stubs/apiserver), which the setting points it at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    /**
     * Robolectric makes a new Application for each test but keeps static fields: the app context that
     * the Java classes and ARouter took from an earlier test's Application, the session and found files, the event bus
     * holding earlier screens and the WeChat API are set back to what a fresh start has.
     */
    @Before
    public void resetProcessState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{AppUtils.class, ConfigPrefs.class, FileUtils.class, ApiClient.class}) {
            ReflectionHelpers.setStaticField(c, "appContext", app);
        }
        ReflectionHelpers.setField(GoodsRepository.INSTANCE, "context", app);
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        ReflectionHelpers.setStaticField(WxHelper.class, "api", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        SessionCache.INSTANCE.saveLogin(null);
        SessionCache.INSTANCE.saveFileList(new ArrayList<>());
    }

    @Before
    public void startServer() {
        server = ApiServer.start(0, Paths.get("stubs/apiserver/data"));
        System.setProperty("qingteng.server", "http://127.0.0.1:" + server.port());
    }

    /**
     * Ends the app's HTTP calls that are still under way (OkGo's client and RetrofitClient's two) and runs their
     * callbacks in this test, before the server stops: otherwise their failures reach the next test's screens.
     */
    @After
    public void stopServer() {
        awaitCalls(true);
        server.stop();
        GlobalContextKt.stopKoin();
    }

    /** Runs the main looper until 100 ms pass with no HTTP call of the app and nothing due; cancel ends the calls first. */
    protected static void awaitCalls(boolean cancel) {
        List<Dispatcher> dispatchers = new ArrayList<>();
        dispatchers.add(OkGo.getInstance().getOkHttpClient().dispatcher());
        for (Object service : new Object[]{RetrofitClient.INSTANCE.getApiService(), RetrofitClient.INSTANCE.getApiRxService()}) {
            Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(service), "this$0");
            dispatchers.add(((OkHttpClient) retrofit.callFactory()).dispatcher());
        }
        for (int i = 0, quiet = 0; quiet < 10 && i < 1000; i++) {
            if (cancel) dispatchers.forEach(Dispatcher::cancelAll);
            boolean idle = dispatchers.stream().allMatch(d -> d.runningCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A server that answers every request with the given JSON; qingteng.server points at it. */
    protected static HttpServer answering(String json) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        System.setProperty("qingteng.server", "http://127.0.0.1:" + fixed.getAddress().getPort());
        return fixed;
    }

    /** Gives consent and logs in by phone through the app's network code, as LoginPhoneActivity does. */
    protected LoginModel signIn(String mobile) {
        AppUtils.markDialogShown();
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.postForm(this, "https://api.service.example/user/sendcode", params("mobile", mobile), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                result.set(message);
            }

            @Override
            public void onFailure(Integer code, String message) {
                result.set(new AssertionError(code + " " + message));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        result.set(null);
        ApiClient.postForm(this, "https://api.service.example/user/login",
                params("type", "MOBILE", "mobile", mobile, "code", server.sentCode(mobile)), new DataCallback<LoginModel>() {
            @Override
            public void onSuccess(String message, LoginModel data) {
                SessionCache.INSTANCE.saveLogin(data);
                result.set(data);
            }

            @Override
            public void onFailure(Integer code, String message) {
                result.set(new AssertionError(code + " " + message));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (LoginModel) result.get();
    }

    /** Redeems a code of data/codes.json as ExchangeActivity does (needs signIn). */
    protected static void redeem(String code) {
        AtomicReference<String> result = new AtomicReference<>();
        ApiClient.postForm(code, "https://api.checker.example/coupon/charge", params("code", code), new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                result.set("ok");
            }

            @Override
            public void onFailure(Integer code, String message) {
                result.set(code + " " + message);
            }
        });
        waitUntil(() -> result.get() != null);
        if (!"ok".equals(result.get())) {
            throw new AssertionError(result.get());
        }
    }

    /** A WeChat app as the SDK recognises it (its package, signature and pay entry). */
    protected static void installWeChat(Application app) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls go on in their threads. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
