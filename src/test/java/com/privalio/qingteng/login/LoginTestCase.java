package com.privalio.qingteng.login;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.wxapi.WxHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric makes a new Application for each test but keeps static fields: the app context the
 * Java half's classes took from the first test's Application, the session, the event bus with
 * earlier tests' screens and the WeChat API are set back to what a fresh start has.
 */
public abstract class LoginTestCase extends AppTestCase {

    @Before
    public void freshProcessState() {
        for (Class<?> c : new Class<?>[]{AppUtils.class, ConfigPrefs.class, ApiClient.class}) {
            ReflectionHelpers.setStaticField(c, "appContext", RuntimeEnvironment.getApplication());
        }
        ReflectionHelpers.setStaticField(WxHelper.class, "api", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        SessionCache.INSTANCE.saveLogin(null);
    }
}
