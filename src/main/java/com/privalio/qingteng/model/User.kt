/*
 * User record from JSON; the registrationtime key fills registerTime.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.Json

data class User (
    var authType: Int?,
    var gender: Int?,
    var id: Long?,
    @Json(name = "registrationtime")
    var registerTime: String?
)
