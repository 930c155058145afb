/*
 * Ties OrderHistoryHolder to the order_item row layout and serves as the holder's default MAPPER.
 */
package com.privalio.qingteng.ui.orderhistory

import com.privalio.qingteng.R
import com.privalio.qingteng.view.sugaradapter.SugarHolder

internal object OrderHistoryHolderMapper : SugarHolder.Mapper {
    override fun getItemViewLayout(): Int = R.layout.order_item
}
