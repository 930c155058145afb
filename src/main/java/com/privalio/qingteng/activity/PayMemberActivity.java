/*
 * Buys a membership. initView reads the PayIntent extra and shows its description and a price
 * converted from cents; the pay button posts the goods id with the chosen channel. The returned
 * PayResultModel decides the path in payByChannel: channel 1 goes to WxHelper and anything else to
 * the Alipay SDK on a worker thread. Two EventBus subscribers tie this screen to
 * PaySucceedActivity: a PaySucceedEvent opens that screen, and the FinishPayEvent it posts from
 * finish() closes this one.
 */
package com.privalio.qingteng.activity;

import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.FinishPayEvent;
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

public class PayMemberActivity extends BaseActivity {

    private PayIntent payIntent;
    private TextView descText;
    private RadioButton channelOneRadio;
    private RadioButton channelTwoRadio;
    private TextView totalText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_member;
    }

    private void submitPay() {
        Map<String, String> params = new HashMap<>();
        // The goods id is sent under membergoodsid, but it is read from the PayIntent's orderId
        // field.
        params.put("membergoodsid", payIntent.orderId);
        params.put("source", "app");
        // With no radio checked the channel key is omitted; with both checked "2" overwrites "1".
        if (channelOneRadio.isChecked()) {
            params.put("channel", "1");
        }
        if (channelTwoRadio.isChecked()) {
            params.put("channel", "2");
        }
        ApiClient.postForm(this, "https://api.checker.example/member/pay", params, new DataCallback<PayResultModel>() {
            @Override
            public void onSuccess(String tips, PayResultModel model) {
                // The model's channel, not the local radio state, selects the payment path.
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
        headView.getTitleView().setText(R.string.pay_model_vip);
        descText = findViewById(R.id.tips);
        channelOneRadio = findViewById(R.id.wechat_rb);
        channelTwoRadio = findViewById(R.id.alipay_rb);
        totalText = findViewById(R.id.order_total);

        descText.setText(payIntent.uploadDesc);
        // Shown in yuan with the cents, so "1999" is shown as 19.99. If realPrice is null or not a
        // number, parsing throws, the exception is caught, and the total label keeps its layout
        // text.
        try {
            // the price arrives in cents
            String realPrice = String.format(java.util.Locale.US, "%.2f", Long.parseLong(payIntent.realPrice) / 100.0);
            totalText.setText("总计：" + realPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        PaySucceedActivity.start(this, getString(R.string.wechat_pay));
    }

    private void payWithAlipay(PayResultModel model) {
        // Blocks until the payment flow ends; payByChannel runs this on its own thread, and the
        // result is applied on the UI thread.
        final Map<String, String> result = new PayTask(this).payV2(model.payInfoStr, true);
        final String resultInfo = result.get("result");
        final String resultStatus = result.get("resultStatus");
        runOnUiThread(() -> {
            // Only "9000" counts as success; a missing or other status shows the failure toast. On
            // success the status line shows the vip_valid_less string and no price row.
            if (TextUtils.equals(resultStatus, "9000")) {
                PaySucceedActivity.start(this, getString(R.string.vip_valid_less));
            } else {
                ToastUtils.showToast("支付失败!");
            }
        });
    }

    private void payByChannel(PayResultModel model) {
        // Any value other than 1 falls through to the Alipay path.
        if (model.channel == 1) {
            WxHelper.sendPayRequest(this, model);
        } else {
            new Thread(() -> payWithAlipay(model)).start();
        }
    }
}
