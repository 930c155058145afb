/*
 * Shows the user's paged list of check reports and opens the one tapped. Pages come from the
 * checkList endpoint through loadPage and showPage: onRefresh restarts at page 1, onLoadmore asks
 * for currentPage + 1, and currentPage moves only when a page brings items. Login, logout, a
 * finished payment and switching to tab index 1 each reload the list. Tapping a report either
 * opens the url parameter of its jump link, or fetches its temp report until the pdf url is
 * filled, then shows PDFs in PdfActivity and has other types converted to HTML for WordActivity,
 * with one loading dialog covering that chain.
 */
package com.privalio.qingteng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.OrderSubmitter;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.activity.PdfActivity;
import com.privalio.qingteng.activity.WordActivity;
import com.privalio.qingteng.adapter.ReportAdapter;
import com.privalio.qingteng.base.BaseFragment;
import com.privalio.qingteng.event.FinishPayEvent;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.event.SwitchTabEvent;
import com.privalio.qingteng.model.CheckListModel;
import com.privalio.qingteng.model.CheckListModel.CheckList;
import com.privalio.qingteng.model.TempReportModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.views.CommonStateView;
import com.privalio.qingteng.views.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportFragment extends BaseFragment {

    /**
     * Last page that returned at least one item; starts at 1 and is set back to 1 on every pull
     * refresh.
     */
    private int currentPage = 1;

    private CommonStateView stateView;
    private ReportAdapter reportAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report;
    }

    /**
     * Each of these event handlers reloads through the refresh layout, which leads to onRefresh
     * and so starts again from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchTabEvent(SwitchTabEvent event) {
        // Only index 1 reloads; other tab switches leave the list as it is.
        if (event.index == 1) {
            refreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishPayEvent(FinishPayEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initView() {
        headView.getLeftTextView().setVisibility(View.INVISIBLE);
        headView.getTitleView().setText(R.string.title_report);

        stateView = rootView.findViewById(R.id.state_view);
        // 15 dp of spacing between items, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dpToPx(15)));
        reportAdapter = new ReportAdapter();
        recyclerView.setAdapter(reportAdapter);
        reportAdapter.setOnGetReportClickListener(new ReportAdapter.OnGetReportClickListener() {
            @Override
            public void onReport(CheckList checkList) {
                if (TextUtils.isEmpty(checkList.orderId) || checkList.orderId.equals("0")) {
                    //如果orderId为0说明该检测任务来自链接，直接打开报告即可
                    if (checkList.jump == null) {
                        // Without a jump link there is nothing to open, so only a message is
                        // shown.
                        ToastUtils.showToast(getString(R.string.report_ing));
                        return;
                    }
                    // Only the url query parameter of jump is opened; if jump has no such
                    // parameter, getQueryParameter gives null.
                    String url = Uri.parse(checkList.jump).getQueryParameter("url");
                    AppUtils.openWebViewPage(getString(R.string.title_check_report), url);
                } else {
                    // Both counters are reset on each tap, so every report gets its own budget of
                    // five fetches and five conversions.
                    retryCount = 0;
                    convertCount = 0;
                    requestTempReport(checkList);
                }
            }

            @Override
            public void onSmartReduce(CheckList checkList) {
                // Starts a reduce order from the item's title, author, file id string and goods id
                // string.
                OrderSubmitter.submitReduceOrder(getActivity(), checkList.title, checkList.author,
                        checkList.fileIdStr, checkList.goodsidStr);
            }
        });

        // Tapping the empty-state view retries the load through the same refresh path.
        stateView.setOnRefreshListener(() -> refreshLayout.autoRefresh());
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Load-more is turned back on here because showPage turns it off once the last page has
        // come.
        this.refreshLayout.setEnableLoadMore(true);
        currentPage = 1;
        loadPage(currentPage);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // currentPage only advances in showPage on a non-empty page, so a failed or empty
        // load-more asks for the same page again next time.
        loadPage(currentPage + 1);
    }

    private void loadPage(int page) {
        Map<String, String> params = new HashMap<>(10);
        params.put("pageNum", "" + page);
        ApiClient.postForm(this, "https://api.service.example/paper/checkList", params, new DataCallback<CheckListModel>() {
            @Override
            public void onSuccess(String msg, CheckListModel data) {
                showPage(data, page);
            }

            @Override
            public void onFailure(Integer code, String msg) {
                // Both are ended because this callback does not know whether it served a refresh
                // or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtils.showToast(msg);
            }
        });
    }

    private void showPage(CheckListModel data, int page) {
        // A success with no data changes nothing but ends the refresh or load-more.
        if (data == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Example: a refresh returning 10 items sets currentPage to 1; a load-more of page 2
        // returning no items leaves it at 1, so the next load-more asks for page 2 again.
        if (data != null && data.listData != null && data.listData.size() > 0) {
            currentPage = page;
        }
        // Page 1 replaces the adapter's items; any later page is appended to them.
        if (page == 1) {
            refreshLayout.finishRefresh();
            reportAdapter.setData(data.listData, data.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            reportAdapter.addData(data.listData, data.lastPage);
        }
        // After the server flags the last page, load-more stays off until the next pull refresh.
        if (data.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }
        // The empty-state view shows only when the adapter holds no items after this page.
        stateView.setVisibility(reportAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Number of tempReport requests made for the current tap; set to 0 before the first call and
     * raised at the start of each call.
     */
    private int retryCount;
    /**
     * Number of empty HTML conversion results seen for the current tap.
     */
    private int convertCount;
    private void requestTempReport(final CheckList checkList) {
        retryCount++;
        Map<String, String> params = new HashMap<>();
        // Reached only when orderId is neither empty nor "0".
        params.put("orderId", checkList.orderId);
        ApiClient.postForm(this, "https://api.service.example/paper/tempReport", params, new DataCallback<TempReportModel>() {
            @Override
            public void onSuccess(String msg, TempReportModel data) {
                // Example: an empty pdfurl on tries 1 to 4 sends another request at once; on try 5
                // the message is shown and the dialog is closed.
                if (TextUtils.isEmpty(data.pdfurl)) {
                    //pdf的地址为空时重新请求，最多请求5次
                    if (retryCount == 5) {
                        ToastUtils.showToast("返回文件URL地址为空！");
                        LoadingDialogUtils.dismiss();
                    } else {
                        requestTempReport(checkList);
                    }
                } else {
                    openReport(checkList, data);
                }
            }

            @Override
            public void onFailure(Integer code, String msg) {
                // Falls back to the report_ing text when the server sends no message.
                ToastUtils.showToast(TextUtils.isEmpty(msg) ? getString(R.string.report_ing) : msg);
                LoadingDialogUtils.dismiss();
            }
        });
        // Shown once for all tries: a second one would hide the first, which then stays up.
        if (retryCount == 1) LoadingDialogUtils.showLoadingWithFlag(getActivity(), true);
    }

    private void openReport(CheckList checkList, TempReportModel tempReportModel) {
        if (checkList.type == 0) { //pdf报告
            // The dialog is closed here because a PDF needs no further request; other types keep
            // it open through the conversion.
            LoadingDialogUtils.dismiss();
            Intent it = new Intent(getActivity(), PdfActivity.class);
            it.putExtra("temp_report_model", tempReportModel);
            it.putExtra("CHECK_LIST", checkList);
            startActivity(it);
        } else {
            // Non-PDF reports are converted to HTML on the server before they can be shown.
            convertToHtml(tempReportModel, checkList.orderId);
        }
    }
    

    private void convertToHtml(final TempReportModel tempReportModel, final String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("fileUrl", tempReportModel.pdfurl);
        // The output name is qingteng_ plus the order id, so order 123 gives qingteng_123.
        params.put("outFileName", "qingteng_" + orderId);
        ApiClient.postJson(this, "http://203.0.113.10:8080/fileConverter/fileToHtml", params, new DataCallback<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                if (TextUtils.isEmpty(data)) {
                    //转换结果为空时5秒后重试，最多请求5次，页面已关闭时不再重试
                    if (++convertCount == 5) {
                        ToastUtils.showToast(getString(R.string.report_ing));
                        LoadingDialogUtils.dismiss();
                    } else {
                        handler.postDelayed(() -> { if (isAdded()) convertToHtml(tempReportModel, orderId); }, 5 * 1000);
                    }
                } else {
                    LoadingDialogUtils.dismiss();
                    // Passes the conversion result along with the report model and order id.
                    WordActivity.start(getActivity(), tempReportModel, orderId, data);
                }
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
                LoadingDialogUtils.dismiss();
            }
        });
    }

}
