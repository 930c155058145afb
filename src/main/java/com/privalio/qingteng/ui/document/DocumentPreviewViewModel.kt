/*
 * Fetches a report's download record for an order, retries until it is ready, then downloads its
 * PDF and, if there is one, a ZIP, exposing load status and the PDF path through LiveData.
 * requestDownloadUrl drives the flow: it queries the repository on the IO dispatcher, and only a
 * Success whose state equals 1 moves on to the PDF download. The PDF listener fills mBean and
 * posts COMPLETE or ERROR, while the ZIP listener only builds mZipBean. getFileData later prefers
 * the ZIP record over the PDF one.
 */
package com.privalio.qingteng.ui.document

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.common.getDocumentType
import com.privalio.qingteng.common.getDownloadFilePath
import com.privalio.qingteng.model.ReportTempBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.DownloadListener
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentPreviewViewModel(private val repository: DocumentPreviewRepository) : BaseViewModel() {

    companion object {
        const val TAG = "DocumentPreview"
    }

    private val name = "示例论文查重用户报告"
    /**
     * Only ever incremented, so the limit of three retries applies across all calls on this
     * instance, not per order.
     */
    private var mRetryCount = 0
    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()
    private var mBean: ReportTempBean? = null
    private var mZipBean: ReportTempBean? = null
    val mFilePath = MutableLiveData<String>()
    /**
     * Set after the PDF step: "1" when the record has a non-empty zipurl, otherwise "0".
     */
    var type = "0" // 0 pdf文件 1zip文件

    fun requestDownloadUrl(orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            val downloadResult = withContext(Dispatchers.IO) {
                repository.getDownloadUrl(orderId)
            }
            var isDownload = false
            if (downloadResult is ResultBean.Success) {
                if (downloadResult.data.state == 1) {
                    mBean = downloadResult.data
                    download(mBean?.title, mBean?.pdfurl)
                    isDownload = true
                }
            }
            // With mRetryCount starting at 0, a report that never reaches state 1 is requested
            // four times, about 2 s apart, before ERROR is posted.
            if (!isDownload) {
                if (mRetryCount < 3) {
                    mRetryCount++
                    delay(2000)
                    // The retry runs as a fresh launch from inside this coroutine, once the delay
                    // has passed.
                    requestDownloadUrl(orderId)
                } else {
                    mLoadStatus.value = SimpleLoadStatus.ERROR
                }
            } else {
                // Runs after download returns, and mBean is the record that was just stored.
                if (!TextUtils.isEmpty(mBean?.zipurl)) {
                    type = "1"
                    downloadZip(mBean?.title + "zip", mBean?.zipurl)
                } else {
                    type = "0"
                }
            }
        }
    }

    private suspend fun download(fileName: String?, url: String?) {
        Log.d(TAG, "fileName=$fileName")
        val downloadListener = object : DownloadListener {
            override fun onFinish(path: String) {
                mLoadStatus.value = SimpleLoadStatus.COMPLETE
                mFilePath.value = path
                mBean?.fileUrl = url
                mBean?.filePath = path
                // Joins the report title with the document type detected from the saved path.
                mBean?.fileName = mBean?.title + getFileSuffix(path)
            }

            override fun onProgress(percent: String) {

            }

            override fun onFailure(error: String) {
                mLoadStatus.value = SimpleLoadStatus.ERROR
            }

            override fun onBegin() {

            }
        }

        // An unknown document type or a request that cannot be made ends as a failed download.
        try {
            withContext(Dispatchers.IO) {
                val suffix =
                    (url ?: "").getDocumentType() ?: throw IllegalArgumentException("Unknown document type")
                // A null fileName falls back to the fixed default name.
                val filePath = (fileName ?: name).getDownloadFilePath(suffix)
                Log.d(TAG, "filePath:$filePath")
                repository.downloadDocument(filePath, url ?: "", downloadListener)
            }
        } catch (e: Exception) {
            // Routing through the listener sets ERROR, the same as a failure the repository
            // reports.
            downloadListener.onFailure("下载文件失败，请重试")
        }
    }

    private suspend fun downloadZip(fileName: String?, url: String?) {
        val downloadListener = object : DownloadListener {
            override fun onFinish(path: String) {
                // Unlike the PDF listener, this one leaves mLoadStatus and mFilePath unchanged,
                // and a failure here is ignored.
                mZipBean = ReportTempBean(fileName, 0, "", "")
                mZipBean?.fileUrl = url
                mZipBean?.filePath = path
                // Uses the PDF record's title rather than fileName, which carries the extra "zip".
                mZipBean?.fileName = mBean?.title + getFileSuffix(path)
            }

            override fun onProgress(percent: String) {

            }

            override fun onFailure(error: String) {

            }

            override fun onBegin() {

            }
        }

        // An unknown document type or a request that cannot be made ends as a failed download.
        try {
            withContext(Dispatchers.IO) {
                val suffix =
                    (url ?: "").getDocumentType() ?: throw IllegalArgumentException("Unknown document type")
                val filePath = (fileName ?: name).getDownloadFilePath(suffix)
                Log.d(TAG, "filePath:$filePath")
                repository.downloadDocument(filePath, url ?: "", downloadListener)
            }
        } catch (e: Exception) {
            downloadListener.onFailure("下载文件失败，请重试")
        }
    }

    private fun getFileSuffix(path: String): String? {
        return path.getDocumentType()
    }

    fun getFileData(): ReportTempBean? {
        // Returns the ZIP record once its download has finished, else the PDF record, or null
        // before either has succeeded.
        return mZipBean ?: mBean
    }
}
