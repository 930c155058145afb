/*
 * Runs the payment page for a submitted order. It reads the SubmitOrderModel passed as
 * "submit_order_model" and closes at once when that model or its goodsInfo is missing. The goods,
 * word count, unit price and a total chosen by memberstate are shown, and payAmount keeps that
 * total for the success page. Paying first asks the server to create a payment for the chosen
 * channel. startPay then hands the response to the WeChat helper or to the Alipay SDK; the Alipay
 * outcome returns through runOnUiThread, while PaySucceedEvent and FinishPayEvent arrive through
 * EventBus.
 */
package com.privalio.qingteng.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.FinishPayEvent;
import com.privalio.qingteng.event.PaySucceedEvent;
import com.privalio.qingteng.model.PayResultModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.wxapi.WxHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity {

    private ImageView goodsImage;
    private TextView priceView;
    private TextView wordCountView;
    private TextView unitPriceView;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    private TextView totalView;
    /**
     * Total handed to PaySucceedActivity; it is set only for memberstate 0 or 2, so it stays null
     * for other values.
     */
    private String payAmount;
    private View memberRow;
    private TextView memberPriceView;
    private TextView discountView;

    /**
     * Read once in initView; submitPayment sends its orderId.
     */
    private SubmitOrderModel orderModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        orderModel = (SubmitOrderModel) getIntent().getSerializableExtra("submit_order_model");
        // Without the order or its goods there is nothing to show or pay.
        if (orderModel == null || orderModel.goodsInfo == null) {
            finish();
            return;
        }

        headView.getTitleView().setText(R.string.title_pay);
        TextView titleView = findViewById(R.id.tv_goods_title);
        goodsImage = findViewById(R.id.iv_goods_logo);
        priceView = findViewById(R.id.tv_goods_price);
        wordCountView = findViewById(R.id.tv_pay_word_count);
        unitPriceView = findViewById(R.id.tv_unit_price);
        wechatRadio = findViewById(R.id.rb_wechat_pay);
        alipayRadio = findViewById(R.id.rb_alipay_pay);
        totalView = findViewById(R.id.tv_rights_price);
        memberRow = findViewById(R.id.ll_vip_pay);
        memberPriceView = findViewById(R.id.tv_member_price);
        discountView = findViewById(R.id.tv_total_discount);

        if (orderModel.goodsInfo != null) {
            com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(this).load(orderModel.goodsInfo.pic);
            builder.apply(requestOptions);
            builder.into(goodsImage);
        }

        priceView.setText("" + orderModel.goodsInfo.priceDesc);
        unitPriceView.setText("" + orderModel.priceDesc);
        wordCountView.setText(orderModel.wordCount + "字");
        // memberstate 0 totals at the plain price, while memberstate 2 totals at the discounted
        // price and also shows the member price row and the discount. Other values leave the total
        // as the layout has it.
        if (orderModel.memberstate == 0) {
            payAmount = orderModel.priceDesc;
            totalView.setText("共计：" + orderModel.priceDesc);
        }
        if (orderModel.memberstate == 2) {
            payAmount = orderModel.discountPriceStr;
            totalView.setText("共计：" + orderModel.discountPriceStr);
            memberRow.setVisibility(View.VISIBLE);
            memberPriceView.setText("" + orderModel.goodsInfo.memberpricedesc);
            discountView.setText("" + orderModel.discountPriceDesc);
        }

        // The two rows act as one radio group, each unchecking the other button.
        findViewById(R.id.ll_wechat_pay).setOnClickListener(v -> {
            wechatRadio.setChecked(true);
            alipayRadio.setChecked(false);
        });
        findViewById(R.id.ll_alipay_pay).setOnClickListener(v -> {
            wechatRadio.setChecked(false);
            alipayRadio.setChecked(true);
        });

        findViewById(R.id.tv_to_pay).setOnClickListener(v -> submitPayment());
    }

    private void submitPayment() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderModel.orderId);
        params.put("source", "app");
        // WeChat is sent as channel "1" and Alipay as "2"; with neither checked, no channel is
        // sent.
        if (wechatRadio.isChecked()) {
            params.put("channel", "1");
        }
        if (alipayRadio.isChecked()) {
            params.put("channel", "2");
        }
        ApiClient.postForm(this, "https://api.appserver.example/pay/order", params, new DataCallback<PayResultModel>() {
            @Override
            public void onSuccess(String message, PayResultModel data) {
                startPay(data);
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                ToastUtils.showToast(message);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent payEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent payEvent) {
        // The success page receives the same payAmount that was shown as the total.
        PaySucceedActivity.start(this, getString(R.string.pay_success), payAmount);
    }

    private void alipayPay(PayResultModel payResultModel) {
        PayTask alipay = new PayTask(this);
        // payV2 returns only when the Alipay flow ends; this worker thread then reads the status
        // from the result map.
        Map<String, String> result = alipay.payV2(payResultModel.payInfoStr, true);
        String resultInfo = result.get("result");
        String resultStatus = result.get("resultStatus");
        // UI work goes back to the main thread. Only a resultStatus equal to "9000" opens the
        // success page; any other status shows a failure toast.
        runOnUiThread(() -> {
            if (TextUtils.equals(resultStatus, "9000")) {
                PaySucceedActivity.start(this, getString(R.string.alipay_pay_success), payAmount);
            } else {
                ToastUtils.showToast("支付失败!");
            }
        });
    }

    // Channel 1 goes through WeChat; otherwise the blocking Alipay call runs on a worker thread
    private void startPay(PayResultModel payResultModel) {
        // The branch follows the channel in the server's response, not the radio buttons. When
        // AppUtils.hasShownDialog() returns false, the third-party SDKs are initialized before the
        // WeChat request is sent.
        if (payResultModel.channel == 1) {
            if (!AppUtils.hasShownDialog()) {
                AppUtils.initThirdPartySdks();
            }
            WxHelper.sendPayRequest(this, payResultModel);
            return;
        } else {
            new Thread(() -> alipayPay(payResultModel)).start();
        }
    }

}
