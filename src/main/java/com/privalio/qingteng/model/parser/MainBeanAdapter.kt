/*
 * Turns a loosely typed, already-parsed JSON value into a MainListBean for the main list. The
 * item's "type" string decides which one sub-bean gets filled from the nested "data" map; the
 * other sub-bean fields keep their defaults. Two private map helpers turn missing or non-string
 * fields into empty strings and missing lists into null, so incomplete items give beans with blank
 * fields.
 */
package com.privalio.qingteng.model.parser

import com.privalio.qingteng.model.MainListAdBean
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.model.MainListCheckBean
import com.privalio.qingteng.model.MainListGapBean
import com.privalio.qingteng.model.MainListOrderBean
import com.privalio.qingteng.model.MainListTitleBean
import com.squareup.moshi.FromJson

class MainBeanAdapter {
    @FromJson
    fun fromJson(listData: Any): MainListBean {
        val mainListBean = MainListBean()
        (listData as? Map<*, *>)?.let {
            mainListBean.apply {
                type = it.getMapData("type")
                val dataMap = it["data"] as? Map<*, *>
                // An unknown type such as "banner" matches no branch, so only type is set. For the
                // three single-object types, a missing data map sets that sub-bean to null.
                when (type) {
                    "mainItem" -> mainListOrderBean = (dataMap)?.let { itData ->
                        MainListOrderBean(
                            itData.getMapData("type"), itData.getMapData("status"), itData.getMapData("orderId"),
                            itData.getMapData("title"), itData.getMapData("author"),
                            itData.getMapData("createTime"), itData.getMapData("jump"),
                            itData.getMapData("source"), itData.getMapData("imageUrl")
                        )
                    }
                    "mainTitle" -> mainListTitleBean = (dataMap)?.let { itData ->
                        MainListTitleBean(itData.getMapData("title"), itData.getMapData("jump"))
                    }
                    "selfCheck" -> mainListCheckBean = (dataMap)?.let { itData ->
                        MainListCheckBean(itData.getMapData("jump"), itData.getMapData("title"),
                                itData.getMapData("desc"), itData.getMapData("source"))
                    }
                    "mainAd" -> {
                        val mainListAdBeans = ArrayList<MainListAdBean>()
                        // A missing or non-list itemList leaves the list empty, but it is still
                        // assigned, so a mainAd item always carries a non-null list.
                        dataMap?.getMapDataList("itemList")?.forEach { itData ->
                            mainListAdBeans.add(MainListAdBean(
                                    itData.getMapData("imageUrl"), itData.getMapData("jump"),
                                    itData.getMapData("source")
                            ))
                        }
                        this.mainListAdBeans = mainListAdBeans
                    }
                    "othersCheck" -> {
                        // othersCheck items reuse MainListAdBean with the same three fields as
                        // mainAd.
                        val mainListOthersCheckBeans = ArrayList<MainListAdBean>()
                        dataMap?.getMapDataList("itemList")?.forEach { itData ->
                            mainListOthersCheckBeans.add(MainListAdBean(
                                    itData.getMapData("imageUrl"), itData.getMapData("jump"),
                                    itData.getMapData("source")
                            ))
                        }
                        this.mainListOthersCheckBeans = mainListOthersCheckBeans
                    }
                    "gap" -> mainListGapBean = MainListGapBean()
                }
            }
        }

        return mainListBean
    }


    /**
     * A key holding a non-string, for example {"title": 5}, gives "" just as an absent key does.
     */
    private fun Map<*, *>.getMapData(key: String) = if (this.containsKey(key) && this[key] is String) this[key] as String else ""

    /**
     * Returns null when the key is absent or holds no list, and the callers' safe calls then add
     * no items.
     */
    private fun Map<*, *>.getMapDataList(key: String): List<Map<*, *>>? = if (this.containsKey(key) && this[key] is List<*>) this[key] as List<Map<*, *>> else null
}
