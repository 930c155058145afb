/*
 * Supplies the document preview's network work. It fetches the temporary report record for an
 * order and streams a file download into a temp file that the shared download helper creates.
 */
package com.privalio.qingteng.ui.document

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.common.createTempDownloadFile
import com.privalio.qingteng.model.ReportTempBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository
import com.privalio.qingteng.repository.DownloadListener

import java.io.IOException

/**
 * @Description 文档预览Repository
 */
class DocumentPreviewRepository : BaseRepository() {

    suspend fun getDownloadUrl(orderId: String): ResultBean<ReportTempBean> =
        safeApiCall {
            executeResponse(RetrofitClient.apiService.getTempReport(orderId))
        }

    @Throws(IOException::class)
    suspend fun downloadDocument(filePath: String, url: String, listener: DownloadListener) {
        // The target file is created from filePath before the download call is made, and progress
        // goes to listener.
        downloadFile(
            createTempDownloadFile(filePath),
            RetrofitClient.apiService.downloadFile(url),
            listener
        )
    }
}
