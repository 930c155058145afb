/*
 * Calls the coupon-exchange API with the given code and passes the response through
 * executeResponse and safeApiCall to get a ResultBean.
 */
package com.privalio.qingteng.ui.coupon

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.Empty
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class CouponRepository : BaseRepository() {

    suspend fun exchange(code: String): ResultBean<Empty> = safeApiCall {
        executeResponse(RetrofitClient.apiService.exchangeCoupon(code))
    }

}
