/*
 * One goods record parsed by a generated Moshi adapter; every field, the Long ids included, is
 * nullable, so any absent JSON key becomes null.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoodsBean(
    val goodsName: String?,
    val channel: String?,
    val createTime: String?,
    val description: String?,
    val id: Long?,
    val pic: String?,
    val tips: String?,
    val tag: String?,
    val unit: String?,
    val unittype: String?,
    val supplierid: Long?,
    val jump: String?,
    val priceDesc: String?,
    val type: String?
)
