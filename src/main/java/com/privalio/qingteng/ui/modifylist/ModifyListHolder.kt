/*
 * Binds one ModifyBean to a row of the modify_item layout, showing its title, a status label,
 * author and creation time. MAPPER gives the row layout. Taps on the row button go to a Delegate
 * set through setDelegate, which the list screen uses to open its report dialog. The click
 * listener is set once in init and reads mData at tap time, so it passes whichever item is bound
 * at that moment.
 */
package com.privalio.qingteng.ui.modifylist

import android.view.View
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.model.ModifyBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class ModifyListHolder(itemView: View) : SugarHolder<ModifyBean>(itemView) {

    companion object {
        /**
         * Exposed as a plain static field of the class.
         */
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.modify_item
            }
        }
    }

    // 视图
    private var mTitle: TextView? = null
    private var mType: TextView? = null
    private var mId: TextView? = null
    private var mTime: TextView? = null
    private var mBtn: TextView? = null
    private var mDelegate: Delegate? = null

    init {
        mTitle = itemView.findViewById<TextView>(R.id.tv_title)
        mType = itemView.findViewById<TextView>(R.id.tv_type)
        mId = itemView.findViewById<TextView>(R.id.tv_id)
        mTime = itemView.findViewById<TextView>(R.id.tv_time)
        mBtn = itemView.findViewById<TextView>(R.id.tv_btn)
        // Before setDelegate is called, mDelegate is null and taps do nothing.
        mBtn?.setOnClickListener {
            mDelegate?.onBtnClick(mData)
        }
    }

    override fun onBindData(itemData: ModifyBean, payloads: MutableList<Any>) {
        mTitle?.setText(String.format(getString(R.string.order_title), itemData?.title))
        // Only status "2" shows the button. Any status outside "0" to "3" leaves the label text
        // and button visibility as the previous binding set them.
        when (itemData.status) {
            "0" -> {
                mType?.setText(getString(R.string.item_start))
                mBtn?.changeVisible(false)
            }
            "1" -> {
                mType?.setText(getString(R.string.item_modify_start))
                mBtn?.changeVisible(false)
            }
            "2" -> {
                mType?.setText(getString(R.string.item_finish))
                mBtn?.changeVisible(true)
            }
            "3" -> {
                mType?.setText(getString(R.string.item_submitted))
                mBtn?.changeVisible(false)
            }
            else -> {
            }
        }
        mId?.setText(String.format(getString(R.string.order_author), itemData?.author))
        mTime?.setText(String.format(getString(R.string.order_time), itemData?.createTime))
        mBtn?.setText(String.format(getString(R.string.get_word)))
    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    interface Delegate {
        fun onBtnClick(bean: ModifyBean?)
    }



}
