/*
 * Holds the JSON result of a file upload, every field nullable.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileBean (
    val title: String?,
    val author: String?,
    val fileId: String?,
    val wordCount: Int?)
