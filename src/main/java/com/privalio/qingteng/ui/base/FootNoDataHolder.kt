package com.privalio.qingteng.ui.base

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.FootNoDataBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * Last row of a paged list once the final page is in: shows the bean's tip.
 */
class FootNoDataHolder(view: View) : SugarHolder<FootNoDataBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.item_foot_no_data
            }
        }
    }

    private val mTip: TextView? = view.findViewById(R.id.tv_foot_no_data)

    override fun onBindData(itemData: FootNoDataBean, payloads: List<Any>) {
        mTip?.text = itemData.tip
    }
}
