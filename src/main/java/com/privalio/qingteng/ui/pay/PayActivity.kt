/*
 * Runs a payment screen that fills goods and price views from a SubmitPaperBean passed in the
 * intent, lets the user pick WeChat or Alipay, and asks PayViewModel for an order for that
 * channel. The order arrives in payLiveData and goes either to the WeChat API from ITencentService
 * or to an Alipay PayTask run on a worker thread. Success returns by one of two paths: the Alipay
 * result map is posted to mHandler, or a broadcast with action PAY_ACTION and PAY_CODE 0 reaches
 * PayBroadcastReceiver. Both paths open PaySuccessActivity under Constant.PAY_CODE, and
 * onActivityResult then finishes this screen with RESULT_OK. The receiver is registered in
 * initData and unregistered in onDestroy.
 */
package com.privalio.qingteng.ui.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.PayTask
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.Constant
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.common.getColorK
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.ext.toast
import com.privalio.qingteng.model.OrderBean
import com.privalio.qingteng.model.OrderPayInfo
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.service.tencent.ITencentService
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.view.LoadingDialog
import com.privalio.qingteng.view.NormalDialog

import com.tencent.mm.opensdk.modelpay.PayReq

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 支付页面，接入微信，支付宝支付
 */
class PayActivity : BaseVMActivity<PayViewModel>() {

    override fun getLayoutResId() = R.layout.activity_pay

    private val mViewModel: PayViewModel by viewModel()

    private lateinit var mSubmitBean: SubmitPaperBean //传过来的数据

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Null until payLiveData delivers an order; it is then handed to PaySuccessActivity on the
     * Alipay path.
     */
    internal var mOrderBean: OrderBean? = null

    /**
     * One of FROM_CHECK, FROM_REDUCE or FROM_CHARGE. It selects which views initData fills, the
     * "from" analytics value and how back is handled.
     */
    private var mFrom: Int = 0

    /**
     * Analytics source sent with every tracked event. It is replaced by goodsInfo.source when
     * present.
     */
    private var mSource: String = "pay_unknown"

