/*
 * Runs the membership purchase screen. The header shows the logged-in user's avatar and name from
 * SessionCache, a three-column grid lists the plans loaded from the server, and a label shows the
 * current membership and its expiry. Each refresh fires both the plan request and the status
 * request. Whether a plan is tapped or preselected after loading, it goes through showMember,
 * which stores it in selectedMember and writes its prices. The pay button then starts
 * PayMemberActivity with a PayIntent built from that plan and the price text on screen.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.DateFormatter;
import com.privalio.qingteng.util.StatusBarUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.adapter.VipCardAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.MemberModel;
import com.privalio.qingteng.model.PayIntent;
import com.privalio.qingteng.model.UserVipStatusModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ListCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.views.GridSpacingItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class OpenVipActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView vipLabel, vipExpireView;
    private RadioButton agreeCheckBox;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView payButton;

    private VipCardAdapter cardAdapter;
    /**
     * Null until a plan is shown; the pay click returns early while it is null.
     */
    private MemberModel selectedMember;

    @Override
    protected void initStatusBar() {
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.color_theme), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_vip;
    }

    @Override
    protected void initView() {
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        vipLabel = findViewById(R.id.tv_vip_label);
        vipExpireView = findViewById(R.id.tv_vip_expire);
        agreeCheckBox = findViewById(R.id.cb_agree);
        priceView = findViewById(R.id.tv_rights_price);
        originalPriceView = findViewById(R.id.tv_origin_price);
        payButton = findViewById(R.id.tv_pay);

        headView.getLeftTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
        headView.getTitleView().setText(R.string.member_item_title);
        headView.getTitleView().setTextColor(getResources().getColor(R.color.white));
        // The plan list arrives in one request, so there is no paging.
        refreshLayout.setEnableLoadMore(false);
        // The decoration's span count of 3 matches the GridLayoutManager's three columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, AppUtils.dpToPx(10.0F), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        cardAdapter = new VipCardAdapter();
        // The tapped card is highlighted in the adapter, and its prices replace the ones shown.
        cardAdapter.setOnItemClickListener(position -> {
            cardAdapter.setSelectedPosition(position);
            showMember(cardAdapter.getData().get(position));
        });
        recyclerView.setAdapter(cardAdapter);

        // Hidden until showVipStatus reports a membership.
        vipLabel.setVisibility(View.GONE);
        vipExpireView.setVisibility(View.GONE);

        LoginModel loginModel = SessionCache.INSTANCE.getLogin();
        com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(this).load(loginModel.user.avatar);
        // requestOptions comes from the base class; the default avatar is used both while loading
        // and when the load fails.
        builder.apply(requestOptions.error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar));
        builder.into(avatarView);
        // An empty name falls back to the phone number.
        nameView.setText(TextUtils.isEmpty(loginModel.user.name) ? loginModel.user.phonenumber : loginModel.user.name);

        // Starts the first load of plans and status through onRefresh.
        refreshLayout.autoRefresh();

        // Tapping the whole row flips the checkbox, and the pay button's enabled state follows it.
        findViewById(R.id.ll_agree).setOnClickListener(v -> {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            payButton.setEnabled(agreeCheckBox.isChecked());
        });

        findViewById(R.id.ll_service_agreement).setOnClickListener(v -> {
            AppUtils.openWebViewPage(getString(R.string.member_agreement), "https://h5.appserver.example/member.html");
        });

        findViewById(R.id.tv_pay).setOnClickListener(v -> {
            if (selectedMember == null) {
                return;
            }
            Intent intent = new Intent(this, PayMemberActivity.class);
            PayIntent payIntent = new PayIntent();
            // uploadDesc carries the price line exactly as displayed; for example, a plan named A
            // with real price text 99 gives "A: 99".
            payIntent.uploadDesc = priceView.getText().toString();
            // The plan id travels in the orderId field, together with the plan's real price.
            payIntent.orderId = selectedMember.id;
            payIntent.realPrice = selectedMember.realPrice;
            intent.putExtra("pay_intent", payIntent);
            startActivity(intent);
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMembers();
        loadVipStatus();
    }

    private void loadMembers() {
        ApiClient.getList(this, "https://api.appserver.example/member/list", null, new ListCallback<MemberModel>() {
            @Override
            public void onSuccess(String message, List<MemberModel> data) {
                OpenVipActivity.this.refreshLayout.finishRefresh();
                // The grid is replaced before the empty check, so an empty response clears it and
                // leaves selectedMember as it was.
                cardAdapter.replaceData(data);
                if (data.size() == 0) {
                    return;
                }
                // Preselect the second plan when more than one is offered
                int selectedIndex = data.size() > 1 ? 1 : 0;
                // With a single plan the index is 0; the adapter's highlight and the displayed
                // prices are set to the same plan.
                cardAdapter.setSelectedPosition(selectedIndex);
                showMember(data.get(selectedIndex));
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                OpenVipActivity.this.refreshLayout.finishRefresh();
                ToastUtils.showToast(message);
            }
        });
    }

    private void loadVipStatus() {
        // On failure nothing changes, so the label and expiry keep whatever state they had.
        ApiClient.postForm(this, "https://api.appserver.example/user/get", null, new DataCallback<UserVipStatusModel>() {
            @Override
            public void onSuccess(String message, UserVipStatusModel data) {
                showVipStatus(data);
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
            }
        });
    }

    private void showMember(MemberModel member) {
        selectedMember = member;
        // The price line is the plan name and its real price text joined by a colon.
        priceView.setText("" + member.name + ": " + member.realPriceDesc);
        originalPriceView.setText("原价：" + member.costDesc);
        // Strike-through is added to the paint's flags, which keep anti-aliasing.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void showVipStatus(UserVipStatusModel data) {
        // memberstate 0 hides the label and expiry; any other value shows the member name and the
        // end time, formatted with a year-month-day pattern.
        if (data.memberstate == 0) {
            vipLabel.setVisibility(View.GONE);
            vipExpireView.setVisibility(View.GONE);
        } else {
            vipLabel.setVisibility(View.VISIBLE);
            vipExpireView.setVisibility(View.VISIBLE);
            vipLabel.setText("" + data.memberName);
            vipExpireView.setText("会员至：" + DateFormatter.formatTime(data.memberEtime, "yyyy年MM月dd日"));
        }
    }
}
