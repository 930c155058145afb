/*
 * Shows a paged list of goods held by GoodsListViewModel and opens the chosen item's target
 * through JumpManager. The adapter is built over the view model's listData and only redraws when
 * uiState reports a successful load. LoadLayoutManager switches between the refresh, empty and
 * error layouts from loadStatusLiveData. Its refresh and load-more callbacks call back into the
 * view model with the type and source read from the launching intent.
 */
package com.privalio.qingteng.ui.goods

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import kotlinx.android.synthetic.main.activity_goods_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/goodslist")
class GoodsListActivity : BaseVMActivity<GoodsListViewModel>() {
    /**
     * Resolved lazily through Koin, so the adapter, the load manager and the observer all use the
     * same activity-scoped instance.
     */
    private val mViewModel by viewModel<GoodsListViewModel>()
    private var mAdapter: SugarAdapter? = null
    /**
     * An empty source means the request is sent without a source parameter.
     */
    private var mSource = ""
    private var mType = ""

    override fun getLayoutResId() = R.layout.activity_goods_list

    override fun initView() {
        setToolbarTitle(R.string.title_goods_list)
        UmLog.onEvent("goods_list_show", LinkedHashMap<String, String>())
        val linearLayoutManager = LinearLayoutManager(this)
        rv_list.layoutManager = linearLayoutManager
        // The adapter reads mViewModel.listData directly, so items the view model adds stay
        // invisible until startObserve calls notifyDataSetChanged.
        mAdapter = SugarAdapter.Builder
            .with(mViewModel.listData)
            .add(GoodsListHolder::class.java, object : SugarHolder.OnCreatedCallback<GoodsListHolder> {
                override fun onCreated(holder: GoodsListHolder) {
                    // mSource and mType are read when the row is tapped, not when the holder is
                    // created, so the values set in initData are the ones forwarded.
                    holder.setOnItemClickListener {
                        val bundle = Bundle()
                        bundle.putString("source", mSource)
                        bundle.putString("INTENT_CHECK_FROM", intent.getStringExtra("INTENT_CHECK_FROM"))
                        bundle.putParcelable("EXTRA_URI", intent.getParcelableExtra("EXTRA_URI"))
                        bundle.putString("type", mType)
                        // Forwards this activity's own intent data and flags along with the item's
                        // jump value, so the next screen sees how the list was launched.
                        JumpManager.jump(it.jump, this@GoodsListActivity, bundle, intent.data, intent.flags)
                        UmLog.onEvent("goods_list_click", LinkedHashMap<String, String>())
                    }
                }
            })
            .add(FootNoDataHolder::class.java)
            .build()
        rv_list.adapter = mAdapter

    }

    override fun initData() {

        mSource = intent.getStringExtra("source") ?: ""
        // A missing type becomes "0", while a missing source stays empty.
        mType = intent.getStringExtra("type") ?: "0"
        // Pull-to-refresh calls getGoodsList and load-more calls getGoodsListMore, both with the
        // current type and source.
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getGoodsList(mType, mSource)
                }
            })
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getGoodsListMore(mType, mSource)
                }
            }).build()
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer {
            // Compared with true because the flag is nullable, so both null and false leave the
            // list unchanged.
            if (it.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more is enabled only when isLastPage is exactly false, so a null value turns it
            // off just as true does.
            refresh_layout.setEnableLoadMore(it.isLastPage == false)

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("GoodsListActivity", "onActivityResult,requestCode:$requestCode")
        super.onActivityResult(requestCode, resultCode, data)
    }
}
