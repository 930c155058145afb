/*
 * Fetches one page of the check list from the API. getResult wraps the private request in
 * BaseRepository's safeApiCall, and requestResult passes the raw response through executeResponse
 * to produce a ResultBean.
 */
package com.privalio.qingteng.ui.checklist

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.CheckListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class CheckListRepository() : BaseRepository() {

    suspend fun getResult(pageNum: Int): ResultBean<CheckListBean> {
        return safeApiCall {
            requestResult(
                pageNum
            )
        }
    }

    private suspend fun requestResult(
        pageNum: Int
    ): ResultBean<CheckListBean> {
        val response = RetrofitClient.apiService.getCheckList(pageNum)
        return executeResponse(response)
    }
}
