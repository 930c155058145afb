/*
 * Binds one GoodsBean into a goods_item row, filling the name, description, tag and price texts
 * plus a type label. The label's text and fill colour depend on the bean's type. A tap on the row
 * passes the currently bound bean to the single listener set through setOnItemClickListener.
 * MAPPER gives SugarAdapter the row layout.
 */
package com.privalio.qingteng.ui.goods

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.GoodsBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class GoodsListHolder(view: View) : SugarHolder<GoodsBean>(view) {
    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.goods_item
            }
        }

    }

    private var mTitle: TextView? = null
    private var mDesc: TextView? = null
    private var mTip: TextView? = null
    private var mPrice: TextView? = null
    private var mType: TextView? = null
    private var mItemClicked: ((GoodsBean) -> Unit)? = null

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mDesc = view.findViewById(R.id.tv_description)
        mTip = view.findViewById(R.id.tv_tip)
        mPrice = view.findViewById(R.id.tv_price_desc)
        mType = view.findViewById(R.id.tv_type)

        // The click handler is registered once per view and reads mData at tap time, so a recycled
        // row reports its current bean. Without a listener, a tap does nothing.
        view.setOnClickListener {
            mItemClicked?.invoke(mData)

        }
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnItemClickListener(listener: (goodsBean: GoodsBean) -> Unit) {
        mItemClicked = listener
    }

    override fun onBindData(itemData: GoodsBean, payloads: List<Any>) {
        mTitle?.text = itemData.goodsName
        mDesc?.text = itemData.description
        mTip?.text = itemData.tag
        mPrice?.text = itemData.priceDesc
        // the type label's background is tinted per goods type
        val backDrawable = mType?.background as GradientDrawable
        // Only the exact string "1" selects the reduce label and blue fill. Any other value, empty
        // included, gets the check label and green fill.
        if (itemData.type == "1") {
            mType?.text = getString(R.string.paper_reduce)
            backDrawable.setColor(Color.parseColor("#0091FF"))
        } else {
            mType?.text = getString(R.string.paper_check)
            backDrawable.setColor(Color.parseColor("#0BC187"))
        }
    }
}
