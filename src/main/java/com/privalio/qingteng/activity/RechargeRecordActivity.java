package com.privalio.qingteng.activity;

import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Recharge record screen. It requests the first page of the list as soon as the view is set up.
 */
public class RechargeRecordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.recharge_record_title);

        loadRechargeList();
    }

    /**
     * Only page "1" is requested. Both callbacks leave the screen unchanged.
     */
    private void loadRechargeList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        ApiClient.postForm(this, "https://api.checker.example/paper/rechargeList", params, new DataCallback<String>() {
            @Override
            public void onSuccess(String tips, String model) {

            }

            @Override
            public void onFailure(Integer code, String msg) {

            }
        });
    }
}
