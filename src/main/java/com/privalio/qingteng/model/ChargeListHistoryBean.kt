/*
 * Moshi model for a page of charge history; the JSON key listData maps to listBean, and lastPage
 * is nullable.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChargeListHistoryBean(
    @Json(name = "listData")
    val listBean: List<ChargeHistoryBean>?,
    val lastPage: Boolean?
)
