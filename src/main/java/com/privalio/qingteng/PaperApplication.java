package com.privalio.qingteng;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.privalio.qingteng.util.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.a;
import com.scwang.smartrefresh.layout.a.b_2;
import com.scwang.smartrefresh.layout.a.d;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class PaperApplication extends Application {

    private static PaperApplication instance;

    public static PaperApplication getInstance() {
        return instance;
    }

    static {

        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new b_2() {
            @NonNull
            @Override
            public e a(Context context, h layout) {
                layout.a(new int[]{R.color.swipe_layout_color, android.R.color.white});//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new a() {
            @NonNull
            @Override
            public d a(Context context, h layout) {
                //指定为经典Footer
                ClassicsFooter classicsFooter = new ClassicsFooter(context);
                classicsFooter.a(20.0F);

                return classicsFooter;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initHttpClient();

        if (AppUtils.hasShownDialog()) {
            AppUtils.initThirdPartySdks();
        }
    }

    private void initHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("JavaLog");  //打印的拦截的标识
        loggingInterceptor.a(HttpLoggingInterceptor.Level.BODY);              //日志的输出格式: 请求/响应行, 头, 以及数据
        loggingInterceptor.a(Level.INFO);                                 //日志的输出等级
        okHttpBuilder.addInterceptor(loggingInterceptor);                                  //设置一个自定义的Log拦截器,监听网络请求并打印出来

        //超时时间设置
        okHttpBuilder.readTimeout(120L, TimeUnit.SECONDS);      //全局的读取超时时间
        okHttpBuilder.writeTimeout(120L, TimeUnit.SECONDS);     //全局的写入超时时间
        okHttpBuilder.connectTimeout(120L, TimeUnit.SECONDS);   //全局的连接超时时间
        okHttpBuilder.retryOnConnectionFailure(true);
        //https访问
        b.b.a.f.a.c_2 sslParams = b.b.a.f.a.a();
        okHttpBuilder.sslSocketFactory(sslParams.a, sslParams.b);

        b.b.a.a client = b.b.a.a.i();
        client.a(this);
        client.a(okHttpBuilder.build());
        client.a(CacheMode.NO_CACHE);        //全局统一缓存模式
        client.a(-1L);
        client.a(0);

    }

}
