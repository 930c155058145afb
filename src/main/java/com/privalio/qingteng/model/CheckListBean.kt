/*
 * A page of CheckBean items, read from JSON key listData, with a lastPage flag.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckListBean(@Json(name = "listData") val listBean: List<CheckBean>?,val lastPage:Boolean?)
