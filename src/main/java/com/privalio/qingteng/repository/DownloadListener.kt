/*
 * Callbacks for a download's start, its progress text, the saved path or an error message.
 */
package com.privalio.qingteng.repository

interface DownloadListener {
    fun onBegin()
    fun onProgress(percent: String)
    fun onFinish(path: String)
    fun onFailure(error: String)
}
