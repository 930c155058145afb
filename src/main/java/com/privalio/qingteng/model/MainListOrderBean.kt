/*
 * Order entry: nine nullable strings covering type, status, id, title, author, creation time,
 * jump, source and image.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListOrderBean(
    val type: String?,
    val status: String?,
    val orderId: String?,
    val title: String?,
    val author: String?,
    val createTime: String?,
    val jump: String?,
    val source: String?,
    val imageUrl: String?
)
