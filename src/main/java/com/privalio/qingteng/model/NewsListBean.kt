/*
 * Holds one Moshi-parsed page of MainListOrderBean items from the JSON key "listData", plus a
 * lastPage flag.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsListBean(
    @Json(name ="listData")
    val listBean: List<MainListOrderBean>?,

    val lastPage: Boolean?

)
