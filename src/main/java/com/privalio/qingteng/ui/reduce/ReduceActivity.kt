/*
 * Shows a five-row detail list for a ReduceBean and leads the user to payment. The bean arrives
 * either as a parcelable extra, which is handed to the view model, or is requested from the view
 * model by order id. The list is filled only when the view model's dataBeanLiveData emits; that
 * emission also disables pull-to-refresh and reveals the pay button and tip layout. A RESULT_OK
 * with request code 1000 returning here is passed on to this page's caller, and the page then
 * finishes.
 */
package com.privalio.qingteng.ui.reduce

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ReduceListBean
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.ui.pay.PayActivity
import com.privalio.qingteng.view.NormalDialog
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import kotlinx.android.synthetic.main.activity_reduce.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 降重详情页
 */
@Route(path = "/jump/smart")
class ReduceActivity : BaseVMActivity<ReduceViewModel>() {

    companion object {

        /**
         * The extra key must match the one initData reads. The caller learns of success through
         * request code 1000, once this page sets RESULT_OK and finishes.
         */
        fun startPageForResult(context: Activity, reduceBean: ReduceBean) {
            val intent = Intent(context, ReduceActivity::class.java)
            intent.putExtra("EXTRA_REDUCE_BEAN", reduceBean)
            context.startActivityForResult(intent, 1000)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_reduce

    private val mViewModel: ReduceViewModel by viewModel()
    private lateinit var mAdapter: SugarAdapter
    /**
     * Filled in place by the dataBeanLiveData observer, which then calls notifyDataSetChanged.
     */
    internal val listData = mutableListOf<ReduceListBean>()

    override fun initView() {
        setToolbarTitle(R.string.title_reduce)
        val layoutManager = LinearLayoutManager(this)
        rv_list_order.layoutManager = layoutManager
        mAdapter = SugarAdapter.Builder
            .with(listData)
            .add(ReduceListHolder::class.java)
            .build()
        rv_list_order.adapter = mAdapter

        tv_tip_title.text = getString(R.string.tip_reduce_title)
        tv_tip_desc.text = getString(R.string.tip_reduce_desc)

        UmLog.onEvent("reduce_page_show")
    }

    override fun initData() {
        // 初始化加载布局
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .build()

        // 传递进来的要么是reduceBean要么是orderId
        val reduceBean: ReduceBean? = intent.getParcelableExtra("EXTRA_REDUCE_BEAN")
        // With no bean, the id comes from the "orderId" extra. A missing extra becomes an empty
        // string and is still passed to getData.
        if (reduceBean == null) {
            val orderNo = intent.getStringExtra("orderId") ?: ""
            mViewModel.getData(orderNo)
        } else {
            mViewModel.setReduceBean(reduceBean)
        }
    }

    override fun startObserve() {
        // Each emission replaces listData with its five rows.
        mViewModel.dataBeanLiveData.observe(this, Observer<ReduceBean> { reduceBean ->
            listData.clear()
            listData.add(ReduceListBean("报告", reduceBean.paperId))
            listData.add(ReduceListBean("题目", reduceBean.title))
            listData.add(ReduceListBean("作者", reduceBean.author))
            listData.add(ReduceListBean("字数", reduceBean.wordCount))
            // The true flag makes ReduceListHolder draw the price in color_FF3C08 instead of
            // color_333333.
            listData.add(ReduceListBean("价格", reduceBean.price, true))
            mAdapter.notifyDataSetChanged()
            // 底部跳转支付
            refresh_layout.setEnableRefresh(false)
            tv_start_reduce.changeVisible(true)
            // Every emission sets a new listener that replaces the previous one. If orderInfo is
            // null, a click does nothing and no event is logged.
            tv_start_reduce.setOnClickListener {
                if (reduceBean.orderInfo != null) {
                    PayActivity.startPageForResult(this, reduceBean.orderInfo, PayActivity.FROM_REDUCE)
                    UmLog.onEvent("reduce_page_confirm_click")
                }
            }
            layout_reduce_tip.visibility = View.VISIBLE
        })
    }

    /**
     * Back does not leave directly. Only the negative button calls super.onBackPressed, and the
     * positive button's handler is empty, so that choice keeps the page open.
     */
    override fun onBackPressed() {
        NormalDialog.Builder(this)
            .setTitle(R.string.friendly_tip)
            .setMessage(R.string.view_order_in_settings)
            .setNegativeButton(R.string.quit_now) { dialog, _ ->
                super.onBackPressed()
            }
            .setPositiveButton(R.string.go_on_reduce) { dialog, _ -> }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a canceled result or any other request code leaves this page
        // open.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
