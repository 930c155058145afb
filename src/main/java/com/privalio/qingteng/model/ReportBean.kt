/*
 * Holds one report record read from JSON; each field is nullable, so null values decode without
 * error.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

/**
 * Moshi builds this class's JSON adapter at compile time.
 */
@JsonClass(generateAdapter = true)
data class ReportBean(
    val author: String?,
    val checkInfoId: Long?,
    val checkInfoIdStr: String?,
    val createTime: String?,
    val jump: String?,
    val ziplink: String?,
    val orderId: Long?,
    val orderIdStr: String?,
    val source: String?,
    val sourcepic: String?,
    val status: Int?,
    val tag: String?,
    val tagColor: String?,
    val title: String?,
    val repetition: String?,
    val type:String?
)
