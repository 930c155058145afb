/*
 * Wraps three paper network calls: uploading a file, submitting a paper for checking against a
 * goods id, and submitting a paper for reduction. Each call runs an apiService request through
 * executeResponse inside BaseRepository's safeApiCall and returns a ResultBean. Both submit calls
 * take a fileId string with the title, author and content.
 */
package com.privalio.qingteng.ui.paper

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.model.UploadFileBean
import com.privalio.qingteng.repository.BaseRepository

import okhttp3.MultipartBody

class PaperUploadRepository : BaseRepository() {

    suspend fun getUploadFile(
        file: MultipartBody.Part,
        errMessage: String = "网络错误"
    ): ResultBean<UploadFileBean> {
        // Only the upload passes a caller-overridable error message. The submit calls rely on
        // whatever default safeApiCall applies.
        return safeApiCall({ requestUploadFile(file) }, errMessage)
    }

    suspend fun getSubmitPaper(
        goodsId: String,
        title: String,
        author: String,
        content: String,
        fileId: String
    ): ResultBean<SubmitPaperBean> {
        // No errMessage is given, so the failure text comes from safeApiCall's own default.
        return safeApiCall({
            executeResponse(
                RetrofitClient.apiService.submitPaperByCheck(
                    goodsId,
                    title,
                    author,
                    content,
                    fileId
                )
            )
        })
    }

    suspend fun getSubmitPaperByReduce(
        title: String,
        author: String,
        content: String,
        fileId: String
    ): ResultBean<ReduceBean> {
        return safeApiCall({
            executeResponse(
                RetrofitClient.apiService.submitPaperByReduce(
                    title,
                    author,
                    content,
                    fileId
                )
            )
        })
    }

    /**
     * The upload request is kept in a separate helper, so getUploadFile only wraps it in
     * safeApiCall.
     */
    private suspend fun requestUploadFile(file: MultipartBody.Part): ResultBean<UploadFileBean> {
        return executeResponse(RetrofitClient.apiService.uploadFile(file))
    }
}
