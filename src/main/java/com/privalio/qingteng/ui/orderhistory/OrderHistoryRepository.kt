/*
 * Loads a page of order history, cancels an order and refreshes an order, all through the shared
 * RetrofitClient API service. Each public suspend function wraps a private request in
 * BaseRepository's safeApiCall. Each request hands the raw response to executeResponse, so callers
 * receive a ResultBean.
 */
package com.privalio.qingteng.ui.orderhistory

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.Empty
import com.privalio.qingteng.model.OrderHistoryListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.repository.BaseRepository

class OrderHistoryRepository : BaseRepository() {
    suspend fun getOrderResult(pageNum: Int): ResultBean<OrderHistoryListBean> {
        return safeApiCall { requestOrderHistory(pageNum) }
    }

    /**
     * This request is private so that it is only reached through safeApiCall in getOrderResult.
     */
    private suspend fun requestOrderHistory(pageNum: Int): ResultBean<OrderHistoryListBean> {
        val orderResponse = RetrofitClient.apiService.getOrderHistory(pageNum)
        return executeResponse(orderResponse)
    }

    suspend fun cancelOrder(orderId: String): ResultBean<Empty> {
        return safeApiCall { requestCancelOrder(orderId) }
    }

    /**
     * cancelOrder yields a ResultBean<Empty>, so callers learn only whether the cancel succeeded.
     */
    private suspend fun requestCancelOrder(orderId: String): ResultBean<Empty> {
        val cancelResponse = RetrofitClient.apiService.cancelOrder(orderId)
        return executeResponse(cancelResponse)
    }

    suspend fun refreshOrder(orderId: String): ResultBean<SubmitPaperBean> {
        return safeApiCall { requestRefreshOrder(orderId) }
    }

    private suspend fun requestRefreshOrder(orderId: String): ResultBean<SubmitPaperBean> {
        val orderResponse = RetrofitClient.apiService.refreshOrder(orderId)
        return executeResponse(orderResponse)
    }
}
