/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request): the chained request builder. execute
 * hands the call to the OkHttpClient from OkGo.getInstance() and reports to the Callback on the main
 * thread: onStart, then onSuccess (2xx and the body converted) or onError (network failure, HTTP
 * error status, conversion failure), then onFinish. A network failure is retried OkGo's retry count
 * times first. A header OkHttp cannot send (non-ASCII) is left out.
 */
package com.lzy.okgo.request.base;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    /** String parameters in insertion order; a second value for a key replaces the first. */
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        if (headers != null) {
            for (String name : headers.getNames()) {
                this.headers.put(name, headers.get(name));
            }
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** Builds the OkHttp request; the callback receives upload progress, if the request has any. */
    protected abstract okhttp3.Request generateRequest(Callback<T> callback);

    /** A builder with this request's URL-independent parts (headers, tag) already set. */
    protected okhttp3.Request.Builder newRequestBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (String name : headers.getNames()) {
            try {
                builder.header(name, headers.get(name));
            } catch (IllegalArgumentException e) {
                Log.w("OkGo", "header left out: " + e.getMessage());
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    /** Sends the request asynchronously; see the class comment for the callback order. */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.getDelivery().post(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = okGo.getOkHttpClient().newCall(generateRequest(callback));
            } catch (RuntimeException e) {
                deliverError(callback, e, null);
                return;
            }
            call.enqueue(new ResponseHandler(callback, okGo.getRetryCount()));
        });
    }

    private void deliverError(final Callback<T> callback, final Throwable throwable, final okhttp3.Response rawResponse) {
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onError(com.lzy.okgo.model.Response.<T>error(throwable, rawResponse));
            callback.onFinish();
        });
    }

    private final class ResponseHandler implements okhttp3.Callback {
        private final Callback<T> callback;
        private final int retryCount;
        private int retried;

        ResponseHandler(Callback<T> callback, int retryCount) {
            this.callback = callback;
            this.retryCount = retryCount;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (!call.isCanceled() && retried < retryCount) {
                retried++;
                call.clone().enqueue(this);
                return;
            }
            deliverError(callback, e, null);
        }

        @Override
        public void onResponse(Call call, okhttp3.Response rawResponse) {
            try {
                if (!rawResponse.isSuccessful()) {
                    deliverError(callback, new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message()), rawResponse);
                    return;
                }
                final T body = callback.convertResponse(rawResponse);
                OkGo.getInstance().getDelivery().post(() -> {
                    callback.onSuccess(com.lzy.okgo.model.Response.success(body, rawResponse));
                    callback.onFinish();
                });
            } catch (Throwable t) {
                deliverError(callback, t, rawResponse);
            } finally {
                rawResponse.close();
            }
        }
    }
}
