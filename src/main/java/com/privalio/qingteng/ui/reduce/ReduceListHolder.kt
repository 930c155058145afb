/*
 * Binds one ReduceListBean to a row, setting the title and content text. The content is colored
 * color_FF3C08 when changeTxtColor is true and color_333333 otherwise.
 */
package com.privalio.qingteng.ui.reduce

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.ReduceListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * 降重详情每个item的标题和内容
 */
class ReduceListHolder(view: View) : SugarHolder<ReduceListBean>(view) {

    private var mTitle: TextView? = null
    private var mContent: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mContent = view.findViewById(R.id.tv_content)
    }

    override fun onBindData(itemData: ReduceListBean, payloads: List<Any>) {
        mTitle?.text = itemData.title
        mContent?.text = itemData.content
        // A null or false value falls to the else branch. Resetting the color there stops a
        // recycled row from keeping a highlight from its previous item.
        if (itemData.changeTxtColor == true) {
            mContent?.setTextColor(getColor(R.color.color_FF3C08))
        } else {
            mContent?.setTextColor(getColor(R.color.color_333333))
        }
    }

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.reduce_item
            }
        }
    }

}
