/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.model.Response): the result handed to onSuccess/onError. It
 * holds the converted body on success, or the failure (with the raw OkHttp response when the server
 * answered with an HTTP error).
 */
package com.lzy.okgo.model;

public final class Response<T> {

    private T body;
    private Throwable throwable;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(Throwable throwable, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.throwable = throwable;
        response.rawResponse = rawResponse;
        return response;
    }

    public T body() {
        return body;
    }

    /**
     * The HTTP reason phrase; when no response arrived, the failure's message instead (null only
     * for a success without a response).
     */
    public String message() {
        if (rawResponse != null) {
            return rawResponse.message();
        }
        if (throwable != null) {
            return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        }
        return null;
    }

    public Throwable getException() {
        return throwable;
    }
}
