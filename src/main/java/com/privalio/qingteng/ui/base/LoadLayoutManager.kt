package com.privalio.qingteng.ui.base

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.privalio.qingteng.LoadStatus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Ties a list screen's pull-to-refresh layout, list, empty view and error view to its view
 * model's LoadStatus. Built with the setters and build(); build() starts the first load by
 * auto-refreshing unless setFirstAutoRefresh(false) was given. Tapping the error view loads
 * again. Load-more starts switched off; screens switch it on while more pages exist.
 */
class LoadLayoutManager {

    interface OnRefreshListener {
        fun onRefresh()
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mEmptyView: View? = null
    private var mErrorView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mOwner: LifecycleOwner? = null
    private var mLoadStatusLiveData: LiveData<LoadStatus>? = null
    private var mOnRefreshListener: OnRefreshListener? = null
    private var mOnLoadMoreListener: OnLoadMoreListener? = null
    private var mFirstAutoRefresh = true

    fun setRefreshLayout(refreshLayout: SmartRefreshLayout): LoadLayoutManager {
        mRefreshLayout = refreshLayout
        return this
    }

    fun setEmptyView(emptyView: View): LoadLayoutManager {
        mEmptyView = emptyView
        return this
    }

    fun setErrorView(errorView: View): LoadLayoutManager {
        mErrorView = errorView
        return this
    }

    fun setRecyclerView(recyclerView: RecyclerView): LoadLayoutManager {
        mRecyclerView = recyclerView
        return this
    }

    fun setLoadStatusLiveData(owner: LifecycleOwner, liveData: LiveData<LoadStatus>): LoadLayoutManager {
        mOwner = owner
        mLoadStatusLiveData = liveData
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener): LoadLayoutManager {
        mOnRefreshListener = listener
        return this
    }

    fun setOnLoadListener(listener: OnLoadMoreListener): LoadLayoutManager {
        mOnLoadMoreListener = listener
        return this
    }

    fun setFirstAutoRefresh(autoRefresh: Boolean): LoadLayoutManager {
        mFirstAutoRefresh = autoRefresh
        return this
    }

    fun build(): LoadLayoutManager {
        mRefreshLayout?.let { layout ->
            layout.setEnableRefresh(true)
            layout.setEnableLoadMore(false)
            layout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { refreshLayout: RefreshLayout ->
                val listener = mOnRefreshListener
                if (listener != null) {
                    listener.onRefresh()
                } else {
                    refreshLayout.finishRefresh()
                }
            })
            layout.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { refreshLayout: RefreshLayout ->
                val listener = mOnLoadMoreListener
                if (listener != null) {
                    listener.onLoadMore()
                } else {
                    refreshLayout.finishLoadMore()
                }
            })
        }
        mErrorView?.setOnClickListener { refresh() }
        val owner = mOwner
        val liveData = mLoadStatusLiveData
        if (owner != null && liveData != null) {
            liveData.observe(owner, Observer<LoadStatus> { status -> showStatus(status) })
        }
        if (mFirstAutoRefresh) {
            refresh()
        }
        return this
    }

    /**
     * Loads the first page again, through the refresh layout's animation when there is one.
     */
    private fun refresh() {
        val layout = mRefreshLayout
        if (layout != null) {
            layout.autoRefresh()
        } else {
            mOnRefreshListener?.onRefresh()
        }
    }

    private fun showStatus(status: LoadStatus?) {
        when (status) {
            LoadStatus.REFRESH, LoadStatus.LOAD_MORE -> {
                mEmptyView?.visibility = View.GONE
                mErrorView?.visibility = View.GONE
            }
            LoadStatus.COMPLETE -> {
                finishLoading()
                mEmptyView?.visibility = View.GONE
                mErrorView?.visibility = View.GONE
                mRecyclerView?.visibility = View.VISIBLE
            }
            LoadStatus.EMPTY -> {
                finishLoading()
                mErrorView?.visibility = View.GONE
                mEmptyView?.visibility = View.VISIBLE
                mRecyclerView?.visibility = View.GONE
            }
            LoadStatus.ERROR -> {
                finishLoading()
                mEmptyView?.visibility = View.GONE
                mErrorView?.visibility = View.VISIBLE
                mRecyclerView?.visibility = View.GONE
            }
            LoadStatus.ERROR_MORE -> {
                mRefreshLayout?.finishLoadMore()
            }
            null -> {
            }
        }
    }

    private fun finishLoading() {
        mRefreshLayout?.finishRefresh()
        mRefreshLayout?.finishLoadMore()
    }
}
