/*
 * Wraps network calls for repositories: it turns thrown exceptions into ResultBean.Error, maps a
 * BaseResponse code to Success, Empty or Error, and streams a Retrofit download into a file while
 * reporting progress. executeResponse works on a BaseResponse that has already been fetched, for
 * example through apiCall. downloadFile calls call.execute() on the caller's dispatcher, but
 * switches each listener callback to Dispatchers.Main. The listener gets onBegin first, then
 * onProgress steps, then one onFinish or onFailure.
 */
package com.privalio.qingteng.repository

import com.privalio.qingteng.REQUEST_SUCCESS
import com.privalio.qingteng.model.BaseResponse
import com.privalio.qingteng.model.ResultBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

open class BaseRepository {
    /**
     * Runs the call with no error handling, so any exception reaches the caller unchanged.
     */
    suspend fun <T : Any> apiCall(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
        return call.invoke()
    }

    /**
     * 安全调用函数，例如用于api网络请求
     */
    suspend fun <T : Any> safeApiCall(call: suspend () -> ResultBean<T>, errorMessage: String = "网络错误") =
            try {
                // A returned ResultBean passes through as is; only a thrown Exception is wrapped,
                // and it is kept as the IOException's cause.
                call()
            } catch (e: Exception) {
                // An exception was thrown when calling the API so we're converting this to an IOException
                ResultBean.Error(IOException(errorMessage, e))
            }

    /** Lets callers pass the call as a trailing lambda, safeApiCall { ... }, with the default message. */
    suspend fun <T : Any> safeApiCall(call: suspend () -> ResultBean<T>): ResultBean<T> = safeApiCall(call, "网络错误")

    /**
     * 处理返回结果：响应码为10000时执行 successBlock，否则执行 errorBlock
     */
    suspend fun <T : Any> executeResponse(
            response: BaseResponse<T>,
            successBlock: (suspend CoroutineScope.() -> Unit)? = null,
            errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): ResultBean<T> {
        // coroutineScope gives the blocks their CoroutineScope receiver and waits for any children
        // they launch before the result is returned.
        return coroutineScope {
            if (response.code != REQUEST_SUCCESS) {
                // 响应码非10000时执行失败的方法
                errorBlock?.let { it() }
                // The server's msg becomes the IOException message.
                ResultBean.Error(IOException(response.msg))
            } else {
                // 响应码为10000时执行成功的方法
                successBlock?.let { it() }
                // A success code with null data gives Empty rather than Success, so callers can
                // tell "no payload" apart from a failure.
                if (response.data != null) ResultBean.Success(response.data, response.msg)
                else ResultBean.Empty(response.msg)
            }
        }
    }

    suspend fun downloadFile(saveFile: File, call: Call<ResponseBody>, listener: DownloadListener) {
        withContext(Dispatchers.Main){
            listener.onBegin()
        }
        // 请求或关闭流时出错同样回调失败
        try {
            // execute() is synchronous and blocks the current thread until headers arrive.
            val response: Response<ResponseBody> = call.execute()
            val body: ResponseBody? = response.body()
            if (response.isSuccessful && body != null) {
                var input: InputStream? = null
                var fos: FileOutputStream? = null
                try {
                    input = body.byteStream()
                    fos = FileOutputStream(saveFile)
                    val total: Long = body.contentLength()
                    val buf = ByteArray(1024)
                    var len = 0
                    var sum: Long = 0
                    var progress: Int
                    var last = 0
                    // Reads in 1024-byte chunks until read returns -1 at end of stream.
                    while ( input.read(buf).also { len = it }!= -1) {
                        fos.write(buf, 0, len)
                        sum += len.toLong()
                        // Whole percent from bytes so far; for example, 512 of 2048 bytes gives
                        // 25.
                        progress = (sum * 100 / total).toInt()
                        // Only increases are reported, so the listener gets at most one call per
                        // percent step.
                        if (progress > last) {
                            last = progress
                            withContext(Dispatchers.Main){
                                listener.onProgress("${last}%")
                            }
                        }
                    }
                    withContext(Dispatchers.Main){
                        listener.onFinish(saveFile.absolutePath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main){
                        listener.onFailure("下载文件失败，请重试")
                    }
                } finally {
                    input?.close()
                    fos?.close()
                }
            }else{
                withContext(Dispatchers.Main){
                    // A non-success HTTP status reports the error body text, or an empty string
                    // when there is none.
                    listener.onFailure(response.errorBody()?.string() ?: "")
                }
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main){
                listener.onFailure("下载文件失败，请重试")
            }
        }
    }
}
