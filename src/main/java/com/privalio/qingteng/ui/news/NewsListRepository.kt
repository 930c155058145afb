/*
 * Fetches one page of the news list through the Retrofit API service and returns it as a
 * ResultBean, with the request wrapped in the base class's safeApiCall.
 */
package com.privalio.qingteng.ui.news

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.NewsListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class NewsListRepository : BaseRepository() {

    suspend fun getResult(pageNum: Int): ResultBean<NewsListBean> {
        return safeApiCall(
            call = { requestResult(pageNum) }
        )
    }

    private suspend fun requestResult(pageNum: Int): ResultBean<NewsListBean> {
        val response = RetrofitClient.apiService.getNewsList(pageNum)
        return executeResponse(response)
    }
}
