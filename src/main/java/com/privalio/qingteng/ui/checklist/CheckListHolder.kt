/*
 * Binds one CheckBean to a row of the check list: title, author and creation time go into
 * formatted strings, and the status code picks the type label and whether the report button shows.
 * Clicking the button passes the bound item's jump to JumpManager. MAPPER gives SugarAdapter the
 * row layout, check_item.
 */
package com.privalio.qingteng.ui.checklist

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.CheckBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class CheckListHolder(view: View) :
    SugarHolder<CheckBean>(view) {

    private var mTitle: TextView? = view.findViewById(R.id.tv_title)

    private var mType: TextView? = view.findViewById(R.id.tv_type)

    private var mId: TextView? = view.findViewById(R.id.tv_id)

    private var mTime: TextView? = view.findViewById(R.id.tv_time)

    private var mBtn: TextView? = view.findViewById(R.id.tv_btn)

    init {
        // The listener is set once per holder and reads mData when clicked, so a recycled row
        // jumps to the item it currently shows; nothing happens if that item has no jump.
        mBtn?.setOnClickListener {
            if (mData?.jump != null) {
                JumpManager.jump(mData?.jump)
            }
        }
    }

    override fun onBindData(itemData: CheckBean, payloads: MutableList<Any>) {

        mTitle?.text = String.format(getString(R.string.order_title), itemData.title)


        // Only status "2" shows the report button. Any status outside "0" to "3" hides the button
        // and leaves mType's text unchanged.
        when (itemData.status) {

            "0" -> {
                mType?.text = getString(R.string.item_start)
                mBtn?.changeVisible(false)
            }
            "1" -> {
                mType?.text = getString(R.string.item_check_start)
                mBtn?.changeVisible(false)
            }
            "2" -> {
                mType?.text = getString(R.string.item_finish)
                mBtn?.changeVisible(true)
            }
            "3" -> {
                mType?.text = getString(R.string.item_submitted)
                mBtn?.changeVisible(false)
            }
            else -> {
                mBtn?.changeVisible(false)
            }

        }
        mId?.text = String.format(getString(R.string.order_author), itemData.author)
        mTime?.text = String.format(getString(R.string.order_time), itemData.createTime)
        mBtn?.text = String.format(getString(R.string.view_report))
    }

    companion object {

        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {


            override fun getItemViewLayout(): Int {
                return R.layout.check_item
            }
        }


    }
}
