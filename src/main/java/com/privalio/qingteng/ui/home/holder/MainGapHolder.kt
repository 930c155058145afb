/*
 * Inflates main_gap_item as a spacer row. onBindData ignores the MainListBean, so the gap's size
 * and look come only from the layout, never from the data.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * 首页间隔
 */
class MainGapHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_gap_item
            }
        }

    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {

    }
}
