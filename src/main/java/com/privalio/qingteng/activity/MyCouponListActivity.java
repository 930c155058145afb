/*
 * Shows the user's coupons with pull-to-refresh and load-more. initView triggers an automatic
 * refresh, and the empty-state view's retry does the same. A refresh loads page 1 and a load-more
 * loads the page after currentPage, both through loadCoupons. showCoupons then replaces or appends
 * the items, and it decides the last page by comparing the server's currentPage with pages.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.adapter.CouponAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.CouponListModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.views.CommonStateView;
import com.privalio.qingteng.views.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的代金券页面
 */
public class MyCouponListActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-activity Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyCouponListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private CommonStateView couponStateView;
    private CouponAdapter couponAdapter;
    /**
     * Highest page that has returned coupons; onLoadmore asks for the next one.
     */
    private int currentPage;

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.my_tickets);
        couponStateView = findViewById(R.id.stateView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 15 dp of item spacing, converted to pixels.
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dpToPx(15.0F)));
        couponAdapter = new CouponAdapter();
        recyclerView.setAdapter(couponAdapter);
        // 刷新按钮
        couponStateView.setOnRefreshListener(() -> refreshLayout.autoRefresh());
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadCoupons(currentPage + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // 打开上拉加载
        this.refreshLayout.setEnableLoadMore(true);
        // 重置参数为第1页
        currentPage = 1;
        loadCoupons(1);
    }

    private void loadCoupons(int page) {
        Map<String, String> params = new HashMap<>();
        // Only coupons with state "0" are requested; the page number goes under p.
        params.put("state", "0");
        params.put("p", page + "");
        ApiClient.get(this, "https://api.service.example/coupon/couponlist", params, new DataCallback<CouponListModel>() {
            @Override
            public void onSuccess(String message, CouponListModel data) {
                showCoupons(data, page);
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtils.showToast(message);
            }
        });
    }

    private void showCoupons(CouponListModel data, int pageNum) {
        // A success with no data changes nothing but ends the refresh or load-more.
        if (data == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        if (data != null) {
            if (data.list != null && data.list.size() > 0) {
                // 接口返回了数据，保存该页码
                currentPage = pageNum;
            }
        }

        // 刷新完成
        refreshLayout.finishRefresh();
        // Unlike the news list, both indicators are ended on every successful response with data,
        // whatever the page.
        refreshLayout.finishLoadMore();

        // Example: currentPage 3 with pages 3 gives true and switches off load-more; 2 of 3 keeps
        // it on.
        boolean isLastPage = (data.currentPage == data.pages);
        // Page 1 replaces the list; any later page is appended.
        if (pageNum == 1) {
            couponAdapter.setData(data.list, isLastPage);
        } else {
            couponAdapter.addData(data.list, isLastPage);
        }

        // Load-more stays off until onRefresh turns it back on.
        if (isLastPage) {
            // 最后一页，不再显示加载更多
            refreshLayout.setEnableLoadMore(false);
        }

        // 显示空视图
        couponStateView.setVisibility(couponAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_coupon_list;
    }
}
