/*
 * Shows the user's orders in a paged pull-to-refresh list: a refresh or load-more requests one
 * page, and showOrders either replaces the adapter's rows (page 1) or appends them. currentPage is
 * the state shared across these calls; a refresh resets it to 1, and a later page advances it only
 * when that page comes back non-empty. Each row's cancel action confirms in a dialog, posts the
 * cancel and then reloads. Its pay action asks the server to refresh the order and sends the
 * result to a success page or to PayActivity.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.adapter.OrderAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.OrderListModel;
import com.privalio.qingteng.model.SubmitOrderModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.views.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class MyOrderActivity extends BaseActivity {

    /**
     * Last page number known to hold rows; load-more asks for the one after it.
     */
    private int currentPage;
    private OrderAdapter orderAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.my_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dpToPx(15.0F)));
        orderAdapter = new OrderAdapter();
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnCancelClickListener(this::showCancelDialog);

        orderAdapter.setOnPayClickListener(this::refreshOrder);

        // Retrying from the empty-state view goes through the same refresh as the first load
        // below.
        stateView.setOnRefreshListener(() -> refreshLayout.autoRefresh());
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout layout) {
        // After pages 1 and 2 have loaded, currentPage is 2 and this asks for page 3; if page 3
        // came back empty, currentPage stays 2 and the next load-more asks for page 3 again.
        loadOrders(currentPage + 1);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Re-enables load-more, which showOrders turns off once the server reports the last page.
        refreshLayout.setEnableLoadMore(true);
        // Set before the request, so a load-more after a failed refresh asks for page 2.
        currentPage = 1;
        loadOrders(1);
    }

    private void loadOrders(int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "" + pageNum);
        // The callback captures pageNum so showOrders can tell a first page from a later one.
        ApiClient.get(this, "https://api.appserver.example/paper/orderList", params, new DataCallback<OrderListModel>() {

            @Override
            public void onSuccess(String message, OrderListModel data) {
                showOrders(data, pageNum);
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                // The failure path does not know whether a refresh or a load-more started it, so
                // it ends both.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtils.showToast(message);
            }
        });
    }

    private void showOrders(OrderListModel data, int pageNum) {
        // A success with no data changes nothing but ends the refresh or load-more.
        if (data == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        if (data != null && data.listData != null && data.listData.size() > 0) {
            currentPage = pageNum;
        }

        // Page 1 replaces the adapter's rows and later pages append; lastPage is passed along in
        // both cases.
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
            orderAdapter.setData(data.listData, data.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            orderAdapter.addData(data.listData, data.lastPage);
        }

        // Load-more stays off until the next onRefresh turns it back on.
        if (data.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }

        // The empty-state view shows only when the adapter holds no rows after this update, for
        // example when a refresh returns an empty list.
        stateView.setVisibility(orderAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a custom confirmation dialog: back only dismisses it, while confirm dismisses it and
     * then posts the cancel.
     */
    private void showCancelDialog(OrderListModel.OrderList orderList) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_order_cancel, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.tv_back).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            cancelOrder(orderList);
        });

        // A transparent window background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Neither an outside touch nor the back key closes the dialog, so it ends only through its
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The size is set after show() so the dialog's own setup does not replace it; on a
        // 1080-pixel-wide screen the window is 810 pixels wide.
        dialog.getWindow().setLayout(AppUtils.getScreenWidth() * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the order id; on success the returned order goes to openPayPage, and on failure the
     * server message is toasted.
     */
    private void refreshOrder(OrderListModel.OrderList data) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", data.orderId);
        ApiClient.postForm(this, "https://api.appserver.example/order/refresh", params, new DataCallback<SubmitOrderModel>() {
            @Override
            public void onSuccess(String message, SubmitOrderModel data) {
                openPayPage(data);
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                ToastUtils.showToast(message);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    private void cancelOrder(OrderListModel.OrderList orderList) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderList.orderId);
        ApiClient.postForm(this, "https://api.appserver.example/order/cancel", params, new DataCallback<String>() {
            @Override
            public void onSuccess(String message, String data) {
                // On success the server message is shown and the list reloads from page 1.
                ToastUtils.showToast(message);
                refreshLayout.autoRefresh();
            }

            @Override
            public void onFailure(Integer statusCode, String message) {
                ToastUtils.showToast(message);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    /**
     * The pay flag is checked first, then memberstate 1; each leads to PaySucceedActivity with a
     * different message. Anything else opens PayActivity with the order under the key PayActivity
     * reads.
     */
    private void openPayPage(SubmitOrderModel orderModel) {
        if (orderModel.pay) {
            PaySucceedActivity.start(this, getString(R.string.order_success));
        } else if (orderModel.memberstate == 1) {
            PaySucceedActivity.start(this, getString(R.string.pay_tip_has_member));
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("submit_order_model", orderModel);
            startActivity(intent);
        }
    }
}
