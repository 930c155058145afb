/*
 * Inflates main_empty_item and binds nothing, so the row looks the same for any MainListBean it
 * receives and only takes up its slot in the list.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * 首页空白占位
 */
class MainEmptyHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_empty_item
            }
        }

    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {

    }
}
