/*
 * Maps JSON keys data and name onto two non-null strings, so Moshi rejects input missing either
 * one.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsAction(
    @Json(name = "data") val action: String,
    @Json(name = "name") val name: String
)
