/*
 * One recharge history record for Moshi parsing, with every field, including the time and source,
 * a nullable string.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChargeHistoryBean(
    val orderIdStr: String?,
    val orderId: String?,
    val priceDesc: String?,
    val beansDesc: String?,
    val createTime: String?,
    val source: String?
)
