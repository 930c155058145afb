/*
 * Shows one order entry of the home list from the order part of a MainListBean: title, source
 * line, creation time and image, and opens that order's jump target when the row is tapped. MAPPER
 * ties the holder to the main_order_item layout; views are found once at construction and refilled
 * in onBindData for each item bound.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainOrderHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_order_item
            }
        }
    }

    /**
     * Each view field is nullable, so a layout lacking one of these ids leaves that field null and
     * its step in onBindData is skipped.
     */
    private val mTitle: TextView? = view.findViewById(R.id.tv_item_title)
    private val mTime: TextView? = view.findViewById(R.id.tv_item_time)
    private val mAuthor: TextView? = view.findViewById(R.id.tv_item_author)
    private val mIcon: SimpleDraweeView? = view.findViewById(R.id.sd_icon)

    init {
        // The listener reads mData at tap time, so it acts on whatever item is bound then; a row
        // with no order part does nothing.
        view.setOnClickListener {
            mData.mainListOrderBean?.let { bean ->
                JumpManager.jump(bean.jump)
            }
        }
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        mTitle?.let {
            it.text = itemData.mainListOrderBean?.title
        }

        mAuthor?.let {
            // The source is inserted into the news_source string template rather than shown bare.
            it.text = String.format(getString(R.string.news_source), itemData.mainListOrderBean?.source)
        }

        mTime?.let {
            it.text = itemData.mainListOrderBean?.createTime
        }

        // The image comes from the order's imageUrl and is loaded by the Fresco view.
        mIcon?.let {
            it.setImageURI(itemData.mainListOrderBean?.imageUrl)
        }

    }

}
