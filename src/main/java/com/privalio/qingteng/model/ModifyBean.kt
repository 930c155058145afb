/*
 * Moshi model of eight nullable strings, among them orderId, realpay, status and createTime.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModifyBean(
    val jump: String?,
    val author: String?,
    val createTime: String?,
    val orderId: String?,
    val realpay: String?,
    val status: String?,
    val title: String?,
    val type: String?
)
