/*
 * Shows a section title row from the title part of a MainListBean and opens that title's jump
 * target when tapped; MAPPER ties it to the main_title_item layout.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainTitleHolder(view: View): SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_title_item
            }
        }
    }

    private val mTitle: TextView? = view.findViewById(R.id.tv_item_title)

   init {
       view.setOnClickListener {
           // Unlike the order row, the jump is passed to JumpManager even when the title part or
           // its jump is null.
           JumpManager.jump(mData.mainListTitleBean?.jump)
       }
   }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        mTitle?.let {
            it.text = itemData.mainListTitleBean?.title
        }
    }
}
