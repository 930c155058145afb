/*
 * Hosts a horizontal RecyclerView of MainAdItemHolder rows inside one home-list row. init wires
 * the layout manager and a SugarAdapter built over dataList. Each onBindData refills that same
 * list from mainListAdBeans, notifies the adapter and restores the inner scroll position.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.MainListAdBean
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainAdRvHolder(view: View) : SugarHolder<MainListBean>(view) {

    /**
     * This must stay declared above init, which passes it to the adapter. It is refilled in place
     * and never reassigned.
     */
    val dataList: MutableList<MainListAdBean> = ArrayList()

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_ad_rv
            }
        }

    }

    private var recyclerView: RecyclerView? = null

    var adapter: SugarAdapter? = null


    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        //记录滚动位置
        val position = (recyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

        dataList.clear()

        // A null or empty mainListAdBeans leaves the list cleared.
        itemData.mainListAdBeans?.let {
            if (it.isNotEmpty()) {
                dataList.addAll(it)
            }
        }

        // Told of an emptied list too, so no old rows stay.
        adapter?.notifyDataSetChanged()
        (recyclerView?.layoutManager as LinearLayoutManager).scrollToPosition(position)

    }


    init {
        recyclerView = view.findViewById(R.id.rc_ad)

        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = manager

        adapter = SugarAdapter.Builder.with(dataList)
            .add(MainAdItemHolder::class.java)
            .build()

        recyclerView?.adapter = adapter

    }

}
