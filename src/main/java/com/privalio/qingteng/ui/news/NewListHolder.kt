/*
 * Binds one MainListOrderBean into a news list row, showing its title, source line, creation time
 * and image URL, and follows the bean's jump target when the row is tapped; SugarAdapter gets the
 * row layout through MAPPER.
 */
package com.privalio.qingteng.ui.news

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListOrderBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class NewListHolder(view: View) : SugarHolder<MainListOrderBean>(view) {

    private var mTitle: TextView? = null
    private var mTime: TextView? = null
    private var mAuthor: TextView? = null
    private var mIcon: SimpleDraweeView? = null

    /**
     * The listener reads mData at tap time rather than at creation, so it follows whichever item
     * was bound last and does nothing before the first bind.
     */
    init {
        view.setOnClickListener {
            if (null != mData) {
                JumpManager.jump(mData?.jump)
            }
        }
        mTitle = view.findViewById(R.id.tv_item_title)
        mTime = view.findViewById(R.id.tv_item_time)
        mAuthor = view.findViewById(R.id.tv_item_author)
        mIcon = view.findViewById(R.id.sd_icon)
    }

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int = R.layout.main_order_item
        }
    }

    override fun onBindData(itemData: MainListOrderBean, payloads: List<Any>) {
        mTitle?.text = itemData.title
        // The source is substituted into the news_source string resource through String.format.
        mAuthor?.text = String.format(getString(R.string.news_source), itemData.source)
        mTime?.text = itemData.createTime
        mIcon?.setImageURI(itemData.imageUrl)
    }
}
