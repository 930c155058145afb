/*
 * Settings screen. It hides the logout button for guests, shows the app version, and routes each
 * row to feedback or login, an upgrade check, the privacy and agreement pages, or logout. There
 * are two logout paths: the logout button clears the session locally, while the logout_account row
 * asks for confirmation and then calls the server before clearing it. Both end by saving a null
 * login, posting LogoutEvent and finishing, so listeners for that event see the same result either
 * way.
 */
package com.privalio.qingteng.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    private TextView logoutButton;
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    private void logout() {
        ApiClient.postForm(this, "https://api.checker.example/user/reset", null, new DataCallback<String>() {
            @Override
            public void onSuccess(String tips, String model) {
                // This toast shows the returned model string, not tips; the local session is
                // cleared only after the server call succeeds.
                ToastUtils.showToast(model);
                SessionCache.INSTANCE.saveLogin(null);
                EventBus.getDefault().post(new LogoutEvent());
                SettingActivity.this.finish();
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }

    private void showLogoutDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        contentView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.logout_account).setOnClickListener(v -> {
            // The confirm dialog closes first, and logout then shows the loading dialog while the
            // request runs.
            dialog.dismiss();
            logout();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Width is three quarters of the screen, e.g. 1440 * 3 / 4 = 1080 pixels; it is set after
        // show() so the dialog's own sizing does not replace it.
        dialog.getWindow().setLayout(AppUtils.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.setting_title);
        logoutButton = findViewById(R.id.logout_btn);
        versionText = findViewById(R.id.version_tv);

        // Guests have no session to end, so the button is hidden.
        if (!SessionCache.INSTANCE.isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        }

        versionText.setText("版本号：V" + DeviceInfo.getVersionName(this));
        findViewById(R.id.feedback_layout).setOnClickListener(v -> {
            // Feedback needs a session; without one the user is sent to LoginActivity instead.
            if (SessionCache.INSTANCE.isLoggedIn()) {
                BaseActivity.startActivity(this, FeedbackActivity.class);
            } else {
                BaseActivity.startActivity(this, LoginActivity.class);
            }
        });

        findViewById(R.id.relogin_layout).setOnClickListener(v -> {
            // No request is made here: after 1000 ms the loading dialog closes and the
            // server_error toast appears.
            LoadingDialogUtils.showLoading(this);
            handler.postDelayed(() -> {
                LoadingDialogUtils.dismiss();
                ToastUtils.showToast(getString(R.string.server_error));
            }, 1000);
        });
        findViewById(R.id.upgrade_layout).setOnClickListener(v -> checkUpgrade());

        logoutButton.setOnClickListener(v -> {
            // Clears the session locally without contacting the server, unlike the confirmed path
            // through logout().
            SessionCache.INSTANCE.saveLogin(null);
            EventBus.getDefault().post(new LogoutEvent());
            ToastUtils.showToast(getString(R.string.logout_succeed));
            finish();
        });
        findViewById(R.id.logout_account).setOnClickListener(v -> showLogoutDialog());
        findViewById(R.id.service_btn).setOnClickListener(v -> {
            AppUtils.openWebViewPage(getString(R.string.privacy_title), "https://h5.checker.example/private.html");
        });
        findViewById(R.id.protocol_btn).setOnClickListener(v ->
                AppUtils.openWebViewPage(getString(R.string.agreement_title), "https://h5.checker.example/agreement.html"));
    }

    private void checkUpgrade() {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        // The server receives the platform and the current version name; the reply's tips text is
        // the only thing shown.
        params.put("appv", DeviceInfo.getVersionName(this));
        ApiClient.postForm(this, "https://api.checker.example/version/upgrade", params, new DataCallback<String>() {
            @Override
            public void onSuccess(String tips, String model) {
                ToastUtils.showToast(tips);
            }

            @Override
            public void onFailure(Integer code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        LoadingDialogUtils.showLoading(this);
    }
}
