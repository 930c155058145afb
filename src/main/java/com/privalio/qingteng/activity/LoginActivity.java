/*
 * Offers three ways to sign in, WeChat, QQ and phone, and each is gated on the agreement checkbox.
 * The page also links to the privacy policy and user agreement pages. WeChat authorization comes
 * back as a WxLoginEvent on EventBus. QQ authorization comes back through QqLoginManager's
 * callback, after onActivityResult forwards the SDK result. Both send their credentials to the
 * same login endpoint with a different type. A successful login goes through handleLogin, which
 * stores the session and posts LoginSucceedEvent, and this page finishes when it receives that
 * event.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.widget.RadioButton;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.WxLoginEvent;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.qq.QqAuthModel;
import com.privalio.qingteng.qq.QqLoginManager;
import com.privalio.qingteng.wxapi.WxHelper;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    /**
     * Agreement checkbox; every login button checks it first, and a tap on the surrounding layout
     * toggles it.
     */
    private RadioButton agreementRadio;

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.login);

        agreementRadio = findViewById(R.id.agreement_radio);

        // 微信登录
        findViewById(R.id.loginWx).setOnClickListener(v -> {
            if (checkAgreement()) {
                // When hasShownDialog is false, the third-party SDKs are initialised here, just
                // before first use; MainActivity does the QQ init at startup only when it is true.
                if (!AppUtils.hasShownDialog()) {
                    AppUtils.initThirdPartySdks();
                }
                // The result does not come back here; it arrives later as a WxLoginEvent, handled
                // by wxLoginEvent.
                WxHelper.sendAuthRequest(this);
            }
        });
        // QQ登录
        findViewById(R.id.loginQq).setOnClickListener(v -> {
            if (checkAgreement()) {
                if (!AppUtils.hasShownDialog()) {
                    QqLoginManager.instance.initTencent(this);
                }
                // On success the QQ authorization data goes to requestQqLogin.
                QqLoginManager.instance.login(this, qqAuthModel -> requestQqLogin(qqAuthModel));
            }
        });
        // 手机号登录
        findViewById(R.id.loginPhone).setOnClickListener(v -> {
            if (checkAgreement()) {
                startActivity(new Intent(this, LoginPhoneActivity.class));
            }
        });
        // 《隐私政策》
        findViewById(R.id.privacy).setOnClickListener(v ->
                AppUtils.openWebViewPage(getString(R.string.private_title), "https://h5.service.example/private.html"));
        // 用户协议
        findViewById(R.id.agreement).setOnClickListener(v ->
                AppUtils.openWebViewPage(getString(R.string.service_title), "https://h5.service.example/agreement.html"));
        // 协议勾选框
        findViewById(R.id.agreement_layout).setOnClickListener(v -> agreementRadio.setChecked(!agreementRadio.isChecked()));
    }

    /**
     * Finishes this page whenever any login path, including the phone login page, posts
     * LoginSucceedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        // 登录成功，关闭当前页面
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the QQ SDK only while QqLoginManager holds a login listener; with
        // no listener, nothing is forwarded.
        if (QqLoginManager.instance.getLoginListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginManager.instance.getLoginListener());
            // QQ登录授权返回
            if (requestCode == 10100
                    && resultCode == 11101) {
                Tencent.handleResultData(data, QqLoginManager.instance.getLoginListener());
            }
        }
    }

    /**
     * Posts the QQ access token, openid and code as a form with type QQCLIENT. Success continues
     * in handleLogin, and a failure only shows the server message.
     */
    public void requestQqLogin(QqAuthModel authModel) {
        LoadingDialogUtils.showLoadingWithMessage(this, "正在登陆...");
        Map<String, String> params = new HashMap<>();
        // 登录类型
        params.put("type", "QQCLIENT");
        // access_token
        params.put("access_token", authModel.access_token);
        // openid
        params.put("openid", authModel.openid);
        // code
        params.put("code", authModel.code);
        ApiClient.postForm(this, "https://api.service.example/user/login", params, new DataCallback<LoginModel>() {
            @Override
            public void onSuccess(String message, LoginModel data) {
                handleLogin(data);
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginEvent(WxLoginEvent event) {
        // The WeChat authorization code from the event is exchanged for a session through the same
        // login endpoint, with type WECHATCLIENT.
        LoadingDialogUtils.showLoadingWithMessage(this, getString(R.string.logging));
        Map<String, String> params = new HashMap<>();
        // 登录类型
        params.put("type", "WECHATCLIENT");
        // 微信授权code
        params.put("code", event.code);
        ApiClient.postForm(this, "https://api.service.example/user/login", params, new DataCallback<LoginModel>() {
            @Override
            public void onSuccess(String message, LoginModel data) {
                handleLogin(data);
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Shows a toast and returns false when the box is unchecked, and each login click then does
     * nothing more.
     */
    private boolean checkAgreement() {
        if (!agreementRadio.isChecked()) {
            ToastUtils.showToast("请先勾选阅读和同意");
            return false;
        }
        return true;
    }

    // 处理登录成功回调
    private void handleLogin(LoginModel data) {
        // 1.保存登录信息
        SessionCache.INSTANCE.saveLogin(data);
        // 2.显示提示信息
        ToastUtils.showToast(getString(R.string.login_success));
        // 3.通知登录成功，关闭登录页面
        EventBus.getDefault().post(new LoginSucceedEvent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
