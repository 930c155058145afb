/*
 * Binds one ChargeBean into a grid cell, showing its bean amount, formatted price and
 * struck-through original price. A tap on the cell goes to the delegate that the activity installs
 * through setDelegate. MAPPER gives SugarAdapter the layout to inflate for this holder.
 */
package com.privalio.qingteng.ui.charge

import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.privalio.qingteng.R
import com.privalio.qingteng.model.ChargeBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class ChargeListHolder(view: View) :
    SugarHolder<ChargeBean>(view) {
    private var mDelegate: Delegate? = null
    private var mBeans: TextView? = null
    private var mPrice: TextView? = null
    private var mOrgPrice: TextView? = null

    init {
        mBeans = view.findViewById<TextView>(R.id.tv_beans)
        mPrice = view.findViewById<TextView>(R.id.tv_price)
        mOrgPrice = view.findViewById<TextView>(R.id.tv_orgPrice)
        // mData is read when the tap happens, so the delegate gets the item most recently bound.
        // Nothing happens if no delegate is set.
        view.setOnClickListener { mDelegate?.onClick(mData) }
    }

    override fun onBindData(itemData: ChargeBean, payloads: List<Any>) {
        mBeans?.text = itemData.beans
        mPrice?.let {
            it.text = String.format(getString(R.string.order_pay), itemData.price)
        }
        mOrgPrice?.let {
            it.text = String.format(getString(R.string.charge_orgprice), itemData.orgPrice)
        }
        mOrgPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Assigning flags replaces all paint flags, so this line sets strike-through and
        // anti-aliasing together.
        mOrgPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    interface Delegate {
        fun onClick(bean: ChargeBean?)
    }

    companion object {
        /**
         * SugarAdapter uses this mapper to get charge_item as the cell layout.
         */
        @JvmField
         var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.charge_item
            }
        }
    }
}
