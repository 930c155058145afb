/*
 * Lists check types one page at a time and opens the upload screen for the tapped type, passing
 * along an optional file path. Refresh always restarts from page 1, load-more asks for the page
 * after currentPage, and onListLoaded either replaces or appends rows, turning load-more off once
 * the server flags the last page. The optional source and file path from the intent both shape the
 * query.
 */
package com.privalio.qingteng.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.adapter.CheckTypeAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.GoodsListModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.views.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class CheckTypeListActivity extends BaseActivity {

    /**
     * Last page that returned rows; load-more requests currentPage + 1.
     */
    private int currentPage;

    private String source;
    private String filePath;
    private CheckTypeAdapter adapter;

    /**
     * Extras are added only when non-empty, so initView reads null for any that were left out.
     */
    public static void start(Context context, String source, String filePath) {
        Intent intent = new Intent(context, CheckTypeListActivity.class);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source", source);
        }
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("FILE_PATH", filePath);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        source = getIntent().getStringExtra("source");
        filePath = getIntent().getStringExtra("FILE_PATH");
        headView.getTitleView().setText(R.string.select_check_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(CheckTypeListActivity.this));
        recyclerView.addItemDecoration( new SpacesItemDecoration(AppUtils.dpToPx(15)));
        adapter = new CheckTypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(position ->
                PaperUploadActivity.start(this,
                        adapter.getData().get(position), filePath));

        // autoRefresh runs the refresh callback, so the first page arrives through onRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout layout) {
        loadList(currentPage + 1);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Re-enabled on each refresh because reaching the last page turns load-more off.
        refreshLayout.setEnableLoadMore(true);
        currentPage = 1;
        loadList(1);
    }

    /**
     * 加载检测类型列表
     *
     * @param page 页码
     */
    private void loadList(final int page) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(source)) {
            map.put("source", source);
        }
        // Without a file path only type 0 is requested; with one the query asks for 0,1.
        map.put("type", TextUtils.isEmpty(filePath) ? "0" : "0,1");
        map.put("pageNum", page + "");
        ApiClient.get(this, "https://api.checker.example/goods/list", map,
                new DataCallback<GoodsListModel>() {
                    @Override
                    public void onSuccess(String msg, GoodsListModel result) {
                        onListLoaded(result, page);
                    }

                    // Both finish calls are made because the failed request may have been a
                    // refresh or a load-more.
                    @Override
                    public void onFailure(Integer code, String msg) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * Page 1 replaces the adapter's data and any later page appends. currentPage moves only when a
     * page brings rows, so an empty page is asked for again on the next load-more. Example: with
     * currentPage 2, load-more asks for 3; five rows with lastPage false set currentPage to 3 and
     * keep load-more on.
     */
    private void onListLoaded(GoodsListModel result, final int page) {
        // A success with no data changes nothing but ends the refresh or load-more.
        if (result == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        if (result != null && result.listData != null && result.listData.size() > 0) {
            currentPage = page;
        }
        if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.setData(result.listData, result.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            adapter.addData(result.listData, result.lastPage);
        }

        // Stays off until the next refresh turns it back on.
        if (result.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }
        // The empty-state view shows only when the adapter holds no items after the update.
        stateView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_type_list;
    }

}
