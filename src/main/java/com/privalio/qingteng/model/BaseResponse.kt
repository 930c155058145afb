/*
 * Generic API envelope: status code, message, typed payload and an optional success flag.
 */
package com.privalio.qingteng.model

data class BaseResponse<T>(
    val code: Int,
    val msg: String,
    val data: T,
    val success: Boolean?
)
