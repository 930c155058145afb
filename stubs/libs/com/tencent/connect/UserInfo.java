/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.UserInfo): asks the QQ Connect OpenAPI
 * for the signed-in QQ user's profile (GET <server>/user/get_user_info with access_token,
 * oauth_consumer_key = the app id, openid, format=json) on a worker thread, and answers the listener
 * on the main thread: onComplete with the answer as a JSONObject when its "ret" is 0, else onError.
 * The server is https://graph.qq.com unless the system property "tencent.graph.server" names
 * another (for local runs and tests without QQ's servers).
 */
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UserInfo {

    /** Error code given to the listener when the token is not valid or the service cannot be reached. */
    public static final int ERROR_NO_SERVICE = -1002;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(ERROR_NO_SERVICE, "QQ session is not valid", null)));
            return;
        }
        String server = System.getProperty("tencent.graph.server", "https://graph.qq.com");
        final String url = Uri.parse(server + "/user/get_user_info").buildUpon()
                .appendQueryParameter("access_token", token.getAccessToken())
                .appendQueryParameter("oauth_consumer_key", token.getAppId())
                .appendQueryParameter("openid", token.getOpenId())
                .appendQueryParameter("format", "json").build().toString();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
                int ret = answer.optInt("ret", -1);
                main.post(() -> {
                    if (ret == 0) {
                        listener.onComplete(answer);
                    } else {
                        listener.onError(new UiError(ret, answer.optString("msg"), answer.toString()));
                    }
                });
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(ERROR_NO_SERVICE, "QQ user info is not available", String.valueOf(e))));
            }
        }, "qq-user-info").start();
    }
}
