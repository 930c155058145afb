/*
 * Copies a user-picked file stream into the app's external documents directory under a filtered
 * name, uploads that copy as multipart form data, then submits an order that points at the
 * returned file id. Loading text, messages and whether the file content view shows reach the UI as
 * UiModel values on uiState; upload and submit results reach it on their own LiveData. saveFile
 * sets mFileName, and upLoadFile, showSelectFileState and onCleared all build the same path from
 * it. A successful save leads straight into an upload, and setGoodsId must run before submitOrder
 * reaches the submit step.
 */
package com.privalio.qingteng.ui.paper

import android.os.Environment
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.R
import com.privalio.qingteng.common.RegexUtils
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.model.UploadFileBean
import com.privalio.qingteng.ui.base.BaseViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds the saved file name, the last upload result and the goods id across calls, and hands
 * network work to the repository on the IO dispatcher.
 */
class PaperUploadViewModel(internal val repository: PaperUploadRepository) :
    BaseViewModel() {

    // UI states exposed to the UI
    private val _uiState = MutableLiveData<UiModel>()
    /**
     * Reading this before setGoodsId has been called throws UninitializedPropertyAccessException.
     */
    private lateinit var mGoodsId : String

    val uiState: LiveData<UiModel>
        get() = _uiState

    internal val _mUploadFileLiveData = MutableLiveData<UploadFileBean>()
    val uploadFileLiveData: LiveData<UploadFileBean>
        get() = _mUploadFileLiveData

    private val _mCheckFileLiveData = MutableLiveData<SubmitPaperBean>()
    val checkFileLiveData: LiveData<SubmitPaperBean>
        get() = _mCheckFileLiveData

    val reduceFileLiveData = MutableLiveData<ReduceBean>()

    /**
     * Set by saveFile and reset to null when the filtered name is "." or "..".
     */
    private var mFileName : String ?= null

    /**
     * Ends with a separator, so a file name can be appended directly to build the path.
     */
    internal val filePath: String = PaperApplication.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path + File.separator

    /**
     * Filtered name of the selected file.
     */
    var mFilterFileName: MutableLiveData<String> = MutableLiveData()

    fun saveFile(inputStream: InputStream?, fileName: String) {
        viewModelScope.launch {
            // 更新UI显示加载弹窗
            emitUiState(getStringK(R.string.loading), true, null, false)

            val success = withContext(Dispatchers.IO) {
                try {
                    mFileName = RegexUtils.filterErrorWords(fileName)
                    // File(...).name keeps only the last path segment, so "a/b/report.doc" becomes
                    // "report.doc" and the copy lands directly in filePath.
                    mFileName = File(RegexUtils.filterBlankWords(mFileName ?: "")).name
                    // "." and ".." would resolve to a directory rather than a file, so they are
                    // rejected here.
                    if (mFileName == "." || mFileName == "..") {
                        mFileName = null
                        return@withContext false
                    }
                    mFilterFileName.postValue(mFileName)
                    Log.d(TAG,"save file name = $mFileName")
                    val file = File(filePath + mFileName)
                    // Removes any earlier copy with the same name before the new content is
                    // written.
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                    FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(1024 * 8)
                        var len = 0
                        // read returns -1 at end of stream; only the first len bytes of each 8 KB
                        // chunk are written. A null stream makes !! throw, which the catch turns into
                        // false; the file is closed either way.
                        while (inputStream!!.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                        }
                    }
                    return@withContext true
                } catch (e: Exception) {
                }

                return@withContext false
            }
            // Back on the main dispatcher, since viewModelScope runs there, so emitUiState may set
            // its value directly.
            if(success) {
                // 隐藏加载框，并显示选择文件显示文件的内容
                emitUiState(null, false, null, true)
                // 文件选择成功，直接上传文件
                upLoadFile()
            } else {
                // 隐藏加载框，并显示选择文件页面
                emitUiState(null, false, PaperApplication.CONTEXT.getString(R.string.upload_file_select_fail), false)
            }
        }
    }

    // 文件的上传，表单字段为 fileData
    fun upLoadFile() {
        // Runs on Main because emitUiState and the LiveData assignment below use setValue, which
        // needs the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            // 更新UI显示正在上传弹窗
            emitUiState(getStringK(R.string.loading_upload), true, null, true)
            val bean = withContext(Dispatchers.IO) {
                // 创建该文件
                val file = File(filePath + mFileName)
                // Reads the saved copy from disk. The part is sent under the field name "fileData"
                // with a URL-encoded file name.
                val requestFile = RequestBody.create(MultipartBody.FORM, file)
                // 封装到MultipartBody中
                val body =
                    MultipartBody.Part.createFormData("fileData", URLEncoder.encode(file.name, "UTF-8"), requestFile);
                // 上传文件到服务器
                repository.getUploadFile(
                    body,"上传文件失败")
            }

            // On success, mUploadFileBean keeps the result for a later submitOrder. On failure,
            // the bean's string form becomes the message.
            if(bean is ResultBean.Success) {
                emitUiState(null, false, PaperApplication.CONTEXT.getString(R.string.upload_file_success), true)
                mUploadFileBean = bean.data
                _mUploadFileLiveData.value = bean.data
            } else {
                emitUiState(null, false, "$bean", true)
            }
        }
    }

    var mUploadFileBean : UploadFileBean ?= null

    fun submitOrder(title: String,
                    author: String,
                    content: String = "") {
        // With no upload result and no typed content, the upload is retried instead. If content is
        // given, the order is submitted even without a file.
        if( mUploadFileBean == null && content == "") {
            upLoadFile()
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                // 更新UI显示正在上传弹窗
                emitUiState(getStringK(R.string.loading), true, null, true)
                // Uses the goods id from setGoodsId and the file id from the last successful
                // upload, if any.
                submitFileByCheck(mGoodsId, title, author,content, mUploadFileBean?.fileId)
            }
        }
    }

    internal suspend fun submitFileByCheck(goodsId:String, title:String,author:String, content:String = "", fileId: String?) {
        val bean = withContext(Dispatchers.IO) {
            // A missing file id is sent as "0".
            repository.getSubmitPaper(goodsId, title, author, content, fileId ?: "0")
        }
        if (bean is ResultBean.Success) {
            emitUiState(null, false, null, true)
            // postValue queues delivery on the main thread, so it is not set synchronously.
            _mCheckFileLiveData.postValue(bean.data)

        } else {
            handleError(bean)

        }
    }

    /**
     * An Error shows its exception message; any other non-success result shows a fixed
     * network-failure text.
     */
    private fun handleError(bean: ResultBean<out Any?>) {
        if(bean is ResultBean.Error)
            emitUiState(null, false, bean.exception.message, true)
        else
            emitUiState(null, false,"网络失败",true)
    }

    @Suppress("SameParameterValue")
    private fun emitUiState(
        loadingMsg: String? = null,
            showLoading: Boolean = false,
            showMsg: String? = null,
        showUploadFileContent: Boolean ?= null
        ) {

        // showUploadFileContent true shows the file content view, false shows the file selection
        // page, and null carries neither.
        val uiModel = UiModel(
            loadingMsg, showLoading, showMsg, showUploadFileContent)
        _uiState.value = uiModel

    }

    /**
     * Deletes the saved copy and returns the UI to the file selection state with no loading or
     * message.
     */
    fun showSelectFileState() {
        // 删除已保存的文件
        val file = File(filePath + mFileName)
        if (file.exists()) {
            file.delete()
        }
        emitUiState( null, false, null,  false)
    }

    /**
     * Called when the ViewModel is dismantled
     * 清除掉已保存的文件
     */
    override fun onCleared() {
        super.onCleared()
        // Removes the copied file when the ViewModel is cleared, so the copies don't build up in
        // app storage.
        val file = File(filePath + mFileName)
        if(file.exists()) {
            file.delete()
        }
    }

    data class UiModel(
        val loadingMsg: String?,
        val showLoading: Boolean,
        val showMsg: String?,
        val showUploadFileContent: Boolean?
    )

    /**
     * 设置商品的id
     */
    fun setGoodsId(goodsId : String) {
        mGoodsId = goodsId
    }

    companion object{
        const val TAG = "PaperUploadVM"
    }
}
