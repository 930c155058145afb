package com.privalio.qingteng.ui.feedback

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.Empty
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

/**
 * describe:意见反馈-Repository
 */
class FeedbackRepository : BaseRepository() {

    suspend fun submitFeedback(content: String, contact: String): ResultBean<Empty> = safeApiCall({
        executeResponse(RetrofitClient.apiService.submitFeedback(content, contact))
    })
}
