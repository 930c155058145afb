/*
 * Shows the account page: avatar and name, bean and coupon counts, either a VIP card or a member
 * panel, and entries for orders, coupons, recharge, exchange, support, FAQ and settings. Data
 * comes from three requests (mine/home, user/get and the coupon list), started in initView and
 * again on login; pull-to-refresh repeats only the first two. The user/get reply goes to
 * applyVipStatus, which switches between a non-member and a member layout and sets header and
 * status bar colors. The member status bar is set only while currentTab is 2, and SwitchTabEvent
 * reapplies or resets it as tabs change. Entries that need an account send logged-out users to
 * LoginActivity.
 */
package com.privalio.qingteng.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.StatusBarUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.activity.BeanRechargeActivity;
import com.privalio.qingteng.activity.ContactServiceActivity;
import com.privalio.qingteng.activity.ExchangeActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.MyCouponListActivity;
import com.privalio.qingteng.activity.MyOrderActivity;
import com.privalio.qingteng.activity.OpenVipActivity;
import com.privalio.qingteng.activity.SettingActivity;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.base.BaseFragment;
import com.privalio.qingteng.event.FinishPayEvent;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.event.SwitchTabEvent;
import com.privalio.qingteng.model.CouponListModel;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.MineModel;
import com.privalio.qingteng.model.UserVipStatusModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.views.CircleImageView;
import com.privalio.qingteng.views.MineVipView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.my_layout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent event) {
        // A finished payment can change beans and membership, so the page asks its refresh layout
        // to refresh.
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        // Login reloads everything, including the coupon count that onRefresh does not fetch.
        refreshLoginState();
        loadMineInfo();
        loadUserInfo();
        loadCoupons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        // Logout resets the page without waiting for the server. applyVipStatus(null) shows the
        // non-member layout with 0 beans, and both coupon counters are set to "0". loadMineInfo
        // changes nothing here, because applyMineInfo returns when nobody is logged in.
        refreshLoginState();
        loadMineInfo();
        applyVipStatus(null);

        couponText.setText("0");
        vipView.getCouponNumText().setText("0");
    }

    private View loginHint;
    private MineVipView vipView;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView beanText;
    private TextView couponText;

    private ImageView vipIcon;

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMineInfo();
        loadUserInfo();
    }

    /**
     * Index from the last SwitchTabEvent, 0 until one arrives. Index 2 is the value for which this
     * fragment applies the member status bar.
     */
    private int currentTab;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchTabEvent(SwitchTabEvent event) {
        currentTab = event.index; // 切换到了哪个界面
        // Switching to index 2 reapplies the last stored status so the member colors come back.
        // Switching away resets the status bar to dark text on light grey.
        if (currentTab == 2) {
            applyVipStatus(vipStatus);
        } else {
            // 切换走了，恢复状态
            StatusBarUtils.useDarkStatusText(getActivity()); // 状态栏恢复文字颜色
            StatusBarUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.gray_F5F7FA), 0);
        }
    }

    @Override
    protected void initView() {
        headView.getLeftTextView().setVisibility(View.INVISIBLE);
        headView.getTitleView().setText(R.string.mine_free_paper);

        loginHint = rootView.findViewById(R.id.login_hint);
        vipView = rootView.findViewById(R.id.vip_view);
        avatarView = rootView.findViewById(R.id.avatar_view);
        nameText = rootView.findViewById(R.id.user_name_text);
        beanText = rootView.findViewById(R.id.bean_num_text); // 金豆数量
        couponText = rootView.findViewById(R.id.coupon_num_text); // 优惠卷数量
        vipIcon = rootView.findViewById(R.id.image_service); // 会员卡
        refreshLayout.setEnableLoadMore(false);

        // Name and avatar open login only when logged out; for a logged-in user these taps do
        // nothing.
        nameText.setOnClickListener(v -> {
            if (SessionCache.INSTANCE.isLoggedIn()) return;
            BaseActivity.startActivity(getActivity(), LoginActivity.class);
        });
        avatarView.setOnClickListener(v -> {
            if (SessionCache.INSTANCE.isLoggedIn()) return;
            BaseActivity.startActivity(getActivity(), LoginActivity.class);
        });

        // These loads run independently of one another, and loadCoupons returns at once when there
        // is no login.
        loadMineInfo();
        refreshLoginState();
        loadUserInfo();
        loadCoupons();

        setBannerSize(vipIcon);
        rootView.findViewById(R.id.bean_recharge_btn)
                .setOnClickListener(v -> startActivity(new Intent(getActivity(), BeanRechargeActivity.class)));
        vipIcon.setOnClickListener(v -> {
            if (!SessionCache.INSTANCE.isLoggedIn()) {
                BaseActivity.startActivity(getActivity(), LoginActivity.class);
            } else {
                BaseActivity.startActivity(getActivity(), OpenVipActivity.class);
            }
        });
        rootView.findViewById(R.id.all_order_linear)
                .setOnClickListener(v -> {
                    if (!SessionCache.INSTANCE.isLoggedIn()) {
                        BaseActivity.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        BaseActivity.startActivity(getActivity(), MyOrderActivity.class);
                    }
                });
        rootView.findViewById(R.id.bean_exchange_coupon_btn)
                .setOnClickListener(v -> {
                    if (!SessionCache.INSTANCE.isLoggedIn()) {
                        BaseActivity.startActivity(getActivity(), LoginActivity.class);
                    } else {
                        BaseActivity.startActivity(getActivity(), ExchangeActivity.class);
                    }
                });
        rootView.findViewById(R.id.coupon_linear).setOnClickListener(v -> {
            if (!SessionCache.INSTANCE.isLoggedIn()) {
                BaseActivity.startActivity(getActivity(), LoginActivity.class);
            } else {
                MyCouponListActivity.start(getActivity());
            }
        });
        rootView.findViewById(R.id.contact_service_linear)
                .setOnClickListener(v -> {
                    BaseActivity.startActivity(getActivity(), ContactServiceActivity.class);
                });
        rootView.findViewById(R.id.qa_btn).setOnClickListener(v -> {
            AppUtils.openWebViewPage(getString(R.string.qa), "https://h5.service.example/faq.html");
        });
        rootView.findViewById(R.id.setting_linear).setOnClickListener(v -> {
            BaseActivity.startActivity(getActivity(), SettingActivity.class);
        });
    }

    /**
     * A successful reply only updates the cached login's bean fields through applyMineInfo. On
     * failure the server message is toasted, or a generic network error when that message is
     * empty.
     */
    private void loadMineInfo() {
        ApiClient.postForm(this, "https://api.service.example/mine/home", null,
                new DataCallback<MineModel>() {
                    @Override
                    public void onSuccess(String msg, MineModel data) {
                        refreshLayout.finishRefresh();
                        applyMineInfo(data);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        refreshLayout.finishRefresh();
                        ToastUtils.showToast(TextUtils.isEmpty(msg)
                                ? getResources().getString(R.string.net_error) : msg);
                    }
                });
    }

    /**
     * The last status applied, kept so that switchTabEvent can reapply it; null means no status
     * was received or the user logged out.
     */
    private UserVipStatusModel vipStatus;

    /**
     * A failed request is ignored, so the page keeps whatever status it last showed.
     */
    private void loadUserInfo() {
        ApiClient.postForm(this, "https://api.service.example/user/get", null,
                new DataCallback<UserVipStatusModel>() {
                    @Override
                    public void onSuccess(String msg, UserVipStatusModel data) {
                        applyVipStatus(data);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                    }
                });
    }

    private void refreshLoginState() {
        LoginModel model = SessionCache.INSTANCE.getLogin();
        // With no login, or no user inside it, the default avatar and the login/register label are
        // shown.
        if (model == null || model.user == null) {
            avatarView.setImageResource(R.drawable.avatar);
            nameText.setText(R.string.login_register);
            return;
        }

        // The avatar loads with the default image as both placeholder and error image. The name
        // falls back to the phone number when it is empty.
        RequestBuilder<Drawable> builder = Glide.with(this)
                .load(model.user.avatar);
        builder.apply(requestOptions.error(R.drawable.avatar)
                .placeholder(R.drawable.avatar));
        builder.into(avatarView);

        nameText.setText(TextUtils.isEmpty(model.user.name) ? model.user.phonenumber : model.user.name);
    }

    private void loadCoupons() {
        // Requests page 1 of coupons with state "0" and shows the reply's total in both the plain
        // counter and the member panel's counter.
        if (!SessionCache.INSTANCE.isLoggedIn()) return;
        Map<String, String> params = new HashMap();
        params.put("state", "0");
        params.put("p", "1");
        ApiClient.get(this, "https://api.service.example/coupon/couponlist",
                params, new DataCallback<CouponListModel>() {
                    @Override
                    public void onSuccess(String msg, CouponListModel data) {
                        couponText.setText(data.total + "");
                        vipView.getCouponNumText().setText(data.total + "");
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                    }
                });
    }


    /**
     * Copies count and frozencount into the cached login and saves it. A null response, missing
     * userAccountInfo or no login (logged out while the call ran) leaves the cache as it was.
     */
    private void applyMineInfo(MineModel mineModel) {
        if (mineModel == null || mineModel.userAccountInfo == null || !SessionCache.INSTANCE.isLoggedIn()) return;

        LoginModel loginModel = SessionCache.INSTANCE.getLogin();

        // 金豆数量
        loginModel.user.count = mineModel.userAccountInfo.count;

        loginModel.user.frozencount = mineModel.userAccountInfo.frozencount;

        // Writes the updated counts back into SessionCache.
        SessionCache.INSTANCE.saveLogin(loginModel);

    }

    private void setBannerSize(ImageView imageView) {
        // Width is the screen less 10 dp, and height keeps a 177:730 ratio. Example: 1080 px where
        // dpToPx(10) is 30 gives width 1050 and height 1050 * 177 / 730 = 254 after truncation.
        int width = AppUtils.getScreenWidth() - AppUtils.dpToPx(10);
        int height = width * 177 / 730;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    private void applyVipStatus(UserVipStatusModel status) {
        vipStatus = status;
        // A null status or memberstate 0 counts as non-member: the card, login hint and avatar are
        // shown, the header is light and the member panel is hidden. Beans come from the status,
        // or "0" when it is null.
        if (status == null || status.memberstate == 0) {
            vipIcon.setVisibility(View.VISIBLE);
            headView.setBackgroundColor(getResources().getColor(R.color.gray_F5F7FA));
            headView.getTitleView().setTextColor(getResources().getColor(R.color.black_232323));

            StatusBarUtils.useDarkStatusText(getActivity());
            StatusBarUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.gray_F5F7FA), 0);

            loginHint.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            vipView.setVisibility(View.GONE);

            beanText.setText(status == null ? "0" : status.beanCount + "");
        } else {
            // Any other memberstate hides the card and avatar, shows the member panel filled from
            // the status and uses the member header background.
            vipIcon.setVisibility(View.GONE);
            headView.setBackgroundResource(R.drawable.mine_vip_main_bg);
            headView.getTitleView().setTextColor(getResources().getColor(R.color.white));

            // Status bar colors change only while tab 2 is current, so a reply that lands on
            // another tab does not recolor the bar; switchTabEvent applies the colors later.
            if (currentTab == 2) {
                StatusBarUtils.useLightStatusText(getActivity());
                StatusBarUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.gray_1B1C1E), 0);
            }

            loginHint.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            vipView.setVisibility(View.VISIBLE);
            vipView.setData(status);
        }
    }
}
