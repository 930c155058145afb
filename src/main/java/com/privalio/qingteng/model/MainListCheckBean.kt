/*
 * Check entry fields; only source is non-nullable, so Moshi rejects JSON lacking it.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListCheckBean(
    val jump: String?,
    val title: String?,
    val desc: String?,
    val source: String
)
