/*
 * Fetches the records list by page and sends a report to an email address. Each public suspend
 * method wraps a private request in the base class's safeApiCall, so a failure comes back as a
 * ResultBean instead of being thrown. Callers run these methods on IO.
 */
package com.privalio.qingteng.ui.modifylist

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ModifyListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

/**
 * describe:我的降重记录-Repository
 */
class ModifyListRepository : BaseRepository() {

    suspend fun getResult(pageNum: Int): ResultBean<ModifyListBean> {
        return safeApiCall({ requestResult(pageNum) })
    }

    private suspend fun requestResult(pageNum: Int): ResultBean<ModifyListBean> {
        val response = RetrofitClient.apiService.getModifyList(pageNum)
        return executeResponse(response)
    }

    /**
     * 发送报告到邮箱
     */
    suspend fun sendReport(email: String, orderId: String): ResultBean<String> {
        return safeApiCall({ requestSendReport(email, orderId) })
    }

    private suspend fun requestSendReport(email: String, orderId: String): ResultBean<String> {
        val response = RetrofitClient.apiService.sendReport(email, orderId)
        return executeResponse(response)
    }
}
