package com.privalio.qingteng.share.third;

import android.content.Context;

import com.privalio.qingteng.util.AppUtils;
import com.tencent.tauth.Tencent;

/**
 * The QQ SDK entry used by the share package, created once with the same app id and file
 * provider as the QQ login (qq/QqLoginManager).
 */
public class ThirdShareApi {

    private static Tencent tencent;

    public static synchronized Tencent getTencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext(), AppUtils.getFileProviderAuthority());
        }
        return tencent;
    }
}
