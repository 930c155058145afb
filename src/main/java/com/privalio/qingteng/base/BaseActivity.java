/*
 * Abstract base for the app's activities. onCreate inflates the subclass layout from getLayoutId
 * and colours the status bar. It then looks up optional views by fixed ids (headview,
 * refreshlayout, recyclerview, state_view) and wires any that exist to this activity as header,
 * refresh and load-more listener. Next it registers with EventBus and calls initView last. The
 * empty callbacks are hooks for subclasses to override, and a static list tracks activities so
 * finishAll can close them together.
 */
package com.privalio.qingteng.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.StatusBarUtils;
import com.privalio.qingteng.event.TestEvent;
import com.privalio.qingteng.views.CommonStateView;
import com.privalio.qingteng.views.HeadView;
import com.privalio.qingteng.views.RoundCornerTransform;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements HeadView.OnHeadViewClickListener, View.OnClickListener, OnRefreshListener, OnLoadmoreListener {

    protected HeadView headView;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected CommonStateView stateView;

    /**
     * Shared Glide options: centre-crop, rounded corners through RoundCornerTransform with
     * argument 5, and bg_loading shown until the image arrives.
     */
    protected RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundCornerTransform(5)).placeholder(R.drawable.bg_loading);

    /**
     * Created with the looper of the thread that constructs the activity, which is the main
     * thread, so posted work may touch views.
     */
    protected Handler handler = new Handler();

    /**
     * Static, so it outlives each activity; an entry stays until removeActivity or finishAll, and
     * onDestroy calls removeActivity.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity not already finishing, then empties the list once after the
     * loop, so the for-each iterator is never modified mid-walk.
     */
    public static void finishAll() {
        for (Activity activity: activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Starts clz with an explicit Intent carrying no extras, using the given activity as context.
     */
    public static void startActivity(Activity activity, Class clz) {
        activity.startActivity(new Intent(activity, clz));
    }

    @Override
    public void onClickLeft() {
        // By default the left header button closes the screen; the other header hooks do nothing
        // until overridden.
        finish();
    }

    @Override
    public void onClickRight() {

    }

    @Override
    public void onClickTitle() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {

    }

    /**
     * Layout inflated by onCreate; whether it contains the optional ids decides which views get
     * wired.
     */
    protected abstract int getLayoutId();

    /**
     * Runs at the end of onCreate, after the optional views are found and wired and EventBus
     * registration is done, so subclasses can use them.
     */
    protected abstract void initView();

    protected void setStatusBarStyle() {

        // From API 12 to 18 the decor view gets a raw flag value; from 19 on both bars are hidden
        // in sticky immersive mode, and nothing happens at 11 or lower.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api

            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {

            View decorView = getWindow().getDecorView();
            int options = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(options);
        }
    }

    /**
     * Default status bar uses the white colour resource; subclasses override this for another
     * look.
     */
    protected void initStatusBar() {
        StatusBarUtils.init(this);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup is logged and swallowed, so a failing layout or initView
        // leaves the activity open but only partly built instead of crashing.
        try {
            setContentView(getLayoutId());
            initStatusBar();
            headView = findViewById(R.id.headview);
            refreshLayout = findViewById(R.id.refreshlayout);
            recyclerView = findViewById(R.id.recyclerview);
            stateView = findViewById(R.id.state_view);

            // findViewById returns null when the layout lacks an id, so each view's wiring is
            // skipped independently.
            if (headView != null) {
                // HeadView becomes the support action bar, so it must be a Toolbar; the built-in
                // title is hidden so it does not duplicate HeadView's own content.
                setSupportActionBar(headView);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                headView.setOnHeadViewClickListener(this);
            }

            if (refreshLayout != null) {
                // Pull-to-refresh shows a MaterialHeader over the content without shifting it,
                // load-more is on, and both callbacks go to this activity's onRefresh and
                // onLoadmore.
                refreshLayout.setRefreshHeader(new MaterialHeader(this));
                refreshLayout.setEnableHeaderTranslationContent(false);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setOnLoadmoreListener(this);
            }

            // Registered before initView, so anything initView triggers can already be delivered
            // to this activity's subscribers.
            EventBus.getDefault().register(this);

            initView();
        } catch (Exception e) {
            Logger.logException("初始化页面错误", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with register in onCreate; dropping the entry from the static list releases the
        // finished activity.
        EventBus.getDefault().unregister(this);
        removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause and resume are reported to MobclickAgent in pairs so it can measure time spent on
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void testEvent(TestEvent event) {

    }

    /**
     * Hook run on every text change in any field that has textWatcher attached.
     */
    protected void onInputChanged() {

    }

    /**
     * Shared watcher for subclasses to attach to text fields; only onTextChanged acts, forwarding
     * to onInputChanged.
     */
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onInputChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
