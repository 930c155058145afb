/*
 * Abstract base for fragments that mirrors the activity base. onCreate registers with EventBus and
 * onDestroy unregisters. onCreateView inflates the subclass layout, finds the optional header,
 * refresh layout and list by fixed ids, and wires any that exist to this fragment. It then calls
 * initView and afterViewInit in that order before returning the root view. Header, refresh and
 * load-more callbacks are empty hooks for subclasses.
 */
package com.privalio.qingteng.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privalio.qingteng.R;
import com.privalio.qingteng.event.TestEvent;
import com.privalio.qingteng.views.HeadView;
import com.privalio.qingteng.views.RoundCornerTransform;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements HeadView.OnHeadViewClickListener, OnRefreshListener, OnLoadmoreListener {

    protected HeadView headView;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    protected View rootView;

    protected Handler handler = new Handler();
    protected RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundCornerTransform(5)).placeholder(R.drawable.bg_loading);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        headView = rootView.findViewById(R.id.headview);
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        // The host must be an AppCompatActivity or the cast throws; the header becomes that
        // activity's action bar, replacing any set before.
        if (headView != null) {
            headView.setOnHeadViewClickListener(this);
            ((AppCompatActivity) getActivity()).setSupportActionBar(headView);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
            refreshLayout.setEnableHeaderTranslationContent(false);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setOnLoadmoreListener(this);
        }

        // Lists default to a vertical LinearLayoutManager; a subclass may replace it in initView,
        // which runs afterwards.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // initView builds the screen, then afterViewInit runs as an optional second step once all
        // views exist.
        initView();
        afterViewInit();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here rather than when the view is destroyed matches registration in
        // onCreate, so the subscription spans the fragment's whole life, including periods without
        // a view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickLeft() {

    }

    @Override
    public void onClickRight() {

    }

    @Override
    public void onClickTitle() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {

    }

    protected abstract int getLayoutId();

    public void afterViewInit() {

    }

    protected abstract void initView();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void testEvent(TestEvent event) {

    }
}
