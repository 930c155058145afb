package com.privalio.qingteng.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.qingteng.R;
import com.privalio.qingteng.model.UserVipStatusModel;
import com.privalio.qingteng.util.DateFormatter;

/**
 * The mine tab's member card (layout view_mine_vip): member name, expiry date, bean count and
 * coupon count. The coupon count is filled by the caller through getCouponNumText.
 */
public class MineVipView extends LinearLayout {

    private TextView nameText;
    private TextView expireText;
    private TextView beanNumText;
    private TextView couponNumText;

    public MineVipView(Context context) {
        super(context);
        initView(context);
    }

    public MineVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MineVipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_mine_vip, this, true);
        nameText = findViewById(R.id.mine_vip_name);
        expireText = findViewById(R.id.mine_vip_expire);
        beanNumText = findViewById(R.id.mine_vip_bean_num);
        couponNumText = findViewById(R.id.mine_vip_coupon_num);
    }

    public TextView getCouponNumText() {
        return couponNumText;
    }

    /**
     * The member name (or the default label), "会员至：yyyy年MM月dd日" when an end time is known
     * (hidden otherwise), and the bean count.
     */
    public void setData(UserVipStatusModel status) {
        if (TextUtils.isEmpty(status.memberName)) {
            nameText.setText(R.string.mine_vip_default_name);
        } else {
            nameText.setText(status.memberName);
        }
        String expire = DateFormatter.formatTime(status.memberEtime, "yyyy年MM月dd日");
        if (TextUtils.isEmpty(expire)) {
            expireText.setVisibility(View.GONE);
        } else {
            expireText.setVisibility(View.VISIBLE);
            expireText.setText(getContext().getString(R.string.mine_vip_expire_format, expire));
        }
        beanNumText.setText(String.valueOf(status.beanCount));
    }
}
