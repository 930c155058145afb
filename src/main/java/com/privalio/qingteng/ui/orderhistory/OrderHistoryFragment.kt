/*
 * Shows a paged list of the user's orders and lets each row start a payment or a cancellation; the
 * view model does the requests and the fragment reacts to its LiveData. initView builds the
 * adapter over the view model's listData, initData wires refresh, load-more, empty and error views
 * to loadStatusLiveData, and startObserve handles list, loading, cancel and payment results. A pay
 * tap goes through refreshOrder and returns as submitPaperBean, which opens either the success
 * page or PayActivity. After a cancel, an already-paid order, or an OK return from payment, the
 * list is reloaded with getOrderHistory.
 */
package com.privalio.qingteng.ui.orderhistory

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.model.OrderHistoryBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.ui.base.BaseVMFragment
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.ui.pay.PayActivity
import com.privalio.qingteng.ui.pay.PaySuccessActivity
import com.privalio.qingteng.util.ToastUtils
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.NormalDialog
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import kotlinx.android.synthetic.main.fragment_order_pay_list.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class OrderHistoryFragment : BaseVMFragment<OrderHistoryViewModel>() {

    /**
     * Resolved through Koin on first access, so the same instance backs the adapter, the load
     * manager and every observer.
     */
    private val mViewModel: OrderHistoryViewModel by lazy {
        getViewModel<OrderHistoryViewModel>()
    }

    private var mAdapter: SugarAdapter? = null

    private var mLoadingDialog: LoadingDialog? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_order_pay_list
    }

    override fun initView() {
        val layoutManager =
            LinearLayoutManager(activity)
        view!!.rv_list_order.apply {
            setLayoutManager(layoutManager)
            // The adapter holds the view model's own listData, so the view model fills the list
            // and the fragment only calls notifyDataSetChanged when uiState reports success.
            mAdapter = SugarAdapter.Builder.with(mViewModel.listData)
                .add(
                    OrderHistoryHolder::class.java
                ) { item ->
                    item.setDelegate(object : OrderHistoryHolder.Delegate {
                        override fun onPay(data: OrderHistoryBean) {
                            goToPay(data)
                        }

                        override fun onCancel(data: OrderHistoryBean) {
                            // The dialog is not cancelable, so the user must pick a button, and
                            // only the positive one reaches cancelToPay.
                            NormalDialog.Builder(this@OrderHistoryFragment.context!!)
                                .setCancelable(false)
                                .setTitle("提示信息")
                                .setMessage("您真的要取消这笔订单吗")
                                .setNegativeButton(
                                    "点错了",
                                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                                .setPositiveButton(
                                    "立刻取消",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                        cancelToPay(data)
                                    }).show()
                        }

                    })

                }
                .add(FootNoDataHolder::class.java)
                .build()
            adapter = mAdapter
        }
        UmLog.onEvent("order_list_page_show")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for PAY_CODE refreshes the list; a payment left without RESULT_OK
        // leaves the shown list as it is.
        if (requestCode == Constant.PAY_CODE && resultCode == Activity.RESULT_OK) {
            mViewModel.getOrderHistory()
        }
    }

    override fun initData() {
        // Hands the refresh layout, empty view, error view and list to LoadLayoutManager together
        // with the view model's load status, so those views follow loadStatusLiveData while
        // refresh and load-more call back into the view model.
        LoadLayoutManager()
            .setRefreshLayout(view!!.refresh_layout)
            .setEmptyView(view!!.empty_layout)
            .setErrorView(view!!.error_layout)
            .setRecyclerView(view!!.rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getOrderHistory()
                }

            })
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getOrderHistoryMore()
                }

            })
            .build()
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, object : Observer<OrderHistoryViewModel.UiModel> {
            override fun onChanged(uiModel: OrderHistoryViewModel.UiModel) {
                // isListSuccess is a nullable Boolean, so both null and false skip the redraw.
                if (uiModel.isListSuccess == true) {
                    mAdapter?.notifyDataSetChanged()
                }


                // Load-more stays on only when isLastPage is exactly false; true or null both turn
                // it off.
                view!!.refresh_layout.setEnableLoadMore(uiModel.isLastPage == false)
            }

        })
        mViewModel.loadingState.observe(this, object : Observer<OrderHistoryViewModel.LoadingModel> {
            override fun onChanged(loadingModel: OrderHistoryViewModel.LoadingModel) {
                if (loadingModel.showLoading) {
                    showLoadingDialog(loadingModel.loadingMsg)
                } else {
                    dismissLoadingDialog()
                    // The same loadingMsg serves as progress text while loading and, once loading
                    // ends, as a toast message when it is not empty.
                    if (!TextUtils.isEmpty(loadingModel.loadingMsg)){
                        ToastUtils.toast(loadingModel.loadingMsg)
                    }
                }
            }

        })

        mViewModel.cancelOrderBean.observe(this, object : Observer<Boolean> {
            override fun onChanged(orderHistory: Boolean?) {
                // The emitted value is ignored, so any emission, true, false or null, reloads the
                // list.
                mViewModel.getOrderHistory()
            }

        })
        mViewModel.submitPaperBean
            .observe(this, object : Observer<SubmitPaperBean> {
                override fun onChanged(bean: SubmitPaperBean) {
                    val source = bean.goodsInfo?.source
                    // A goods type of 0 gives FROM_CHECK; any other type, or a missing goodsInfo
                    // (the comparison is then null against 0L), gives FROM_REDUCE.
                    val fromType = if ((bean.goodsInfo?.type == 0L)) {
                        PayActivity.FROM_CHECK
                    } else {
                        PayActivity.FROM_REDUCE
                    }
                    // pay == true means no payment is needed, so the success page opens and the
                    // list reloads at once; false or null opens PayActivity, whose result comes
                    // back through onActivityResult.
                    if (bean.pay == true) {
                        PaySuccessActivity
                            .startPage(
                                bean,
                                fromType, false
                            )
                        mViewModel.getOrderHistory()
                    } else {
                        PayActivity.startPageForResult(
                            this@OrderHistoryFragment,
                            bean,
                            fromType
                        )
                    }


                }

            })
    }

    /**
     * One dialog is created lazily and reused; dismissing before show lets a new message replace
     * the current one instead of stacking.
     */
    private fun showLoadingDialog(msg: String?) {
        if (mLoadingDialog == null) {
            mLoadingDialog =
                LoadingDialog(context!!)
        }
        mLoadingDialog?.dismiss()
        mLoadingDialog?.show(msg)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    fun cancelToPay(orderHistoryBean: OrderHistoryBean) {
        mViewModel.cancelToPay(orderHistoryBean)
    }

    /**
     * Does not open payment itself; refreshOrder's answer arrives through submitPaperBean, which
     * decides between the success page and PayActivity.
     */
    fun goToPay(orderHistoryBean: OrderHistoryBean) {
        mViewModel.refreshOrder(orderHistoryBean)
    }

}
