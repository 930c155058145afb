/*
 * Sets up process-wide state when the app starts. Static fields expose the running instance and
 * its context, a main-looper Handler passes push payloads to one shared PaperPushManager, and a
 * static initializer installs default SmartRefreshLayout header and footer builders. onCreate
 * publishes the instance first. It then configures the OkGo HTTP client, starts Koin with one
 * module built from the repository and view-model definitions, and initializes routing, Fresco,
 * the notification channel and the push manager's activity callbacks. The order matters because
 * AppUtils, ConfigPrefs and FileUtils copy getInstance() into static fields when first loaded, so
 * none of them may be loaded before the instance is assigned.
 */
package com.privalio.qingteng;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.lzy.okgo.OkGo;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.privalio.qingteng.di.RepositoryModule;
import com.privalio.qingteng.di.ViewModelModuleInitializer;
import com.privalio.qingteng.manager.NotificationHelper;
import com.privalio.qingteng.manager.PaperPushManager;
import com.privalio.qingteng.model.PushData;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.RouteTableCache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.GlobalContextKt;
import org.koin.dsl.ModuleKt;

public class PaperApplication extends Application {

    /**
     * Stays null until onCreate runs, so any caller that reads it earlier gets null.
     */
    private static PaperApplication instance;

    /** The application context, as the Kotlin classes read it. */
    public static Context CONTEXT;

    /**
     * A single manager is shared by the Handler, which delivers payloads, and by onCreate, which
     * registers its lifecycle callbacks on this application.
     */
    private static final PaperPushManager pushManager = new PaperPushManager();

    /** Push messages (what 0, obj PushData) reach the push manager on the main thread. */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled and any other message is dropped; for what 0, obj must be
            // a PushData or the cast throws ClassCastException on the main thread.
            if (msg.what == 0) {
                pushManager.handlePushData((PushData) msg.obj);
            }
        }
    };

    /**
     * Can be called from any thread; the message is queued and handled later on the main looper,
     * not on the caller's thread.
     */
    public static void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    public static PaperApplication getInstance() {
        return instance;
    }

    static {

        // Runs once when the class loads, before any refresh layout is inflated, so every
        // SmartRefreshLayout without its own header or footer uses these builders.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(new int[]{R.color.swipe_layout_color, android.R.color.white});//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                ClassicsFooter classicsFooter = new ClassicsFooter(context);
                classicsFooter.setDrawableSize(20.0F);

                return classicsFooter;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate and the static initializers that run from it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, because utility classes loaded from them read
        // getInstance() into static fields on first use.
        instance = this;
        CONTEXT = this;

        // The HTTP client is configured before Koin starts, so repository definitions created
        // afterwards find OkGo ready.
        initHttpClient();

        // Koin is started once per process; all definitions go into one module that the repository
        // and view-model initializers fill in turn.
        GlobalContextKt.startKoin(koinApplication -> {
            KoinExtKt.androidContext(koinApplication, this);
            koinApplication.modules(ModuleKt.module(false, false, module -> {
                RepositoryModule.INSTANCE.invoke(module);
                ViewModelModuleInitializer.INSTANCE.invoke(module);
                return Unit.INSTANCE;
            }));
            return Unit.INSTANCE;
        });
        RouteTableCache.write(this);
        ARouter.init(this);
        Fresco.initialize(this);
        NotificationHelper.INSTANCE.createNotificationChannel(this);
        pushManager.registerActivityLifecycleCallbacks(this);

        // On a launch before AppUtils.markDialogShown has stored the flag, the third-party SDKs
        // are not started here.
        if (AppUtils.hasShownDialog()) {
            AppUtils.initThirdPartySdks();
        }
    }

    /**
     * Builds one OkHttpClient with body logging, 120-second read, write and connect timeouts and
     * OkHttp's own retry on connection failure, then installs it as OkGo's global client.
     */
    private void initHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("JavaLog");  //打印的拦截的标识
        // BODY prints the request and response lines, headers and bodies of every call under the
        // "JavaLog" tag.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);              //日志的输出格式: 请求/响应行, 头, 以及数据
        loggingInterceptor.setColorLevel(Level.INFO);                                 //日志的输出等级
        okHttpBuilder.addInterceptor(loggingInterceptor);                                  //设置一个自定义的Log拦截器,监听网络请求并打印出来

        //超时时间设置
        okHttpBuilder.readTimeout(120L, TimeUnit.SECONDS);      //全局的读取超时时间
        okHttpBuilder.writeTimeout(120L, TimeUnit.SECONDS);     //全局的写入超时时间
        okHttpBuilder.connectTimeout(120L, TimeUnit.SECONDS);   //全局的连接超时时间
        okHttpBuilder.retryOnConnectionFailure(true);
        //https访问
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        okHttpBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        OkGo client = OkGo.getInstance();
        // init must run before the client and the global settings below are applied to the OkGo
        // singleton.
        client.init(this);
        client.setOkHttpClient(okHttpBuilder.build());
        client.setCacheMode(CacheMode.NO_CACHE);        //全局统一缓存模式
        client.setCacheTime(-1L);
        // OkGo's request-level retry is off, so any retry comes only from OkHttp's
        // retryOnConnectionFailure.
        client.setRetryCount(0);

    }

}
