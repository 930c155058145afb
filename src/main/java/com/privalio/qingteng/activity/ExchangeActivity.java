/*
 * Redeems an exchange code the user types in. The submit button is enabled only while the trimmed
 * input is non-empty; on success the server message is shown, the input is cleared and a
 * LoginSucceedEvent is posted on the default EventBus so its subscribers are notified.
 */
package com.privalio.qingteng.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExchangeActivity extends BaseActivity {

    private EditText codeInput;
    private Button submitButton;

    /**
     * Sends the trimmed code as a form field and shows a loading dialog right after the request is
     * started; a failure only shows the server message and keeps the input.
     */
    private void submitCoupon() {
        String code = codeInput.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        ApiClient.postForm(ExchangeActivity.this, "https://api.checker.example/coupon/charge", map,
                new DataCallback<String>() {
                    @Override
                    public void onSuccess(String msg, String result) {
                        ToastUtils.showToast(msg);
                        codeInput.setText("");
                        EventBus.getDefault().post(new LoginSucceedEvent());
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        ToastUtils.showToast(msg);
                    }
                });
        LoadingDialogUtils.showLoading(ExchangeActivity.this);
    }

    @Override
    protected void onInputChanged() {
        String code = codeInput.getText().toString().trim();
        submitButton.setEnabled(!TextUtils.isEmpty(code));
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.title_exchange_code);
        codeInput = findViewById(R.id.et_code);
        submitButton = findViewById(R.id.btn_submit);
        // Attaches the inherited textWatcher to the code input.
        codeInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener((v) -> submitCoupon());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange;
    }
}
