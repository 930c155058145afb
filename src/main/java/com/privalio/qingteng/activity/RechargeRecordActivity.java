/*
 * Lists the user's recharge records: initView sets up the inherited recyclerView with a
 * RechargeRecordAdapter, and loadRechargeList fills it once from the server.
 */
package com.privalio.qingteng.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.privalio.qingteng.R;
import com.privalio.qingteng.adapter.RechargeRecordAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.OrderListModel;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RechargeRecordActivity extends BaseActivity {

    private RechargeRecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.recharge_record_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RechargeRecordAdapter();
        recyclerView.setAdapter(adapter);

        loadRechargeList();
    }

    /**
     * Only page "1" is requested. Its records are listed, with the empty text when there are none; a failure
     * shows its message.
     */
    private void loadRechargeList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        ApiClient.postForm(this, "https://api.checker.example/paper/rechargeList", params, new DataCallback<OrderListModel>() {
            @Override
            public void onSuccess(String tips, OrderListModel model) {
                // A null model is passed on as null data. The empty text is then shown or hidden
                // from getItemCount() after setData, so it follows what the adapter actually holds
                // and appears at zero items.
                adapter.setData(model == null ? null : model.listData, false);
                findViewById(R.id.empty_text).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }
}
