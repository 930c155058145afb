/*
 * Title entry holding optional title text and a jump string.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListTitleBean(
    val title: String?,
    val jump: String?
)
