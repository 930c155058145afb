/*
 * Shows a paged news list in a RecyclerView with the pull-to-refresh layout inherited from
 * BaseActivity. initView sets up the adapter and item clicks and loads page 1. onRefresh and
 * onLoadmore both go through loadPage, whose success callback hands the result to showNewsList.
 * currentPage is the state they share: it advances only when a page actually returns items, so a
 * failed or empty load-more asks for the same page again next time. Load-more is switched off once
 * the server marks the last page, and each refresh switches it back on.
 */
package com.privalio.qingteng.activity;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.adapter.HomePaperAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.CommonModel;
import com.privalio.qingteng.model.NewsListModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯列表页
 */
public class InformationListActivity extends BaseActivity {

    /**
     * Highest page number that has returned items; onLoadmore asks for the page after it.
     */
    private int currentPage;
    private HomePaperAdapter paperAdapter;

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.information_list);
        // 布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置Adapter
        paperAdapter = new HomePaperAdapter();
        recyclerView.setAdapter(paperAdapter);
        // 设置Item点击事件
        paperAdapter.setOnItemClickListener(position -> {
            try {
                // Only the "url" query parameter of jump is opened, and any exception (an
                // unparsable jump) is logged instead of crashing the click.
                CommonModel itemModel = paperAdapter.getData().get(position);
                Uri uri = Uri.parse(itemModel.jump);
                String url = uri.getQueryParameter("url");
                AppUtils.openWebViewPage(itemModel.title, url);
            } catch (Exception e) {
                Logger.logException("资讯列表页，解析jump url异常", e);
            }
        });

        // 初始化为1页
        currentPage = 1;
        // 加载第一页数据
        loadPage(1);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Example: with pages 1 and 2 loaded, currentPage is 2 and this asks for page 3. If page 3
        // comes back empty, currentPage stays 2, so the next pull asks for page 3 again.
        loadPage(currentPage + 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // 打开上拉加载
        this.refreshLayout.setEnableLoadMore(true);
        // Reset before the request, so after a failed refresh a load-more still asks for page 2.
        currentPage = 1;
        loadPage(1);
    }

    private void loadPage(int page) {
        Map<String, String> params = new HashMap<>();
        // The params map holds only strings, so the page number is sent as its decimal text under
        // pageNum.
        params.put("pageNum", page + "");
        ApiClient.get(this, "https://api.service.example/news/list", params, new DataCallback<NewsListModel>() {
            @Override
            public void onSuccess(String message, NewsListModel newsListModel) {
                showNewsList(newsListModel, page);
            }

            @Override
            public void onFailure(Integer errorCode, String message) {
                // Both indicators are ended because this callback does not know whether a refresh
                // or a load-more started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtils.showToast(message);
            }
        });
    }

    private void showNewsList(NewsListModel data, int pageNum) {
        // A success with no data changes nothing but ends the refresh or load-more.
        if (data == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        if (data != null) {
            if (data.listData != null && data.listData.size() > 0) {
                // 接口返回了数据，保存该页码
                currentPage = pageNum;
            }
        }
        // Page 1 replaces the adapter contents, for both the first load and a refresh; any other
        // page is appended. lastPage is passed to the adapter together with the items.
        if (pageNum == 1) {
            // 刷新完成
            refreshLayout.finishRefresh();
            paperAdapter.setData(data.listData, data.lastPage);
        } else {
            // 加载更多完成
            refreshLayout.finishLoadMore();
            paperAdapter.addData(data.listData, data.lastPage);
        }

        // Once load-more is off, it stays off until onRefresh turns it back on.
        if (data.lastPage) {
            // 已经是最后一页，关闭上拉加载
            refreshLayout.setEnableLoadMore(false);
        }

        // 显示空视图
        stateView.setVisibility(paperAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_list;
    }
}
