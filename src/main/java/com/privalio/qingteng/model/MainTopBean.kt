/*
 * Top entry holding optional image URL, jump and source strings.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainTopBean(
    val imageUrl: String?,
    val jump: String?,
    val source: String?
)
