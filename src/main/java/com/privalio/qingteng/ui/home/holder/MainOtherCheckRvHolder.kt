/*
 * Shows a list row holding a horizontal RecyclerView of "other check" ad tiles, each drawn by
 * MainOtherCheckItemHolder. The inner layout manager, adapter and divider are set up once at
 * construction. Each onBindData replaces the contents of the holder's own dataList with the bound
 * item's check beans, tells the adapter, and restores the scroll position it saw before. Recycled
 * rows therefore reuse one inner adapter and list instead of building new ones.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListAdBean
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.ui.home.CheckDividerItemDecoration
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainOtherCheckRvHolder(view: View): SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_other_check_rv
            }
        }
    }

    private val recyclerView: RecyclerView? = view.findViewById(R.id.rc_other_check)

    var adapter: SugarAdapter? = null
    /**
     * The adapter is built over this same list, so it is filled in place rather than replaced.
     */
    val dataList: MutableList<MainListAdBean> = ArrayList()

    init {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = RecyclerView.HORIZONTAL
        recyclerView?.let {
            it.layoutManager = manager
        }

        adapter = SugarAdapter.Builder.with(dataList)
            .add(MainOtherCheckItemHolder::class.java)
            .build()
        recyclerView?.let {
            it.adapter = adapter
        }

        // The divider is set horizontal to match the inner list's orientation.
        val itemDecoration = CheckDividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL, false)
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_check_item)!!)
        recyclerView?.let {
            it.addItemDecoration(itemDecoration)
        }
    }


    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        // The first fully visible tile is read before the data changes and scrolled back to
        // afterwards, so rebinding keeps the strip where it was instead of letting the reused view
        // show a stale offset.
        val pos: Int = (recyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        dataList.clear()
        val checkBeans = itemData.mainListOthersCheckBeans
        // A null or empty bean list leaves dataList empty.
        if (checkBeans != null && checkBeans.isNotEmpty()) {
            dataList.addAll(checkBeans)
        }
        // Told of an emptied list too, so no old rows stay.
        adapter?.notifyDataSetChanged()
        (recyclerView?.layoutManager as LinearLayoutManager).scrollToPosition(pos)
    }

}
