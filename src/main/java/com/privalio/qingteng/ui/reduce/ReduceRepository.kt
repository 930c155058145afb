/*
 * Requests the reduce info for an order id through the API service and passes the response to
 * executeResponse. getResult, the only public entry, runs that request inside safeApiCall.
 */
package com.privalio.qingteng.ui.reduce

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class ReduceRepository : BaseRepository() {

    suspend fun getResult(orderId: String): ResultBean<ReduceBean> {
        return safeApiCall {
            requestResult(orderId)
        }
    }

    private suspend fun requestResult(orderId: String): ResultBean<ReduceBean> {
        val response = RetrofitClient.apiService.getReduceInfo(orderId)
        return executeResponse(response)
    }
}
