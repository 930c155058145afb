/*
 * Shows a list row that holds a horizontal, snapping carousel of MainTopBean items. The
 * constructor builds the inner RecyclerView once: a horizontal LinearLayoutManager, a SugarAdapter
 * over dataList that uses MainTopHolder, a divider decoration and a PagerSnapHelper. Each
 * onBindData refills dataList in place from the row's MainListBean and refreshes the adapter. It
 * also keeps the carousel at the item that was showing, so the same view can be rebound without
 * jumping back to the start.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.model.MainTopBean
import com.privalio.qingteng.ui.home.CheckDividerItemDecoration
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder

import java.util.concurrent.atomic.AtomicBoolean

class MainTopRvHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_top_rv
            }
        }
    }

    private var recyclerView: RecyclerView? = null

    private var adapter: SugarAdapter? = null

    private val dataList: MutableList<MainTopBean> = mutableListOf()

    private val mHadSetInfo = AtomicBoolean(false)

    init {
        recyclerView = view.findViewById(R.id.rc_top)
        val manager = LinearLayoutManager(mContext)
        manager.setOrientation(LinearLayoutManager.HORIZONTAL)
        recyclerView?.layoutManager = manager
        //设置适配器
        adapter = SugarAdapter.Builder.with(dataList)
            .add(MainTopHolder::class.java)
            .build()
        recyclerView?.adapter = adapter
        val decoration = CheckDividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL, false)
        // The !! throws a NullPointerException if getDrawable returns null, so the divider
        // drawable resource must resolve.
        val drawable = ContextCompat.getDrawable(mContext,
            R.drawable.divider_check_top_item)!!
        decoration.setDrawable(drawable)
        recyclerView?.addItemDecoration(decoration)
        // PagerSnapHelper makes a fling or drag settle with exactly one item snapped into place,
        // so the carousel scrolls page by page.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        // The position is read before the list is cleared. scrollToPosition below restores it, so
        // a rebind keeps the item the user had scrolled to. The cast relies on the
        // LinearLayoutManager set in init.
        var scrollIndex = (recyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        dataList.clear()
        itemData.mainTopBean?.let {
            if(it.isNotEmpty()){
                dataList.addAll(it)
            }
        }
        // Told of an emptied list too, so no old rows stay.
        adapter?.notifyDataSetChanged()
        (recyclerView?.layoutManager as LinearLayoutManager).scrollToPosition(scrollIndex)
    }
}
