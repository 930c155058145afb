/*
 * Signs in with a phone number and an SMS code. onInputChanged, an inherited hook, decides both
 * buttons: the code button is enabled only while its countdown is idle and the number is valid,
 * and the login button only when the number is valid and a code has been entered. sendCode
 * requests a code and starts the countdown on success. login checks the agreement box and posts
 * the number and code with type MOBILE. On success it stores the session and posts
 * LoginSucceedEvent, on which this page finishes.
 */
package com.privalio.qingteng.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.views.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录
 */
public class LoginPhoneActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit;
    private CountDownTextView countDownView;
    private Button loginButton;
    private RadioButton agreementRadio;

    /**
     * Same agreement gate as in LoginActivity: a toast and false when the box is unchecked.
     */
    private boolean checkAgreement() {
        if (!agreementRadio.isChecked()) {
            ToastUtils.showToast("请先勾选阅读和同意");
            return false;
        }
        return true;
    }

    private void login() {
        if (!checkAgreement()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Both inputs are trimmed, the same way onInputChanged trims them, so leading or trailing
        // spaces never reach the server.
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("type", "MOBILE");
        params.put("code", codeEdit.getText().toString().trim());
        // The session is saved and the success event posted only in onSuccess; a failure leaves
        // the page open and shows the server message.
        ApiClient.postForm(this, "https://api.service.example/user/login", params, new DataCallback<LoginModel>() {
            @Override
            public void onSuccess(String message, LoginModel data) {
                // 保存登录信息
                SessionCache.INSTANCE.saveLogin(data);
                // 显示登录成功提示
                ToastUtils.showToast("登录成功");
                // 需要关闭界面
                EventBus.getDefault().post(new LoginSucceedEvent());
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    /**
     * The countdown starts only after the server accepts the request, so a failed request does not
     * start it.
     */
    private void sendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        // The success payload is a String that is ignored; only the outcome matters.
        ApiClient.postForm(this, "https://api.service.example/user/sendcode", params, new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                ToastUtils.showToast(getString(R.string.mobile_code_send));
                countDownView.startCountdown();
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                ToastUtils.showToast(getString(R.string.mobile_code_failed));
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.login_phone);

        phoneEdit = findViewById(R.id.phone);
        countDownView = findViewById(R.id.countdown);
        codeEdit = findViewById(R.id.code);
        loginButton = findViewById(R.id.login);
        agreementRadio = findViewById(R.id.agreement_radio);

        // Label of the code button before any countdown has run.
        countDownView.setContent(getString(R.string.code_hint));

        // 输入变化监听
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);

        // 获取验证码
        countDownView.setOnClickListener(v -> sendCode());
        // 登录
        loginButton.setOnClickListener(v -> login());
        // 协议勾选
        findViewById(R.id.agreement_layout).setOnClickListener(v -> agreementRadio.setChecked(!agreementRadio.isChecked()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        finish();
    }

    @Override
    protected void onInputChanged() {
        // While a countdown runs, its enabled state is left alone, so typing cannot re-enable the
        // button mid-countdown.
        if (countDownView.isIdle()) {
            String phoneNumber = phoneEdit.getText().toString().trim();
            // 验证手机号码的有效性
            countDownView.setEnabled(!TextUtils.isEmpty(phoneNumber) && AppUtils.isValidPhoneNumber(phoneNumber));
        }

        String phoneNumber = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Example: a valid number with an empty code keeps login disabled. Any non-empty code then
        // enables it, because the code length is not checked here.
        if (AppUtils.isValidPhoneNumber(phoneNumber) && !TextUtils.isEmpty(code)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone;
    }
}
