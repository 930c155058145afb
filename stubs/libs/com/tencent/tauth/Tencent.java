/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent): a plain sign-in stand-in.
 * No QQ app can be reached from this build, so it reports QQ as not installed, and login and
 * share answer through the listener (on the main thread, later, as the SDK does) with an error
 * saying so. It keeps the access token and open id that the app sets, and checks their expiry.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code given to listeners when an operation needs the QQ app, which is not present. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1001;

    /** Request codes of the SDK's own screens: login, share to QQ, share to QZone. */
    private static final int REQUEST_LOGIN = 10100;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** authorities is the app's FileProvider authority, used by the real SDK for file shares. */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        answerNotInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    /** expiresIn is the token lifetime in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /**
     * Hands an activity result of one of the SDK's screens to the listener. Since no QQ screen can
     * answer here, such a result means the request was given up: the listener gets onCancel.
     * Returns false, and calls nothing, for request codes that are not the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    /** Older entry point for a login result; answers like onActivityResultData does. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return onActivityResultData(REQUEST_LOGIN, Activity.RESULT_CANCELED, data, listener);
    }

    private static void answerNotInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null)));
    }
}
