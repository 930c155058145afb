/*
 * One list entry: a type string plus optional payload objects and lists.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter leaves any absent key at its null default.
 */
@JsonClass(generateAdapter = true)
data class MainListBean(
    var type: String? = null,
    var mainTopBean: List<MainTopBean>? = null,
    var mainListCheckBean: MainListCheckBean? = null,
    var mainListTitleBean: MainListTitleBean? = null,
    var mainListOrderBean: MainListOrderBean? = null,
    var mainListGapBean: MainListGapBean? = null,
    var mainListOthersCheckBeans: List<MainListAdBean>? = null,
    var mainListAdBeans: List<MainListAdBean>? = null
)
