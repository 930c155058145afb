/*
 * Pays for an order picked on the previous screen. initView reads the PayIntent extra, fills in
 * the description and total, and makes the two row clicks keep the channel radios exclusive; the
 * pay button then posts the order with the chosen channel. The server's PayResultModel drives
 * payByChannel, which hands channel 1 to WxHelper and sends anything else to the Alipay SDK on a
 * worker thread. Success shows up either as an Alipay result here or as a PaySucceedEvent
 * delivered on the main thread.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.PaySucceedEvent;
import com.privalio.qingteng.model.PayIntent;
import com.privalio.qingteng.model.PayResultModel;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.wxapi.WxHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGreenBeanActivity extends BaseActivity {

    private PayIntent payIntent;
    private TextView descText;
    private RadioButton channelOneRadio;
    private RadioButton channelTwoRadio;
    private TextView totalText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_green_beans;
    }

    private void submitPay() {
        // If neither radio is checked, no channel key is sent; if both were checked, the later put
        // wins and channel is "2".
        Map<String, String> params = new HashMap<>();
        params.put("orderId", payIntent.orderId);
        params.put("source", "app");
        if (channelOneRadio.isChecked()) {
            params.put("channel", "1");
        }
        if (channelTwoRadio.isChecked()) {
            params.put("channel", "2");
        }
        // payByChannel gets the server's model, so its channel field, not the local radio state,
        // picks the payment path.
        ApiClient.postForm(this, "https://api.checker.example/pay/order", params, new DataCallback<PayResultModel>() {
            @Override
            public void onSuccess(String tips, PayResultModel model) {
                payByChannel(model);
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    @Override
    protected void initView() {
        payIntent = (PayIntent) getIntent().getSerializableExtra("pay_intent");
        headView.getTitleView().setText(R.string.pay_type);
        descText = findViewById(R.id.tips);
        channelOneRadio = findViewById(R.id.wechat_rb);
        channelTwoRadio = findViewById(R.id.alipay_rb);
        totalText = findViewById(R.id.order_total);

        descText.setText(payIntent.uploadDesc);
        // realPrice is shown exactly as it arrives, with no unit conversion.
        totalText.setText("总计：" + payIntent.realPrice);

        findViewById(R.id.wechat_layout).setOnClickListener(v -> {
            channelOneRadio.setChecked(true);
            channelTwoRadio.setChecked(false);
        });
        findViewById(R.id.alipay_layout).setOnClickListener(v -> {
            channelOneRadio.setChecked(false);
            channelTwoRadio.setChecked(true);
        });
        findViewById(R.id.pay_btn).setOnClickListener(v -> submitPay());
    }

    /**
     * Reached only while this activity is registered with EventBus; the success screen is labelled
     * with the wechat_pay string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        PaySucceedActivity.start(this, getString(R.string.wechat_pay));
    }

    private void payWithAlipay(PayResultModel model) {
        // payV2 blocks until the payment flow returns, so payByChannel runs this on a new thread
        // and the outcome comes back through runOnUiThread.
        final Map<String, String> result = new PayTask(this).payV2(model.payInfoStr, true);
        final String resultInfo = result.get("result");
        final String resultStatus = result.get("resultStatus");
        runOnUiThread(() -> {
            // Only status "9000" counts as success; any other value, including a missing one,
            // shows the failure toast. The success screen opens without extras, so its status text
            // is empty and its price row hidden.
            if (TextUtils.equals(resultStatus, "9000")) {
                startActivity(new Intent(PayGreenBeanActivity.this, PaySucceedActivity.class));
            } else {
                ToastUtils.showToast("支付失败!");
            }
        });
    }

    private void payByChannel(PayResultModel model) {
        // Any channel other than 1, not only 2, takes the Alipay path.
        if (model.channel == 1) {
            WxHelper.sendPayRequest(this, model);
        } else {
            new Thread(() -> payWithAlipay(model)).start();
        }
    }
}
