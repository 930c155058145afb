/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.callback.Callback): what a request reports to. convertResponse
 * runs on OkHttp's worker thread and turns the raw response into T; every other method runs on the
 * main thread, in the order onStart, (uploadProgress | downloadProgress)*, onSuccess or onError, and
 * last onFinish.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);

    /** Worker thread. Reads the body of a successful (2xx) response; a throw ends in onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
