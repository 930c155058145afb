/*
 * Reports a download's start, fractional progress, saved path or error message.
 */
package com.privalio.qingteng.net;

public interface DownloadCallback {

    void onSuccess(String filePath);//文件下载成功

    void onError(String msg);

    void onStart();

    void onProgress(float progress);//progress的是0-1之间的数
}