    override fun initView() {
        setToolbarTitle(R.string.title_activity_pay)
        // WeChat starts selected, and the two row listeners keep exactly one row selected. The pay
        // click reads only the WeChat row, so anything not WeChat counts as Alipay.
        findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = true
        findViewById<RelativeLayout>(R.id.rl_weixin_pay).setOnClickListener {
            //切换微信
            findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).isSelected = false
            findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = true
        }
        findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).isSelected = false
        findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).setOnClickListener {
            //切换支付宝
            findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).isSelected = true
            findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = false
        }
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            //点击支付
            val (type, channel) = if (findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected) {
                "wechat" to "1"
            } else {
                "alipay" to "2"
            }
            // The order comes back asynchronously through payLiveData. Channel "1" or "2" is the
            // same value the observer in startObserve switches on.
            mViewModel.getOrderId(channel, mSubmitBean.orderId)
            track("pay_page_submiit_click", type)
        }
    }

    /**
     * Created while the activity is being constructed, so it handles messages on that thread's
     * looper. This is how the Alipay worker thread gets its result back to the UI.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    payResult.result
                    // Only status "9000" continues; any other Alipay status is dropped without a
                    // message. On success it reposts to this same handler after 500 ms to open the
                    // success page.
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        //支付成功
                        sendEmptyMessageDelayed(JUMP_PAY_SUCCESS_ACTIVITY, 500)
                    }
                }
                JUMP_PAY_SUCCESS_ACTIVITY -> {
                    // Uses request code Constant.PAY_CODE so that onActivityResult closes this
                    // screen when the success page returns.
                    PaySuccessActivity.startPageForResult(
                        this@PayActivity,
                        Constant.PAY_CODE,
                        mSubmitBean,
                        mOrderBean,
                        mFrom,
                        true
                    )
                }
            }
        }
    }

    private var mPayBroadcastReceiver: PayBroadcastReceiver? = null

    /**
     * A nested class with no access to the activity's fields, so it keeps its own copies. initData
     * sets the bean and origin, and the payLiveData observer sets the order.
     */
    class PayBroadcastReceiver(private val activity: Activity) : BroadcastReceiver() {

        var mSubmitPaperBean: SubmitPaperBean? = null

        var mOrderBean: OrderBean? = null

        var mFrom: Int? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra reads as -5, so only an explicit PAY_CODE of 0 opens the success
            // page.
            val code = intent?.getIntExtra(PAY_CODE, -5)
            if(code == null || code != 0){
                return
            }
            // mFrom falls back to FROM_CHECK. mOrderBean may still be null if the broadcast comes
            // before any order.
            PaySuccessActivity.startPageForResult(
                activity,
                Constant.PAY_CODE,
                mSubmitPaperBean,
                mOrderBean,
                mFrom ?: FROM_CHECK,
                true
            )

        }

    }

    override fun onDestroy() {
        // Pairs with the registration at the end of initData.
        unregisterReceiver(mPayBroadcastReceiver)
        super.onDestroy()
    }

    private fun track(event: String, type: String) {
        val args = mutableMapOf<String, String>()
        args["type"] = type
        args["source"] = mSource
        UmLog.onEvent(event, args)
    }

    override fun initData() {
        // Defaults to FROM_CHECK when the caller passed no origin.
        mFrom = intent.getIntExtra("INTENT_PAY_FROM", FROM_CHECK)
        mSubmitBean = intent.getParcelableExtra("INTENT_PAY_KEY")!!
        //商品标题
        mSubmitBean.goodsInfo?.run {
            // For example, goodsName "Essay" and priceDesc "3/k" give "Essay (3/k)".
            findViewById<TextView>(R.id.tv_goods_title).text = "$goodsName ($priceDesc)"
            mSource = source ?: "pay_unknown"
        }
        //标题
        findViewById<TextView>(R.id.tv_paper_name).text = mSubmitBean.title
        val args = mutableMapOf<String, String>()
        when (mFrom) {
            FROM_CHARGE -> {
                // Charge orders hide the ll_pay_info block and skip the picture, unit price and
                // word count, but still fill the deduction and price fields.
                findViewById<LinearLayout>(R.id.ll_pay_info).changeVisible(false)
                mSubmitBean.orderPayInfo?.run {
                    showPayInfo(this)
                }
                args["from"] = "charge"
            }
            FROM_CHECK, FROM_REDUCE -> {
                //商品信息
                mSubmitBean.goodsInfo?.run {
                    findViewById<SimpleDraweeView>(R.id.sdv_channel).setImageURI(pic)
                    // The colour starts at character 3, so the highlight depends on the length of
                    // the resource string's prefix.
                    findViewById<TextView>(R.id.tv_unit_price).text = highlightText(
                        getString(R.string.unit_price, "${priceDesc}"), 3
                    )
                }
                //字数
                findViewById<TextView>(R.id.tv_word_count).text = highlightText(
                    getString(
                        R.string.word_count, mSubmitBean.wordCount
                    ), 3
                )
                //支付信息
                mSubmitBean.orderPayInfo?.run {
                    showPayInfo(this)
                }
                args["from"] = if (mFrom == FROM_CHECK) {
                    "check"
                } else {
                    "reduce"
                }

            }
            else -> {
                args["from"] = "unknown"
            }
        }
        args["source"] = mSource
        UmLog.onEvent("pay_page_show", args)
        // Seeded with origin and bean here. The order is added later by the payLiveData observer.
        mPayBroadcastReceiver = PayBroadcastReceiver(this)
        mPayBroadcastReceiver?.apply {
            mFrom = this@PayActivity.mFrom
            mSubmitPaperBean = mSubmitBean
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(PAY_ACTION)
        mPayBroadcastReceiver?.let {
            // RECEIVER_NOT_EXPORTED means only broadcasts sent from within this app reach the
            // receiver.
            ContextCompat.registerReceiver(
                this,
                it,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }


    /**
     * 扣费参数
     */
    private fun showPayInfo(payInfo: OrderPayInfo) {
        //扣费参数
        if (payInfo.beanCount > 0) {
            // The deduction line shows only for a positive bean count; zero or less hides it.
            findViewById<TextView>(R.id.tv_deduct_bean).apply {
                visibility = View.VISIBLE
                text = getString(R.string.deduct_bean, payInfo.beanCount)
            }
        } else {
            findViewById<TextView>(R.id.tv_deduct_bean).apply {
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_total_price).text = highlightText(
            getString(
                R.string.total_price, "${payInfo.originPrice?.amountYuan}"
            ), 3
        )
        findViewById<TextView>(R.id.tv_real_price).text = getString(
            R.string.real_price, "${payInfo.realPrice?.amountYuan}"
        )
    }

    /**
     * 更改字体颜色
     */
    private fun highlightText(text: String, mid: Int): SpannableString {
        // Colours from index mid to the end. For a 10-character text and mid 3, characters 3
        // through 9 are coloured. setSpan throws if mid exceeds the text length.
        val spannableString = SpannableString(text)
        val colorSpan = ForegroundColorSpan(getColorK(R.color.color_0BC187))
        spannableString.setSpan(
            colorSpan, mid, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    override fun onBackPressed() {
        val args = mutableMapOf<String, String>()
        // Builds the "from" label only for the dialog's click events; the direct-exit path logs
        // nothing.
        when (mFrom) {
            FROM_CHECK -> {
                args["from"] = "check"
            }
            FROM_REDUCE -> {
                args["from"] = "reduce"
            }
            FROM_CHARGE -> {
                args["from"] = "charge"

            }
            else -> {
                args["from"] = "unknown"

            }
        }
        // Only check and reduce flows ask for confirmation before leaving. Charge and unknown
        // origins close immediately.
        if (mFrom != FROM_CHECK && mFrom != FROM_REDUCE) {
            super.onBackPressed()
        } else {
            // The positive button only dismisses and keeps the user on the page. The negative
            // button logs "cancel" and finishes the activity.
            NormalDialog.Builder(this@PayActivity)
                .setTitle(R.string.pay_quite_dialog_title)
                .setMessage(R.string.pay_quite_dialog_message)
                .setPositiveButton(
                    R.string.pay_quite_dialog_ok,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        args["type"] = "ok"
                        UmLog.onEvent("page_pay_close_alert_click", args)
                    })
                .setNegativeButton(
                    R.string.pay_quite_dialog_cancel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        args["type"] = "cancel"
                        UmLog.onEvent("page_pay_close_alert_click", args)
                        dialog.dismiss()
                        this@PayActivity.finish()
                    })
                .show()
        }
    }

    override fun startObserve() {
        // showLoading toggles the loading dialog, and any non-empty showMsg is shown as a toast.
        mViewModel.uiState.observe(this, Observer { uiModel ->
            if (uiModel.showLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
            if (!TextUtils.isEmpty(uiModel.showMsg)) {
                toast(uiModel.showMsg ?: "")
            }
        })

        mViewModel.payLiveData.observe(this, Observer {
            mOrderBean = it
            // Stored in both places so each success path has the current order.
            mPayBroadcastReceiver?.mOrderBean = it
            when {
                "1" == it.channel -> {
                    //微信支付
                    val req = PayReq()
                    req.appId = it.appid
                    req.partnerId = it.parterId
                    req.prepayId = it.prePayId
                    req.packageValue = it.wxPackage
                    req.nonceStr = it.nonceStr
                    req.timeStamp = it.timeStamp
                    req.sign = it.paySign
                    ARouter.getInstance().navigation(ITencentService::class.java)
                        ?.getWxApi()?.sendReq(req)
                }
                "2" == it.channel -> {
                    // payV2 blocks until Alipay finishes, so it runs on a new thread, and its
                    // result map is posted to mHandler as SDK_PAY_FLAG.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@PayActivity)
                        val result = alipay.payV2(it.payInfoStr, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                    Thread(payRunnable).start()
                }
            }
        })
    }

    private fun showLoadingDialog() {
        // Each call creates a new dialog and replaces the reference, so dismissLoadingDialog
        // reaches only the latest one.
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.loading)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result under PAY_CODE, whatever its resultCode, makes this screen report RESULT_OK
        // and close.
        if (requestCode == Constant.PAY_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {

        /**
         * This must differ from SDK_PAY_FLAG because both are what values on the same handler.
         */
        private const val JUMP_PAY_SUCCESS_ACTIVITY = 2

        /**
         * Origin codes that callers pass through startPageForResult and initData reads as
         * INTENT_PAY_FROM.
         */
        const val FROM_CHECK = 1

        const val FROM_REDUCE = 2

        const val FROM_CHARGE = 3

        private const val SDK_PAY_FLAG = 1

        /**
         * Writes the two extras initData reads and starts under Constant.PAY_CODE, so the caller's
         * onActivityResult sees this screen's result.
         */
        fun startPageForResult(
            context: Activity,
            bean: SubmitPaperBean,
            from: Int
        ) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("INTENT_PAY_KEY", bean)
            intent.putExtra("INTENT_PAY_FROM", from)
            context.startActivityForResult(intent, Constant.PAY_CODE)
        }

        /**
         * Same as the Activity overload, but the result is delivered to the fragment.
         */
        fun startPageForResult(
            fragment: Fragment,
            bean: SubmitPaperBean,
            from: Int
        ) {
            val intent = Intent(fragment.context, PayActivity::class.java)
            intent.putExtra("INTENT_PAY_KEY", bean)
            intent.putExtra("INTENT_PAY_FROM", from)
            fragment.startActivityForResult(intent, Constant.PAY_CODE)
        }

        /**
         * Action filtered by PayBroadcastReceiver. PAY_CODE below is the int extra key, and only 0
         * counts as success.
         */
        const val PAY_ACTION = "PAY_ACTION"

        const val PAY_CODE = "PAY_CODE"

    }
}
