/*
 * Shows the outcome of a payment: a status line from the PAY_METHOD extra and, when PAY_PRICE is
 * non-empty, a price row. Leaving through finish() posts FinishPayEvent, which closes the member
 * payment screen, and then reopens MainActivity.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.FinishPayEvent;

import org.greenrobot.eventbus.EventBus;

public class PaySucceedActivity extends BaseActivity {

    private TextView statusText;
    private View priceLayout;
    private TextView priceText;

    public static void start(Context context, String payMethod) {
        Intent starter = new Intent(context, PaySucceedActivity.class);
        starter.putExtra("PAY_METHOD", payMethod);
        // NEW_TASK lets callers pass a Context that is not an activity; both pay screens pass
        // themselves.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    public static void start(Context context, String payMethod, String payPrice) {
        Intent starter = new Intent(context, PaySucceedActivity.class);
        starter.putExtra("PAY_METHOD", payMethod);
        starter.putExtra("PAY_PRICE", payPrice);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_succeed;
    }

    @Override
    protected void initView() {
        String payMethod = getIntent().getStringExtra("PAY_METHOD");
        String payPrice = getIntent().getStringExtra("PAY_PRICE");
        headView.getTitleView().setText(R.string.pay_status);
        statusText = findViewById(R.id.pay_status);
        priceLayout = findViewById(R.id.pay_price_layout);
        priceText = findViewById(R.id.pay_price);

        statusText.setText(payMethod);
        // A null price and an empty price both hide the row, which is always the case for the
        // two-argument start().
        if (TextUtils.isEmpty(payPrice)) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            priceText.setText(payPrice);
        }
        findViewById(R.id.complete_btn).setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        // Posted before super.finish() so subscribers such as PayMemberActivity close in the same
        // step; the complete button also routes through here.
        EventBus.getDefault().post(new FinishPayEvent());
        startActivity(new Intent(this, MainActivity.class));
        super.finish();
    }
}
