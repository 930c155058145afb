/*
 * Carries a submitted paper's order details, parsed from JSON and parcelable between Android
 * components; orderId alone must be present.
 */
package com.privalio.qingteng.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class SubmitPaperBean(
    val pay: Boolean?,
    val author: String?,
    val title: String?,
    val orderId: String,
    val goodsInfo: GoodsInfo?,
    val orderPayInfo: OrderPayInfo?,
    val wordCount: Long?
) : Parcelable
