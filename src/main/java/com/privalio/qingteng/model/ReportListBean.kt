/*
 * Holds a decoded list of reports and a lastPage flag.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportListBean(
    @Json(name = "listData")
    val listBean: List<ReportBean>?,
    val lastPage: Boolean?
)
