/*
 * Offers two contact routes reached through an ARouter path: a phone call, which needs the
 * CALL_PHONE runtime permission from API 23 on, and a chat opened through AppUtils.openQqChat. The
 * permission request uses code 1, and onRequestPermissionsResult places the call once that code
 * comes back granted.
 */
package com.privalio.qingteng.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ToastUtils;

@Route(path = "/jump/lianxikefu")
public class ContactServiceActivity extends BaseActivity {

    private void callService() {
        // Below API 23 permissions are granted at install, so the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有拨打电话的权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                AppUtils.callPhone(ContactServiceActivity.this, "000-00000000");
            }
        } else {
            AppUtils.callPhone(ContactServiceActivity.this, "000-00000000");
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_enterprise_service).setOnClickListener(v -> callService());
        findViewById(R.id.tv_qq_service).setOnClickListener(v -> AppUtils.openQqChat("123456789"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; it must match the code passed to requestPermissions in
        // callService.
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已经获取到拨打电话的权限，进行拨打电话操作
                AppUtils.callPhone(ContactServiceActivity.this, "000-00000000");
            } else {
                // 用户拒绝了拨打电话的权限，进行相应的提示
                ToastUtils.showToast(getString(R.string.some_permissions));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_service;
    }
}
