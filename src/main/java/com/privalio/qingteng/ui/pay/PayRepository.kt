/*
 * Fetches a payment order and its paid status for the pay screens. Each public suspend method
 * wraps its private twin in the base repository's safeApiCall. The private twin passes the channel
 * and order id to the Retrofit service and hands the response to executeResponse, so callers
 * always receive a ResultBean.
 */
package com.privalio.qingteng.ui.pay

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.OrderBean
import com.privalio.qingteng.model.OrderResutlBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class PayRepository : BaseRepository() {
    private suspend fun requestOrder(
        channel: String,
        orderId: String
    ): ResultBean<OrderBean> {
        val response =
            RetrofitClient.apiService.requestOrder(channel, orderId)
        return executeResponse(response)
    }

    suspend fun getOrder(
        channel: String,
        orderId: String
    ): ResultBean<OrderBean> {
        // The channel and order id go to the service unchanged, and neither is checked for being
        // empty here.
        return safeApiCall { requestOrder(channel, orderId) }
    }

    private suspend fun requestOrderResult(
        channel: String,
        orderId: String
    ): ResultBean<OrderResutlBean> {
        val response =
            RetrofitClient.apiService.requestOrderResult(channel, orderId)
        return executeResponse(response)
    }

    // 请求订单是否支付成功
    suspend fun getOrderResult(
        channel: String,
        orderId: String
    ): ResultBean<OrderResutlBean> {
        return safeApiCall { requestOrderResult(channel, orderId) }
    }
}
