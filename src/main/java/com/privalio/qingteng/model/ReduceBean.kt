package com.privalio.qingteng.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * A paper to reduce (/reduce/getInfo): the rows the reduce page shows and the order to pay.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class ReduceBean(
    val paperId: String?,
    val title: String?,
    val author: String?,
    val wordCount: String?,
    val price: String?,
    val orderInfo: SubmitPaperBean?
) : Parcelable
