/*
 * Callback for single-object replies: the message and parsed data, or a failure code and message.
 */
package com.privalio.qingteng.net;

/**
 * @Description: 网络请求返回数据回调。
 */
public interface DataCallback<T> {
    void onSuccess(String message, T data);

    void onFailure(Integer code, String message);
}
