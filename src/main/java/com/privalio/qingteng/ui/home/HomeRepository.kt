/*
 * Fetches one page of home data by calling the API service with a page number. The response goes
 * through executeResponse, and the whole call is wrapped in safeApiCall from UpdateRepository.
 */
package com.privalio.qingteng.ui.home

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.MainBean
import com.privalio.qingteng.model.ResultBean

/**
 *  description :首页模块
 */
class HomeRepository : UpdateRepository() {
    suspend fun getMainBean(pageNum: Int): ResultBean<MainBean> {
        return safeApiCall(
            call = { requestMainBean(pageNum) }
        )
    }

    private suspend fun requestMainBean(pageNum: Int): ResultBean<MainBean> {
        val response = RetrofitClient.apiService.getHomeInfo(pageNum)
        return executeResponse(response)
    }
}
