/*
 * Shows a paged list of checks in a RecyclerView backed by CheckListViewModel. initView binds the
 * adapter to the view model's listData. initData gives the refresh, empty and error views and the
 * load status to LoadLayoutManager, which calls getList on pull-to-refresh and getListMore on
 * load-more. startObserve redraws the list when uiState reports success and turns load-more off on
 * the last page.
 */
package com.privalio.qingteng.ui.checklist

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import kotlinx.android.synthetic.main.activity_check_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/checklist")
class CheckListActivity : BaseVMActivity<CheckListViewModel>() {

    private var mAdapter: SugarAdapter? = null

    private val mViewModel by viewModel<CheckListViewModel>()

    override fun initView() {
        setToolbarTitle(R.string.title_check_list)
        val layoutManager = LinearLayoutManager(this)
        rv_list_order.layoutManager = layoutManager
        // The adapter reads mViewModel.listData directly, so the view model fills that same list
        // and the activity only has to notify the adapter after each load.
        mAdapter = SugarAdapter.Builder
            .with(mViewModel.listData)
            .add(CheckListHolder::class.java)
            .add(FootNoDataHolder::class.java)
            .build()
        rv_list_order.adapter = mAdapter

    }

    override fun initData() {
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getList()
                }
            })
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getListMore()
                }
            })
            .build()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_check_list
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer {
            if (it.isListSuccess == true) {
                // The whole list is redrawn, with no per-item diff, because the adapter reads the
                // shared list in place.
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more stays enabled only when isLastPage is exactly false; any other value
            // switches it off, which ends paging.
            refresh_layout.setEnableLoadMore(it.isLastPage == false)
        })
    }


}
