/*
 * Account balance figures read from JSON; the frozencount key fills frozenCount.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json

data class UserAccountInfo (
    val count: Int = 0,
    val coupon: Int = 0,
    @Json(name = "frozencount")
    val frozenCount: Int = 0,
    val id: String,
    val userid: String?
)
