/*
 * Adds device and session values from ParamUtils.getParams() as headers on every outgoing request.
 * The map is read again for each request, so changed values reach the next call. A key whose value
 * is null adds no header. addHeader appends rather than replaces, so a header already present
 * keeps its value alongside the new one.
 */
package com.privalio.qingteng.api

import com.privalio.qingteng.common.ParamUtils

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val paramsMap = ParamUtils.getParams()
        val builder = chain.request().newBuilder()
        paramsMap["os"]?.let { builder.addHeader("os", it) }
        paramsMap["imei"]?.let { builder.addHeader("imei", it) }
        paramsMap["appv"]?.let { builder.addHeader("appv", it) }
        paramsMap["osv"]?.let { builder.addHeader("osv", it) }
        paramsMap["model"]?.let { builder.addHeader("model", it) }
        paramsMap["pua"]?.let { builder.addHeader("pua", it) }
        paramsMap["PPU"]?.let { builder.addHeader("PPU", it) }
        paramsMap["Cookie"]?.let { builder.addHeader("Cookie", it) }
        paramsMap["channel"]?.let { builder.addHeader("channel", it) }
        return chain.proceed(builder.build())

    }
}
