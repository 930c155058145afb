/*
 * Shows a pull-to-refresh list of ReportBean entries and lets a tapped entry open its jump target.
 * The adapter is built over ReportViewModel.listData, so the view model fills that list and then
 * signals through uiState, which triggers notifyDataSetChanged and decides whether load-more stays
 * enabled. LoadLayoutManager ties the refresh layout, empty and error views to loadStatusLiveData
 * and routes pull-down and pull-up gestures to getReportList and getReportListMore. A refresh is
 * started on every onResume, and loadingState drives a LoadingDialog plus an optional toast once
 * loading ends.
 */
package com.privalio.qingteng.ui.report

import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.privalio.qingteng.R
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.ReportBean
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.LoginBean
import com.privalio.qingteng.ui.base.BaseVMFragment
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.activity.MainActivity
import com.privalio.qingteng.util.ToastUtils
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder

import org.koin.androidx.viewmodel.ext.android.viewModel

class ReportFragment : BaseVMFragment<ReportViewModel>() {

    override fun getLayoutResId(): Int {
        return R.layout.report_fragment
    }

    /**
     * Resolved through Koin; the same instance feeds the adapter, the load layout and every
     * observer below.
     */
    private val mViewModel: ReportViewModel by viewModel()

    private var mAdapter: SugarAdapter? = null
    private var mLoadingDialog: LoadingDialog? = null

    override fun initView() {
        view!!.findViewById<TextView>(R.id.toolbar_title).setText(getStringK(R.string.title_tab_report))
        // ListView
        val listLayoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_list).layoutManager = listLayoutManager

        // The adapter is built over mViewModel.listData; changes to that list reach the screen
        // only after uiState reports isListSuccess and notifyDataSetChanged runs.
        mAdapter = SugarAdapter.Builder
            .with(mViewModel.listData)
            .add(ReportListHolder::class.java, object : SugarHolder.OnCreatedCallback<ReportListHolder> {
                override fun onCreated(holder: ReportListHolder) {
                    holder.setDelegate(object : ReportListHolder.Delegate {
                        override fun getReport(dataDetail: ReportBean?) {
                            // Entries with a null or empty jump string are ignored, so JumpManager
                            // is only called with a non-empty target.
                            if (!TextUtils.isEmpty(dataDetail?.jump)) {
                                JumpManager.jump(dataDetail?.jump ?: null)
                            }
                        }
                    })
                }
            })
            .add(FootNoDataHolder::class.java)
            .build()
        view!!.findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        UmLog.onEvent("report_page_list_show");
    }

    override fun initData() {
        // 刷新加载布局
        LoadLayoutManager()
            .setRefreshLayout(view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            .setEmptyView(view!!.findViewById<LinearLayout>(R.id.empty_layout))
            .setErrorView(view!!.findViewById<LinearLayout>(R.id.error_layout))
            .setRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_list))
            .setFirstAutoRefresh(false)  // 首次进入时手动刷新
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener{
                override fun onRefresh() {
                    // 下拉刷新
                    mViewModel.getReportList()
                }

            })
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener{
                override fun onLoadMore() {
                    // 上拉加载更多
                    mViewModel.getReportListMore()
                }

            })
            .build()

        // 错误布局的点击不做处理
        view!!.findViewById<LinearLayout>(R.id.error_layout).setOnClickListener { }
        view!!.findViewById<TextView>(R.id.tv_goto_first_tab).setOnClickListener {
            (activity as MainActivity).goToFirstTab()
        }
    }

    /**
     * autoRefresh runs on every return to the foreground, and together with
     * setFirstAutoRefresh(false) this is also what loads the list the first time.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    override fun startObserve() {
        // 监听登录退出
        AppService.loginService.logoutFinishLiveData.observe(this, Observer<LoginBean?> {
            // After logout the view model switches the page to its no-data state.
            mViewModel.showNodataUI();
        })
        // 监听页面状态
        mViewModel.uiState.observe(this, Observer<ReportViewModel.UiModel> { uiState ->
            if (uiState.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged();
            }
            // Load-more is enabled only when isLastPage is exactly false; a null value, as well as
            // true, turns it off.
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(uiState.isLastPage == false)
        })
        // 接口请求时的菊花等待弹框
        mViewModel.loadingState.observe(this, Observer<ReportViewModel.LoadingModel> { loadingState ->
            if (loadingState.showLoading) {
                showLoadingDialog(loadingState.loadingMsg)
            } else {
                dismissLoadingDialog()
                // 有返回消息
                if (!TextUtils.isEmpty(loadingState.loadingMsg)) {
                    ToastUtils.toast(loadingState.loadingMsg)
                }
            }
        })
    }

    private fun showLoadingDialog(msg: String?) {
        // The dialog is created on first use and reused afterwards.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(context!!)
        }
        // Dismissing first lets a new message be shown even when the dialog is already open.
        mLoadingDialog?.dismiss();
        mLoadingDialog?.show(msg)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }
}
