/*
 * Holds a Moshi-parsed page read from JSON keys topData, listData and lastPage, any of which may
 * be null.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainBean(
    @Json(name = "topData")val mainTopBean: List<MainTopBean>?,
    @Json(name = "listData")val mainListBean: List<MainListBean>?,
    @Json(name = "lastPage")val lastPage:Boolean?
)
