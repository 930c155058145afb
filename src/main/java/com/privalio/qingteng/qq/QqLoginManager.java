/*
 * Wraps the Tencent SDK for QQ login and sharing through one shared instance. login builds the
 * client on first use, stores a fresh LoginListener and starts authorization. That listener parses
 * the reply, puts the token and open id on the client, copies them into a QqAuthModel and calls
 * fetchUserInfo. fetchUserInfo requests the profile and hands the filled model to the caller's
 * callback. shareToQq sends a title, summary and link with a fixed listener that reacts to a
 * single warning code. The two getters return whichever listeners are current.
 */
package com.privalio.qingteng.qq;

import android.app.Activity;
import android.os.Bundle;

import com.annimon.stream.Optional;

import com.alibaba.fastjson.JSON;
import com.privalio.qingteng.PaperApplication;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

public class QqLoginManager {

    /**
     * The only instance, because the constructor is private, so the client and the latest login
     * listener are shared by every caller.
     */
    public static final QqLoginManager instance = new QqLoginManager();
    /**
     * Null until initTencent first runs; login, shareToQq and fetchUserInfo each call initTencent
     * before they use it.
     */
    private Tencent tencent;
    /**
     * Replaced on every login call, so it always refers to the most recent login's activity and
     * callback.
     */
    private LoginListener loginListener;
    private IUiListener shareListener = new DefaultUiListener() {

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int code) {
            if (code == -19) { // 需要手Q分享的文件的读取权限
                ToastUtils.showToast("请授权手Q访问分享的文件的读取权限!");
            }
        }

    };

    private QqLoginManager() {

    }

    public void initTencent(Activity activity) {
        // Only the first call creates the client; later calls keep it, whatever activity they
        // pass.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, AppUtils.getFileProviderAuthority());
        }
    }

    public interface LoginCallback {
        void onLoginSuccess(QqAuthModel authModel);
    }

    public class LoginListener extends DefaultUiListener {

        /**
         * Held weakly, so a pending login does not keep the activity from being collected.
         */
        WeakReference<Activity> activityRef;
        LoginCallback callback;

        LoginListener(Activity activity, LoginCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onComplete(Object o) {
            // Stops here when Optional.ofNullable(o).isEmpty() holds. No token is stored and the callback never runs.
            if (Optional.ofNullable(o).isEmpty()) {
                return;
            }
            // The raw reply is turned back into JSON text and mapped onto QqLoginResult; keys
            // missing from the reply leave their fields at default values.
            QqLoginResult result = JSON.parseObject(o.toString(), QqLoginResult.class);
            if (Optional.ofNullable(result).isEmpty()) {
                return;
            }
            // The token and open id must be on the client first, because fetchUserInfo checks
            // isSessionValid and builds its request from getQQToken.
            tencent.setAccessToken(result.access_token, result.expires_in);
            tencent.setOpenId(result.openid);
            QqAuthModel authModel = new QqAuthModel();
            authModel.access_token = result.access_token;
            authModel.openid = result.openid;
            authModel.expires_in = result.expires_in;
            authModel.code = result.code;
            // Only these four login fields reach the model; nickname and headUrl are added once
            // the profile arrives.
            fetchUserInfo(activityRef.get(), authModel, callback);
        }

        @Override
        public void onError(UiError uiError) {
            // The activity may be gone by now, so the text comes from the application.
            ToastUtils.showToast(PaperApplication.getInstance().getString(R.string.login_failed));
        }

    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Each call replaces the stored listener, so an earlier login's callback is no longer the one
     * getLoginListener returns.
     */
    public void login(Activity activity, LoginCallback callback) {
        initTencent(activity);
        loginListener = new LoginListener(activity, callback);
        // Requests the "all" scope and reports the outcome to the new listener.
        tencent.login(activity, "all", loginListener);
    }

    public void shareToQq(Activity activity, String title, String summary, String targetUrl) {
        initTencent(activity);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        tencent.shareToQQ(activity, params, shareListener);
    }

    /**
     * Returns silently when the session is not valid, and the login callback then never runs.
     */
    private void fetchUserInfo(Activity activity, final QqAuthModel authModel, final LoginCallback callback) {
        initTencent(activity);
        if (!tencent.isSessionValid()) {
            return;
        }
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object o) {
                if (Optional.ofNullable(o).isEmpty()) {
                    return;
                }
                // Only the profile's figureurl_qq and nickname are copied onto the auth model.
                QqUserInfo userinfo = JSON.parseObject(o.toString(), QqUserInfo.class);
                authModel.headUrl = userinfo.figureurl_qq;
                authModel.nickname = userinfo.nickname;
                // The callback runs only on this path; on error a toast is shown, while cancel and
                // warning do nothing.
                callback.onLoginSuccess(authModel);
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToast(PaperApplication.getInstance().getString(R.string.login_failed));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }

        });
    }

    public IUiListener getShareListener() {
        return shareListener;
    }

}
