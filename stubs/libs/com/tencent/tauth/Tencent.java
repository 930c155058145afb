/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent): a plain sign-in stand-in.
 * Login asks the QQ app (package com.tencent.mobileqq) for authorization with startActivityForResult
 * (request 10100, action ACTION_LOGIN, extras "appid" and "scope"); QQ answers RESULT_OK with the
 * authorization JSON (openid, access_token, expires_in, ...) as text in the extra EXTRA_RESPONSE, and
 * onActivityResultData hands it to the listener's onComplete as a JSONObject. Without a QQ app that
 * answers ACTION_LOGIN, login answers through the listener (on the main thread, later, as the SDK
 * does) with an error saying QQ is not installed; share always does. It keeps the access token and
 * open id that the app sets, and checks their expiry.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Error code given to listeners when an operation needs the QQ app, which is not present. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1001;

    /** The QQ app's package, and the action and answer extra of the login request to it. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String EXTRA_RESPONSE = "response";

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
        Intent request = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", qqToken.getAppId()).putExtra("scope", scope);
        if (activity.getPackageManager().resolveActivity(request, 0) == null) {
            answerNotInstalled(listener);
            return;
        }
        activity.startActivityForResult(request, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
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
     * Hands an activity result of one of the SDK's screens to the listener: an answer with
     * EXTRA_RESPONSE goes to onComplete as a JSONObject (onError when it is not JSON), anything else
     * means the request was given up and goes to onCancel. Returns false, and calls nothing, for
     * request codes that are not the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
            if (resultCode != Activity.RESULT_OK || response == null) {
                listener.onCancel();
            } else {
                try {
                    listener.onComplete(new JSONObject(response));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, "QQ answered with no JSON", response));
                }
            }
        }
        return true;
    }

    /** Older entry point for a login result; answers like onActivityResultData does. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return onActivityResultData(REQUEST_LOGIN, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data, listener);
    }

    private static void answerNotInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null)));
    }
}
