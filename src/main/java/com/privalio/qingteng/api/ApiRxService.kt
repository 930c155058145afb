/*
 * Declares one Retrofit call that returns an RxJava Observable, which sends nothing until it is
 * subscribed. It posts the same fields as ApiService.sendReport, plus type.
 */
package com.privalio.qingteng.api

import com.privalio.qingteng.model.BaseResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiRxService {
    @FormUrlEncoded
    @POST("/paper/sendReport")
    fun sendReportSync(@Field("email") email: String, @Field("orderId") orderId: String, @Field("type") type:String): Observable<BaseResponse<Any>>
}
