/*
 * Holds the display fields of one past order as parsed by Moshi; every field is nullable, so any
 * key missing from the JSON becomes null.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderHistoryBean(
    val author: String?,

    val coupon: String?,

    val createTime: String?,

    val goodsName: String?,

    val goodsPic: String?,

    val orderIdStr: String?,

    val priceDesc: String?,

    val source: String?,

    val sourcepic: String?,

    val status: Int?,

    val supplierid: Long?,

    val tag: String?,

    val tagColor: String?,

    val title: String?,

    val type: String?

)
