/*
 * Shows a paged list of recharge records built on ChargeListHistoryViewModel. initView builds the
 * adapter over the view model's listData. initData hands the refresh, empty and error layouts and
 * the list to LoadLayoutManager, tied to the view model's loadStatusLiveData. Pull-to-refresh
 * calls getList and load-more calls getListMore. startObserve redraws the list and toggles
 * load-more from each uiState update.
 */
package com.privalio.qingteng.ui.chargehistory

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.view.sugaradapter.SugarAdapter

import kotlinx.android.synthetic.main.activity_charge_list_history.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

@Route(path = "/jump/rechargehistory")
class ChargeHistoryListActivity : BaseVMActivity<ChargeListHistoryViewModel>() {
    /**
     * Resolved lazily through Koin on first use, so every callback below shares one view model
     * instance.
     */
    private val mViewModel: ChargeListHistoryViewModel by lazy {
        getViewModel()
    }
    private var mAdapter: SugarAdapter? = null
    override fun getLayoutResId(): Int = R.layout.activity_charge_list_history
    override fun initView() {
        setToolbarTitle(R.string.title_charge_list_history)
        val manager = LinearLayoutManager(this)
        rv_list_order.layoutManager = manager
        // Each row is drawn by ChargeListHistoryHolder; FootNoDataHolder is registered as a second
        // row type.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listData)
            .add(ChargeListHistoryHolder::class.java)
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

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer {
            // A null isListSuccess counts as failure, so the list is only redrawn when the flag is
            // exactly true.
            if (it.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more stays on only while isLastPage is exactly false; true or null turns it
            // off.
            refresh_layout.setEnableLoadMore(it.isLastPage == false)
        })
    }
}
