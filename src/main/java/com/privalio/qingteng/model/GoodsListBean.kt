/*
 * Holds a Moshi-parsed page of GoodsBean items read from JSON key listData, plus a nullable
 * lastPage flag.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoodsListBean(
    @Json(name = "listData")val listBean: List<GoodsBean>?,
    val lastPage: Boolean?
)
