/*
 * Shows a paged news list on the screen reached through the /jump/newslist route. initView builds
 * the adapter over the view model's listData. initData links the refresh, empty and error layouts
 * to the view model's load status and paging calls. startObserve then redraws the list and turns
 * load-more on or off from each uiState update.
 */
package com.privalio.qingteng.ui.news

import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/newslist")
class NewsListActivity : BaseVMActivity<NewsListViewModel>() {

    /**
     * The view model is supplied by Koin through the viewModel delegate.
     */
    private val mViewModel: NewsListViewModel by viewModel()

    private var mAdapter: SugarAdapter? = null

    override fun initView() {
        setToolbarTitle(R.string.title_news_list)
        val layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager
        // The adapter is built over listData, and its rows redraw only when startObserve calls
        // notifyDataSetChanged after a successful load.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listData)
            .add(NewListHolder::class.java)
            .add(FootNoDataHolder::class.java)
            .build()
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
    }

    override fun initData() {
        mViewModel.apply {
            // Pull-to-refresh calls getList and pulling past the end calls getListMore, while
            // LoadLayoutManager decides from loadStatusLiveData, observed with this activity as
            // lifecycle owner, whether the empty, error or list view shows.
            LoadLayoutManager().setRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
                .setEmptyView(findViewById<LinearLayout>(R.id.empty_layout))
                .setErrorView(findViewById<LinearLayout>(R.id.error_layout))
                .setRecyclerView(findViewById<RecyclerView>(R.id.rv_list))
                .setLoadStatusLiveData(this@NewsListActivity, mViewModel.loadStatusLiveData)
                .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                    override fun onRefresh() {
                        getList()
                    }
                })
                .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                    override fun onLoadMore() {
                        getListMore()
                    }
                })
                .build()
        }
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer {
            // Comparing with true treats a null flag like a failure, so the list is not redrawn in
            // that case.
            if (it.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more stays enabled only when isLastPage is exactly false, so true or null turns
            // it off and stops further paging.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(it.isLastPage == false)
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_goods_list
    }
}
