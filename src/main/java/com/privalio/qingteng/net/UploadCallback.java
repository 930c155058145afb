/*
 * Receives the upload percentage, which ApiClient caps at 99, and the parsed result data.
 */
package com.privalio.qingteng.net;

public interface UploadCallback<T> {
    void onProgress(int progress);

    void onSuccess(T data);
}
