/*
 * Hosts the three main tabs in a ViewPager with swiping disabled, so only tab taps switch pages,
 * and each tab selection is broadcast as a SwitchTabEvent. At start it loads the recharge goods
 * and handles the launch intent: a shared or viewed file goes to CheckTypeListActivity, and a
 * TO_LOGIN flag opens the login page. It also asks for the phone-state permission, shows the VIP
 * dialog and starts a repeating document scan. The scan runnable reposts itself on the inherited
 * handler every 30 seconds and is removed in onDestroy. A back press exits the app when it comes
 * within 3 seconds of the previous press or of launch.
 */
package com.privalio.qingteng.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.DocFileFinder;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.UriPathResolver;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.adapter.FragmentAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.SwitchTabEvent;
import com.privalio.qingteng.fragment.HomeCheckFragment;
import com.privalio.qingteng.fragment.MineFragment;
import com.privalio.qingteng.fragment.ReportFragment;
import com.privalio.qingteng.net.GoodsRepository;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.qq.QqLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页，tab：首页，报告，我的
 */
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Pager position i shows fragments[i] under titles[i] and tabIcons[i], so all three must keep
     * the same order: home, report, mine.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Indexed by tab position in initTabs, so it needs at least as many entries as tab_title_list
     * has titles.
     */
    private int[] tabIcons = {
            R.drawable.icon_main_info,
            R.drawable.icon_main_report,
            R.drawable.icon_main_mine,
    };

    /**
     * Time of the last back press, set to the launch time in initView. A back press within 3
     * seconds of opening the page therefore exits at once.
     */
    private long lastBackTime;

    /**
     * Builds one custom tab view per title and selects only the first tab.
     */
    private void initTabs() {
        String[] titles = getResources().getStringArray(R.array.tab_title_list);
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // 设置tab自定义view
            View view = getLayoutInflater().inflate(R.layout.main_tab, null);
            tab.setCustomView(view);
            ((TextView) view.findViewById(R.id.txt)).setText(titles[i]);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(tabIcons[i]);
            if (i == 0) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab, false);
            }
        }
    }

    /**
     * Shows a VIP dialog that the back key and outside taps cannot close. Its open button sends a
     * logged-out user to LoginActivity and keeps the dialog up. Otherwise it opens OpenVipActivity
     * and dismisses the dialog.
     */
    private void showVipDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_vip, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        ImageView ivDialogOpenVip = view.findViewById(R.id.ivDialogOpenVip);
        ImageView ivDialogOpenVipClose = view.findViewById(R.id.ivDialogOpenVipClose);
        // A transparent window background, so only the inflated layout itself is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//返回键和边界点击都无效

        ivDialogOpenVip.setOnClickListener(v -> {
            // The dialog is not dismissed after the login redirect, so the user can tap it again
            // after coming back from login.
            if (!SessionCache.INSTANCE.isLoggedIn()) {
                BaseActivity.startActivity(this, LoginActivity.class);
                return;
            }
            BaseActivity.startActivity(this, OpenVipActivity.class);
            dialog.dismiss();
        });
        ivDialogOpenVipClose.setOnClickListener(v -> dialog.dismiss());

    }

    /** Selects the first tab (the Kotlin ui/report/ReportFragment's "go to first tab"). */
    public void goToFirstTab() {
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        lastBackTime = System.currentTimeMillis();
        // 初始化充值商品
        GoodsRepository.INSTANCE.loadGoods();
        // 处理启动参数
        handleIntent(getIntent());

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);

        // Added in the same order as the tab titles and icons.
        fragments.add(new HomeCheckFragment());
        fragments.add(new ReportFragment());
        fragments.add(new MineFragment());
        initTabs();
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        // A pager-to-tab listener here and a tab-to-pager listener below keep the two in step in
        // both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // super.onTabSelected moves the pager; the posted event lets other subscribers react to
        // the new tab position.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                EventBus.getDefault().post(new SwitchTabEvent(tab.getPosition()));
            }
        });

        // 禁止ViewPager滑动切换
        viewPager.setOnTouchListener((v, event) -> true);

        // 定时刷新doc文件
        handler.post(refreshRunnable);

        // Runtime permission requests exist only from API 23 (M) on; on earlier versions the
        // manifest grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 若权限尚未授予，则向用户申请权限
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
        // 启动后弹开通会员按钮
        showVipDialog();
        // Initialises the QQ SDK at startup only when hasShownDialog is true; otherwise
        // LoginActivity does it when the QQ button is clicked.
        if (AppUtils.hasShownDialog()) {
            QqLoginManager.instance.initTencent(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t and another at t+2500 ms exits. A second press at t+3500 ms only
        // shows the toast and starts a new 3-second window.
        if (lastBackTime > 0 &&
                System.currentTimeMillis() - lastBackTime <= 3000) {
            // 快速点击，退出APP
            finishAffinity();// 关闭所有Activity
            // Killing its own process after finishAffinity ends the process itself, not just the
            // activities.
            Process.killProcess(Process.myPid());
        } else {
            lastBackTime = System.currentTimeMillis();
            ToastUtils.showToast("再按一次返回键退出应用");
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback drops a queued scan. A scan already running is kept from
        // rescheduling by the isDestroyed check in refreshRunnable.
        super.onDestroy();
        // 移除定时检查doc
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that arrive while this activity already exists get the same handling as the
        // launch intent.
        super.onNewIntent(intent);
        // 处理启动参数
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // SEND and VIEW are treated alike, since either can carry a file.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            // 分享或打开的文件
            handleFileIntent(intent);
        }

        // 需要登录时跳转登录页
        if (intent.getBooleanExtra("TO_LOGIN", false)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * 处理分享或查看的文件
     */
    private void handleFileIntent(Intent intent) {
        Uri uri = intent.getData();
        // A SEND intent may carry its file in ClipData instead of getData, so the first clip item
        // is used as a fallback.
        if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            uri = intent.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            return;
        }
        // If the URI cannot be resolved to a non-empty path, the intent is silently ignored.
        String path = UriPathResolver.getPathFromUri(this, uri);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 带上文件路径跳转到检测类型列表页
        Intent checkTypeIntent = new Intent(this, CheckTypeListActivity.class);
        checkTypeIntent.putExtra("FILE_PATH", path);
        startActivity(checkTypeIntent);
    }

    /**
     * Offline, the runnable just checks again 30 seconds later without scanning. Online, the next
     * run is queued only from the scan's callback, so a new scan is not queued while one is still
     * in progress.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!DeviceInfo.isNetworkAvailable(MainActivity.this)) {
                handler.postDelayed(refreshRunnable, 30000);
                return;
            }
            DocFileFinder.findDocFilesInStorage(true, (docList, hasChanged) -> {
                // A scan that ends after onDestroy queues no next run.
                if (!isDestroyed()) handler.postDelayed(refreshRunnable, 30000);// 每隔30秒执行一次
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
