/*
 * Shows the current user's green-bean balance with a three-column grid of recharge options, and
 * turns a tapped option into an order and then a payment screen. The flow is loadChargeList fills
 * the adapter, an item tap calls submitOrder, and the server's order reply goes to startPay, which
 * opens PayGreenBeanActivity with a PayIntent. The header's right text opens the recharge history,
 * and pull-to-refresh reloads the options.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.privalio.qingteng.R;
import com.privalio.qingteng.adapter.GreenBeanAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.ChargeModel;
import com.privalio.qingteng.model.PayIntent;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.model.UserModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ListCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.views.GridSpacingItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanRechargeActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;
    private TextView beanCountView;

    private GreenBeanAdapter adapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BeanRechargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.green_bean_recharge);
        headView.getRightTextView().setText(R.string.recharge_record_title);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        TextView rechargeTipView = findViewById(R.id.tv_recharge_tip);
        beanCountView = findViewById(R.id.tv_bean_count);
        // The option list is a single request with no paging, so only pull-to-refresh is kept.
        refreshLayout.setEnableLoadMore(false);
        // Three columns with 10 dp gaps; false means no gap is added on the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, AppUtils.dpToPx(10),
                false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GreenBeanAdapter();
        recyclerView.setAdapter(adapter);

        // Header fields are filled only when a session with a user exists; otherwise the views
        // keep their layout defaults.
        if (SessionCache.INSTANCE.getLogin() != null) {
            UserModel user = SessionCache.INSTANCE.getLogin().user;
            if(user != null){
                // 用户手机号
                nameView.setText(TextUtils.isEmpty(user.phonenumber) ? "" + user.name
                        : user.phonenumber);

                // 更新用户头像
                RequestBuilder<Drawable> builder = Glide.with(BeanRechargeActivity.this)
                        .load(user.avatar);

                builder.apply(requestOptions);
                builder.into(avatarView);
                // Appending an empty string turns the numeric count into text for setText.
                beanCountView.setText(user.count + "");
            }
        }

        // The tapped position indexes the adapter's current data, so the order uses exactly the
        // option shown.
        adapter.setOnItemClickListener(position -> submitOrder(adapter.getData().get(position)));
        loadChargeList();
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, RechargeRecordActivity.class));
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        loadChargeList();
    }

    /**
     * 获取充值选项列表
     */
    private void loadChargeList() {
        // The list endpoint is posted with no parameters; on success the adapter's data is
        // replaced as a whole, and on failure a generic error toast is shown.
        ApiClient.postFormList(this, "https://api.checker.example/charge/list", null,
                new ListCallback<ChargeModel>() {
                    @Override
                    public void onSuccess(String msg, List<ChargeModel> result) {
                        adapter.replaceData(result);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        ToastUtils.showToast(getString(R.string.common_error_msg));
                    }
                });
    }

    /**
     * 提交充值订单
     */
    private void submitOrder(ChargeModel chargeModel) {
        Map<String, String> map = new HashMap<>();
        map.put("amount", chargeModel.beans + "");

        ApiClient.postForm(BeanRechargeActivity.this, "https://api.checker.example/account/charge", map,
                new DataCallback<SubmitOrderModel>() {
                    @Override
                    public void onSuccess(String msg, SubmitOrderModel result) {
                        startPay(chargeModel, result);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        ToastUtils.showToast(msg);
                    }
                });
        LoadingDialogUtils.showLoading(BeanRechargeActivity.this);
    }

    /**
     * The description embeds the bean count, e.g. 100 beans gives 青豆（100个）. realPrice is copied
     * only when the order carries pay info, otherwise it keeps its default.
     */
    private void startPay(ChargeModel chargeModel, SubmitOrderModel orderModel) {
        Intent intent = new Intent(BeanRechargeActivity.this, PayGreenBeanActivity.class);
        PayIntent payIntent = new PayIntent();
        payIntent.uploadDesc = "青豆（" + chargeModel.beans + "个）";
        payIntent.orderId = orderModel.orderId;
        if (orderModel.orderPayInfo != null) {
            payIntent.realPrice = orderModel.orderPayInfo.realPrice.amountYuan;
        }
        // The payment screen reads the PayIntent from the extra named pay_intent.
        intent.putExtra("pay_intent", payIntent);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_green_bean_details;
    }
}
