/*
 * Binds one ChargeHistoryBean to a recharge-history row laid out by charge_history_item, which
 * MAPPER supplies. The order id and creation time are inserted into the order_id and order_time
 * string templates, and the beans description is shown as given.
 */
package com.privalio.qingteng.ui.chargehistory

import android.view.View
import android.widget.TextView

import com.privalio.qingteng.R
import com.privalio.qingteng.model.ChargeHistoryBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * describe:充值记录holder
 */
class ChargeListHistoryHolder(view: View) : SugarHolder<ChargeHistoryBean>(view) {
    private var mTitle: TextView? = null
    private var mTime: TextView? = null
    private var mBeans: TextView? = null

    /**
     * Views are looked up once per holder rather than on every bind; a missing id leaves the field
     * null and its safe call skips it.
     */
    init {
        mTitle = view.findViewById(R.id.tv_order_id)
        mTime = view.findViewById(R.id.tv_order_time)
        mBeans = view.findViewById(R.id.tv_order_desc)
    }

    override fun onBindData(itemData: ChargeHistoryBean, payloads: MutableList<Any>) {
        mTitle?.text = String.format(getString(R.string.order_id), itemData.orderIdStr)
        mTime?.text = String.format(getString(R.string.order_time), itemData.createTime)
        mBeans?.text = itemData.beansDesc
    }

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int = R.layout.charge_history_item
        }
    }

}
