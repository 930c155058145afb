/*
 * Supplies main_operation_item as the row layout for MainListBean items in the home list.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * 首页运营
 *
 */
class MainOperationHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_operation_item
            }
        }

    }

    private var mIcon: SimpleDraweeView? = null


    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
    }

    init {
        view.setOnClickListener {

        }
    }
}
