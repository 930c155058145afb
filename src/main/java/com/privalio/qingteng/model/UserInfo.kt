/*
 * Profile read from JSON; key phonenumber fills phoneNum and key number fills vipFlag.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json

data class UserInfo(
    val id: String,
    val avatar: String?,
    val count: Int = 0,
    val gender: String?,
    val name: String?,
    @Json(name = "phonenumber")
    val phoneNum: String?,
    @Json(name = "number")
    val vipFlag: Int = 0
)
