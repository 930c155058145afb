/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.UserInfo): asks for the signed-in QQ
 * user's profile. No QQ service can be reached from this build, so the listener gets an error
 * (on the main thread, later, as the SDK does).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    /** Error code given to the listener: no QQ user-info service is reachable. */
    public static final int ERROR_NO_SERVICE = -1002;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final String detail = token != null && token.isSessionValid() ? null : "session is not valid";
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_NO_SERVICE, "QQ user info is not available", detail)));
    }
}
