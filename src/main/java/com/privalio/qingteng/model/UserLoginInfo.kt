/*
 * Login response from JSON, with the logged-in User nested inside.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLoginInfo(
    var newborn: Boolean?,
    var ppu: String?,
    var user: User?
)
