/*
 * View holder for one document row. It binds the title, path, size and creation time text and the
 * file-type icon. Row clicks are forwarded to a delegate. MAPPER gives the adapter the row layout.
 */
package com.privalio.qingteng.ui.filelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privalio.qingteng.R
import com.privalio.qingteng.ui.filelist.bean.Document
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class FileListHolder(view: View) : SugarHolder<Document>(view) {
    /**
     * Stays null until setDelegate is called, and clicks before then are ignored.
     */
    private var mDelegate: Delegate? = null
    private var mTitle: TextView? = null
    private var mIcon: ImageView? = null
    private var mPath: TextView? = null
    private var mSize: TextView? = null
    private var mTime: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mIcon = view.findViewById(R.id.iv_icon)
        mPath = view.findViewById(R.id.tv_path)
        mSize = view.findViewById(R.id.tv_size)
        mTime = view.findViewById(R.id.tv_time)
        view.setOnClickListener {
            // mData is read when the click happens, so a recycled holder reports the item it
            // currently shows.
            mDelegate?.onClick(mData)
        }
    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    override fun onBindData(itemData: Document, payloads: MutableList<Any>) {
        mTitle?.text = itemData.title
        mPath?.text = itemData.path
        mSize?.text = itemData.size
        mTime?.text = itemData.createTime
        // The icon is the drawable resource held by the document's fileType.
        mIcon?.setImageResource(itemData.fileType.drawable)
    }

    interface Delegate {
        fun onClick(dataDetail: Document)
    }

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.file_list_item
            }
        }
    }
}
