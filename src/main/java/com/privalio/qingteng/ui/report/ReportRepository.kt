/*
 * Fetches the paged report list, or a temporary report for an order id, through
 * RetrofitClient.apiService. Each endpoint pairs a request method, which hands the service
 * response to executeResponse, with a get method that runs that request inside safeApiCall from
 * BaseRepository.
 */
package com.privalio.qingteng.ui.report

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ReportListBean
import com.privalio.qingteng.model.ReportTempBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class ReportRepository: BaseRepository() {

    suspend fun getResult(pageNum: Int): ResultBean<ReportListBean> {
        // requestResult runs only inside the lambda given to safeApiCall.
        return safeApiCall({ requestResult(pageNum) })
    }

    suspend fun requestResult(pageNum: Int): ResultBean<ReportListBean> {
        return executeResponse(RetrofitClient.apiService.getReportList(pageNum))
    }

    suspend fun getTempReport(orderId: String): ResultBean<ReportTempBean> {
        return safeApiCall({ requestTempReport(orderId) })
    }

    suspend fun requestTempReport(orderId: String): ResultBean<ReportTempBean> {
        return executeResponse(RetrofitClient.apiService.getTempReport(orderId))
    }
}
