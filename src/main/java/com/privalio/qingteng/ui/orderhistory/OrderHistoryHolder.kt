/*
 * Fills one order history list row from an OrderHistoryBean and passes pay and cancel taps to a
 * Delegate. Child views are looked up once, when the holder is built. onBindData then sets their
 * text, colours and visibility for each bound item. The click listeners read mData when tapped,
 * not when attached. A tap before setDelegate is called does nothing. The companion MAPPER
 * supplies the row layout for this holder.
 */
package com.privalio.qingteng.ui.orderhistory

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.model.OrderHistoryBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class OrderHistoryHolder constructor(view: View) : SugarHolder<OrderHistoryBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = OrderHistoryHolderMapper
    }

    private val mTitle: TextView? = view.findViewById(R.id.tv_order_title)
    private val mType: TextView? = view.findViewById(R.id.tv_order_type)
    private val mId: TextView? = view.findViewById(R.id.tv_order_id)
    private val mTime: TextView? = view.findViewById(R.id.tv_order_time)
    private val mPay: TextView? = view.findViewById(R.id.tv_order_realpay)
    private val mGoToPay: View? = view.findViewById(R.id.btn_go_pay)
    private val mTypeItem: TextView?
    private val mSimpleDraweeView: SimpleDraweeView?
    private val mAuthor: TextView?
    private val mCancelPay: View?
    private val mGoodsName: TextView?
    private val mCoupon: TextView?
    private var mDelegate: Delegate? = null

    init {
        mCancelPay = view.findViewById(R.id.btn_cancel_pay)
        mCancelPay?.setOnClickListener {
            mDelegate?.onCancel(mData)
        }
        mGoToPay?.setOnClickListener {
            mDelegate?.onPay(mData)
        }
        mTypeItem = view.findViewById(R.id.tv_type)
        mSimpleDraweeView = view.findViewById(R.id.sd_icon)
        mAuthor = view.findViewById(R.id.tv_author)
        mGoodsName = view.findViewById(R.id.tv_goods_name)
        mCoupon = view.findViewById(R.id.tv_coupon)
    }

    override fun onBindData(itemData: OrderHistoryBean, payloads: List<Any>) {
        mId?.text = String.format(getString(R.string.order_report_id), itemData.orderIdStr)
        mType?.text = itemData.tag
        // A null tagColor falls back to black, and Color.parseColor throws on a malformed string.
        // For example, a tagColor of "#FF5500" gives "#26FF5500" for the background. That is the
        // same colour at alpha 0x26. The cast below requires tv_order_type to have a
        // GradientDrawable background.
        mType?.setTextColor(Color.parseColor(itemData.tagColor ?: "#000000"))
        // Tag background uses the tag color with a low alpha ("26") inserted after '#'
        (mType?.background as GradientDrawable).setColor(Color.parseColor(StringBuffer(itemData.tagColor
            ?: "#000000").insert(1, "26").toString()))
        mSimpleDraweeView?.setImageURI(itemData.sourcepic)
        mTitle?.text = itemData.title
        mAuthor?.text = String.format(getString(R.string.order_author), itemData.author)
        mTime?.text = String.format(getString(R.string.order_time), itemData.createTime)
        mPay?.text = itemData.priceDesc
        mCoupon?.text = itemData.coupon
        mGoodsName?.text = itemData.goodsName
        val status = itemData.status
        // Only status 0 shows the pay and cancel buttons. A null status, or any other value, hides
        // both.
        mGoToPay?.changeVisible(status != null && status == 0)
        mCancelPay?.changeVisible(status == 0)
        // tv_type must have a GradientDrawable background, or this cast throws.
        val backgroundDrawable = mTypeItem?.background as GradientDrawable
        // A type of "1" gets the paper_reduce label on blue. Any other value, including null, gets
        // paper_check on green.
        if (itemData.type == "1") {
            mTypeItem?.text = getString(R.string.paper_reduce)
            backgroundDrawable.setColor(Color.parseColor("#0091FF"))
        } else {
            mTypeItem?.text = getString(R.string.paper_check)
            backgroundDrawable.setColor(Color.parseColor("#0BC187"))
        }
    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    interface Delegate {
        fun onPay(dataDetail: OrderHistoryBean)
        fun onCancel(dataDetail: OrderHistoryBean)
    }
}
