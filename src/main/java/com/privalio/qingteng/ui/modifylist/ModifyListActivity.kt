/*
 * Shows a refreshable, paged list of ModifyBean entries and lets the user ask for a report by
 * email on one entry. initView builds the adapter over the view model's listData and opens a
 * ReportDialog from a row's button. initData hands pull-to-refresh and load-more to
 * LoadLayoutManager, which call getList and getListMore. startObserve must run for results to
 * appear: uiState redraws the list and toggles load-more, while uiDialogState drives the loading
 * dialog, toasts and closing the report dialog.
 */
package com.privalio.qingteng.ui.modifylist

import android.text.TextUtils
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.toast
import com.privalio.qingteng.model.ModifyBean
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.ReportDialog
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/reducelist")
class ModifyListActivity : BaseVMActivity<ModifyListViewModel>() {


    /**
     * The adapter is built from this view model's listData, and rows are redrawn only when uiState
     * reports list success.
     */
    private val mViewModel: ModifyListViewModel by viewModel()

    private var mAdapter: SugarAdapter? = null
    private var mLoadingDialog: LoadingDialog? = null
    // 弹窗
    var mReportDialog: ReportDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_check_list
    }

    override fun initView() {
        setToolbarTitle(R.string.title_modify_list)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list_order).layoutManager = layoutManager
        // The callback runs as each ModifyListHolder is created, giving every holder the same
        // delegate.
        mAdapter = SugarAdapter.Builder
            .with(mViewModel.listData)
            .add(ModifyListHolder::class.java, SugarHolder.OnCreatedCallback<ModifyListHolder> { holder ->
                holder.setDelegate(object : ModifyListHolder.Delegate {
                    override fun onBtnClick(bean: ModifyBean?) {
                        mReportDialog = ReportDialog(this@ModifyListActivity, object : ReportDialog.Delegate {
                            override fun onBtnClick(email: String) {
                                // A null bean or orderId sends an empty string as the order id.
                                mViewModel.getReport(email, bean?.orderId?:"")
                            }
                        })
                        mReportDialog?.show()
                    }
                })
            })
            .add(FootNoDataHolder::class.java)
            .build()
        findViewById<RecyclerView>(R.id.rv_list_order).adapter = mAdapter
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initData() {
        // The load status LiveData decides between the refresh, empty and error views.
        LoadLayoutManager()
            .setRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            .setEmptyView(findViewById<LinearLayout>(R.id.empty_layout))
            .setErrorView(findViewById<LinearLayout>(R.id.error_layout))
            .setRecyclerView(findViewById<RecyclerView>(R.id.rv_list_order))
            .setLoadStatusLiveData(this, mViewModel.getLoadStatusLiveData())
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
        mViewModel.uiState.observe(this, Observer { uiModel ->
            // 更新 UI
            if (uiModel.isListSuccess() == true) {
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more is enabled only when isLastPage returns false; a null result compares
            // unequal to false, so it also disables load-more.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
                    uiModel.isLastPage() == false)


        })
        mViewModel.uiDialogState.observe(this, Observer { uiModel ->
            // 更新 UI
            if (uiModel.isShowLoading() == true) {
                // Any value of isShowLoading other than true, null included, dismisses the loading
                // dialog.
                mLoadingDialog?.show(getString(R.string.loading_txt_send))
            } else {
                mLoadingDialog?.dismiss()
            }
            // A null or empty toastMsg shows no toast.
            if (!TextUtils.isEmpty(uiModel.toastMsg)) {
                toast(uiModel.toastMsg ?: "")
            }
            // Only a true isSuccess closes the report dialog, so the dialog stays open on failure.
            if(uiModel.isSuccess() == true){
                mReportDialog?.dismiss()
            }
        })

    }

}
