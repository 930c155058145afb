/*
 * Binds one ReportBean to a row of the report_item layout and forwards taps on its get-report
 * button to a Delegate. The constructor looks up every child view once and installs the click
 * listener. onBindData then sets the text, colours and visibility from each item. Taps do nothing
 * until setDelegate has supplied a delegate, and the listener passes mData as it is at the moment
 * of the tap.
 */
package com.privalio.qingteng.ui.report

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.model.ReportBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class ReportListHolder(view: View) : SugarHolder<ReportBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper? = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.report_item
            }
        }
    }


    private var mTitle: TextView? = null
    private var mAuthor: TextView? = null
    private var mTag: TextView? = null
    private var mType: TextView? = null
    private var mRepetition: TextView? = null
    private var mReportId: TextView? = null
    private var mSimpleDraweeView: SimpleDraweeView? = null
    private var mTime: TextView? = null
    private var mGetReportBtn: View? = null

    /**
     * Stays null until setDelegate is called, so earlier taps are ignored.
     */
    private var mDelegate: Delegate? = null


    init {
        mTitle = view.findViewById(R.id.tv_title)
        mAuthor = view.findViewById(R.id.tv_author)
        mTag = view.findViewById(R.id.tv_tag)
        mType = view.findViewById(R.id.tv_report_type)
        mRepetition = view.findViewById(R.id.tv_report_repetition)
        mReportId = view.findViewById(R.id.tv_report_id)
        mSimpleDraweeView = view.findViewById(R.id.sd_icon)
        mTime = view.findViewById(R.id.tv_report_time)
        mGetReportBtn = view.findViewById(R.id.tv_get_report)
        mGetReportBtn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(mDelegate != null){
                    // mData may be null here and is passed on unchanged.
                    mDelegate?.getReport(mData)
                }
            }
        })
    }


    override fun onBindData(itemData: ReportBean, payloads: MutableList<Any>) {
        mTitle?.text = itemData.title
        mAuthor?.text = String.format(getString(R.string.report_author),itemData.author)
        mTag?.text = itemData.tag
        // A null tagColor falls back to "#000000".
        mTag?.setTextColor(Color.parseColor(itemData?.tagColor?:"#000000"))
        // Tag background uses the tag colour with a "26" alpha prefix
        (mTag?.background as GradientDrawable).setColor(Color.parseColor(StringBuffer(itemData?.tagColor?:"#000000").insert(1, "26").toString()))
        // A null or empty sourcepic hides the image view. Otherwise the view is shown and loads
        // that URI.
        if(TextUtils.isEmpty(itemData.sourcepic)){
            mSimpleDraweeView?.changeVisible(false)
        }else{
            mSimpleDraweeView?.changeVisible(true)
            mSimpleDraweeView?.setImageURI(itemData.sourcepic)
        }
        mReportId?.text = String.format(getString(R.string.report_id), itemData.checkInfoIdStr)
        mTime?.text = String.format(getString(R.string.report_time), itemData.createTime)
        // The status is read from mData rather than itemData, and the button shows only for status
        // 2 or 5.
        if(mData?.status == 2 || mData?.status == 5){
            mGetReportBtn?.changeVisible(true)
        }else{
            mGetReportBtn?.changeVisible(false)
        }
        // A null or empty repetition hides the view instead of showing blank text.
        if(TextUtils.isEmpty(itemData.repetition)){
            mRepetition?.changeVisible(false)
        }else{
            mRepetition?.changeVisible(true)
            mRepetition?.text = itemData.repetition
        }
        (mType?.background as GradientDrawable).let {
            if(itemData.type == "1"){
                mType?.text = getString(R.string.paper_reduce)
                it.setColor(Color.parseColor("#0091FF"))
            }else{
                mType?.text = getString(R.string.paper_check)
                it.setColor(Color.parseColor("#0BC187"))
            }
        }
    }

    /**
     * A later call replaces the earlier delegate.
     */
    public fun setDelegate(delegate: Delegate){
        mDelegate = delegate
    }

    public interface Delegate{
        fun getReport(dataDetail: ReportBean?)
    }
}
