/*
 * Shows a home-list row's title and description from its mainListCheckBean. A tap follows the
 * bean's jump when one is set, then always logs main_item_click tagged with the bean's source.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import java.util.HashMap

class MainCheckHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_check_item
            }
        }

    }
    private var mTitle: TextView? = null
    private var mDes: TextView? = null


    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        // A missing mainListCheckBean sets null text, which TextView shows as empty.
        mTitle?.text = itemData.mainListCheckBean?.title
        mDes?.text = itemData.mainListCheckBean?.desc
    }

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mDes = view.findViewById(R.id.tv_des)
        view.setOnClickListener {
            if (mData.mainListCheckBean?.jump != null) {
                JumpManager.jump(mData.mainListCheckBean?.jump)
            }

            val map = HashMap<String, String>()
            // The event is logged even without a jump. A missing bean or source sends an empty
            // string instead.
            map["source"] = mData?.mainListCheckBean?.source ?: ""
            UmLog.onEvent("main_item_click", map)
        }
    }
}
