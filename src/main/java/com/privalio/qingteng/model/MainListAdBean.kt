/*
 * Holds a Moshi-parsed record of three nullable strings whose JSON keys match the property names.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListAdBean(
    val imageUrl: String?,
    val jump: String?,
    val source: String?
)
