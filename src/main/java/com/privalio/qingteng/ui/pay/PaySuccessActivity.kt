/*
 * Shows the pay-success screen, opened through its ARouter path and filled from intent extras. The
 * two start methods store the submitted order, the from code and the cash flag; only
 * startPageForResult also stores an order bean and waits for a result. initData asks the view
 * model for the order's payment result, then sets the pay way, amount and tip texts and logs two
 * analytics events. startObserve reacts to the view model's UI state by showing or hiding a
 * loading dialog and toasting any message.
 */
package com.privalio.qingteng.ui.pay

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.ext.toast
import com.privalio.qingteng.model.OrderBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.view.LoadingDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/paysuccess")
class PaySuccessActivity : BaseVMActivity<PayViewModel>() {
    /**
     * Each showLoadingDialog call replaces this field with a new dialog, and dismissLoadingDialog
     * dismisses only the one held here.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private val mViewModel by viewModel<PayViewModel>()

    companion object {
        const val TAG = "PaySuccessActivity"

        fun startPage(
            submitPaperBean: SubmitPaperBean?,
            from: Int,
            isCashPaid: Boolean,
        ) {
            // No order bean is passed here, so initData asks about the submitted order by its id.
            ARouter.getInstance().build("/jump/paysuccess")
                .withParcelable("INTENT_SUBMIT_KEY", submitPaperBean)
                .withInt("INTENT_PAY_FROM", from)
                .withBoolean("INTENT_CASH_PAID_KEY", isCashPaid)
                .navigation()
        }

        // The order bean is stored under INTENT_PAY_KEY so initData can read its channel and pay
        // order id, and the finish button's RESULT_OK reaches the caller under requestCode.
        fun startPageForResult(
            activity: Activity,
            requestCode: Int,
            submitPaperBean: SubmitPaperBean?,
            orderBean: OrderBean?,
            from: Int,
            isCashPaid: Boolean
        ) {
            ARouter.getInstance().build("/jump/paysuccess")
                .withParcelable("INTENT_PAY_KEY", orderBean)
                .withParcelable("INTENT_SUBMIT_KEY", submitPaperBean)
                .withInt("INTENT_PAY_FROM", from)
                .withBoolean("INTENT_CASH_PAID_KEY", isCashPaid)
                .navigation(activity, requestCode)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_pay_success

    override fun initView() {
        setToolbarTitle(R.string.title_pay_success)
        // Tapping finish returns RESULT_OK, so a caller that used startPageForResult can react to
        // the finished payment.
        findViewById<TextView>(R.id.tv_pay_finish).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun initData() {
        // This is null when the screen was opened through startPage, which passes no order bean.
        val orderBean = intent.getParcelableExtra<OrderBean>("INTENT_PAY_KEY")
        // Runs even without an order bean (paid with beans); it then asks by the submitted order's id.
        mViewModel.getOrderResult(
            orderBean?.channel ?: "",
            orderBean?.payOrderid ?: intent.getParcelableExtra<SubmitPaperBean>("INTENT_SUBMIT_KEY")?.orderId ?: ""
        )

        val isCashPaid = intent.getBooleanExtra("INTENT_CASH_PAID_KEY", false)
        val submitPaperBean = intent.getParcelableExtra<SubmitPaperBean>("INTENT_SUBMIT_KEY")

        // The defaults describe a bean payment, so the price stays 未知 until order pay info
        // supplies a value.
        var payWayText = "青豆"
        var price = "未知"
        var paySource = "bean"

        // For a cash payment, channel "1" becomes WeChat with type wechat, and any other channel
        // becomes Alipay with type alipay. Both show the real price in yuan. Without an order
        // bean, the way and the type become unknown and the price stays 未知.
        if (isCashPaid) {
            if (orderBean == null) Log.e(TAG, "OrderBean is null")

            orderBean?.let { bean ->
                payWayText = if (bean.channel == "1") "微信支付" else "支付宝支付"
                price = submitPaperBean?.orderPayInfo?.realPrice?.amountYuan ?: "未知"
                paySource = if (bean.channel == "1") "wechat" else "alipay"
            } ?: run {
                payWayText = "未知"
                paySource = "unknown"
            }
        } else {
            // For a bean payment, the amount shown is the bean count, so a count of 30 shows
            // 支付金额：30.
            submitPaperBean?.orderPayInfo?.let { orderPayInfo ->
                price = "${orderPayInfo.beanCount}"
            }
        }

        findViewById<TextView>(R.id.tv_pay_way).text = "支付方式：$payWayText"
        findViewById<TextView>(R.id.tv_pay_money).text = "支付金额：$price"

        // The analytics source falls back to pay_success when the goods info or its source is
        // missing.
        val sourceValue = submitPaperBean?.goodsInfo?.source ?: "pay_success"
        // A missing extra defaults to FROM_CHECK, which shows the normal success tip. Only
        // FROM_CHARGE shows the charge text.
        val from = intent.getIntExtra("INTENT_PAY_FROM", PayActivity.FROM_CHECK)

        if (from == PayActivity.FROM_CHARGE) {
            findViewById<TextView>(R.id.tv_tips).text = this.getString(R.string.charge_success)
        } else {
            findViewById<TextView>(R.id.tv_tips).text = this.getString(R.string.success_tip_desc)
        }
        eventShow(
            paySource,
            sourceValue,
            from.toString()
        )

    }

    /**
     * Sends one map of type, source and from under two event names. For example, a cash payment on
     * channel "1" without goods info logs type wechat and source pay_success under both events.
     */
    private fun eventShow(
        type: String,
        source: String,
        from: String
    ) {
        UmLog.apply {
            this.onEvent(
                "pay_success",
                mutableMapOf<String, String>().apply {
                    this.put("type", type)
                    this.put("source", source)
                    this.put("from", from)
                }
            )
            this.onEvent(
                "pay_finish_page_show",
                mutableMapOf<String, String>().apply {
                    this.put("type", type)
                    this.put("source", source)
                    this.put("from", from)
                }
            )
        }
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer { uiState ->
            if (uiState.showLoading) showLoadingDialog() else dismissLoadingDialog()
            when {
                // A null or empty showMsg shows nothing. Any other text is toasted on each state
                // the observer receives.
                !TextUtils.isEmpty(uiState.showMsg) -> {
                    toast(uiState.showMsg ?: "")
                }

                else -> {}
            }
        })
    }

    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this).also { it.show(R.string.loading) }
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }


}
