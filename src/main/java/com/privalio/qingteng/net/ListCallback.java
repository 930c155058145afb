/*
 * Callback for list replies: the message and parsed elements, or a failure code and message.
 */
package com.privalio.qingteng.net;

import java.util.List;

/**
 * @Description: 网络请求 返回List类型数据的回调。
 */
public interface ListCallback<T> {
    void onSuccess(String message, List<T> data);

    void onFailure(Integer code, String message);
}
