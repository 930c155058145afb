/*
 * Sends the app's HTTP requests through OkGo and turns each server reply into calls on
 * DataCallback, ListCallback or UploadCallback. Every request gets device and login headers from
 * buildHeaders and a host rewritten by serverUrl. Each body is parsed as a DataResult, and its
 * data string is then parsed into the class resolved from the callback's type argument. A success
 * code reaches onSuccess and the login-overdue code opens MainActivity for login. Other codes,
 * parse errors and transport errors reach onFailure, with -1 and a generic message for the last
 * two. Each path first dismisses the shared loading dialog unless LoadingDialogUtils.keepLoading
 * is set.
 */
package com.privalio.qingteng.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.privalio.qingteng.PaperApplication;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.DeviceInfo;
import com.privalio.qingteng.util.GenericTypeResolver;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.model.LoginModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 网络请求封装类。
 */
public class ApiClient {
    /**
     * Application context from PaperApplication, read once when the class loads; used for string
     * resources, device info and starting MainActivity outside any activity.
     */
    private static Context appContext = PaperApplication.getInstance();

    /**
     * Sends a GET with the map as query parameters and delivers one parsed object. Nothing is sent
     * and no callback runs when AppUtils.hasShownDialog() returns false; postForm, postFormList,
     * getList and postJson share this gate, but uploadFile does not.
     */
    public static <T> void get(Object tag, String url, Map<String, String> map, DataCallback<T> dataCallback) {
        if (!AppUtils.hasShownDialog()) {
            return;
        }
        createGetRequest(tag, url, map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleResponse(response, dataCallback);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                notifyFailure(response, dataCallback);
            }
        });
    }

    /**
     * Same as get, but the map goes out as POST form fields.
     */
    public static <T> void postForm(Object tag, String url, Map<String, String> map, DataCallback<T> dataCallback) {
        if (!AppUtils.hasShownDialog()) {
            return;
        }
        createPostRequest(tag, url, map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleResponse(response, dataCallback);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                notifyFailure(response, dataCallback);
            }
        });
    }

    /**
     * POST form request whose data string is parsed as a JSON array into List<T>.
     */
    public static <T> void postFormList(Object tag, String url, Map<String, String> map, ListCallback<T> listCallback) {
        if (!AppUtils.hasShownDialog()) {
            return;
        }
        createPostRequest(tag, url, map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleListResponse(response, listCallback);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                notifyFailure(response, listCallback);
            }
        });
    }

    /**
     * GET counterpart of postFormList.
     */
    public static <T> void getList(Object tag, String url, Map<String, String> map, ListCallback<T> listCallback) {
        if (!AppUtils.hasShownDialog()) {
            return;
        }
        createGetRequest(tag, url, map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleListResponse(response, listCallback);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                notifyFailure(response, listCallback);
            }
        });
    }

    /**
     * Posts the file as the multipart field fileData with no other form fields. The loading dialog
     * is dismissed on every outcome regardless of keepLoading. Failures never reach the callback,
     * which has no failure method; they only show a toast.
     */
    public static <T> void uploadFile(Object tag,
                                      String url,
                                      File file,
                                      final UploadCallback<T> callback) {
        PostRequest postRequest = createPostRequest(tag, url, null);
        postRequest.isMultipart(true);
        postRequest.params("fileData", file);
        // Start time for the elapsed seconds that are logged; integer division drops the fraction,
        // so 1999 ms logs as 1.
        final long startTime = System.currentTimeMillis();
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LoadingDialogUtils.dismiss();
                Logger.logChunked("uploadFile", " onSuccess=" + response.body() + " == " + (System.currentTimeMillis() - startTime) / 1000);
                try {
                    DataResult resEntity = JSON.parseObject(response.body(), DataResult.class);
                    // With no callback, a parsed reply is dropped here, so neither the login
                    // redirect nor the failure toast happens; an unparsable body still toasts
                    // through the catch.
                    if (callback == null) {
                        return;
                    }

                    // A success code with empty data counts as a failed upload. Other codes reach
                    // no callback: the login-overdue code opens MainActivity, and any other shows
                    // the failure.
                    if (resEntity.code == DataResult.SUC_CODE) {
                        if (!TextUtils.isEmpty(resEntity.data)) {
                            // Resolved class of the callback's first type argument: String
                            // receives the raw data text, and any other class is parsed from it as
                            // a JSON object.
                            Class generic = GenericTypeResolver.resolveInterfaceArgument(callback, 0);
                            T data = null;
                            if (generic.equals(String.class)) {
                                data = (T) (resEntity.data);
                            } else {
                                data = (T) JSON.parseObject(resEntity.data, generic);
                            }
                            callback.onSuccess(data);
                        } else {
                            onUploadFailed();
                        }
                    } else {
                        if (resEntity.code == DataResult.LOGIN_OVERDUE_CODE) {
                            Intent intent = new Intent(appContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("TO_LOGIN", true);
                            appContext.startActivity(intent);
                        } else {
                            onUploadFailed();
                        }
                    }
                } catch (Exception e) {
                    // Catches unparsable bodies and exceptions thrown by callback.onSuccess alike.
                    e.printStackTrace();
                    onUploadFailed();
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
                float currentSize = progress.currentSize;
                float totalSize = progress.totalSize;
                // Float division, so 512 of 1024 bytes gives 50. A zero total yields NaN or
                // infinity instead of an exception; the int cast turns those into 0 and
                // Integer.MAX_VALUE.
                int percent = (int) (currentSize / totalSize * 100);
                String msg = "上传进度" + percent + "%" + "\n 消耗时间：" + (System.currentTimeMillis() - startTime) / 1000 + "S";
                Logger.logChunked("uploadFile", "上传进度=" + msg);
                // Capped at 99, so 100 is never reported; completion is signalled only by
                // onSuccess.
                if (callback != null) callback.onProgress(Math.min(percent, 99));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.logChunked("uploadFile", " onError=" + response.message() + " == " + (System.currentTimeMillis() - startTime) / 1000);
                onUploadFailed();
            }

            // Shared path for error codes, empty data, exceptions and transport errors.
            private void onUploadFailed() {
                ToastUtils.showToast("上传失败");
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * Maps a delivered body onto the DataCallback. With a null callback nothing further happens,
     * not even the login redirect. A success code with null data gives onSuccess(msg, null)
     * without resolving any type.
     */
    private static <T> void handleResponse(Response<String> response, DataCallback<T> dataCallback) {
        if (!LoadingDialogUtils.keepLoading) {
            LoadingDialogUtils.dismiss();
        }
        try {
            DataResult resEntity = JSON.parseObject(response.body(), DataResult.class);
            if (!(dataCallback == null)) {
                if (resEntity.code == DataResult.SUC_CODE) {
                    if (resEntity.data == null) {
                        dataCallback.onSuccess(resEntity.msg, null);
                        return;
                    }

                    // Type chosen as in uploadFile: String keeps the raw data, and other classes
                    // are parsed from it.
                    Class generic = GenericTypeResolver.resolveInterfaceArgument(dataCallback, 0);
                    T data = null;
                    if (generic.equals(String.class)) {
                        data = (T) (resEntity.data);
                    } else {
                        data = (T) JSON.parseObject(resEntity.data, generic);
                    }
                    dataCallback.onSuccess(resEntity.msg, data);
                } else if (resEntity.code == DataResult.LOGIN_OVERDUE_CODE) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TO_LOGIN", true);
                    appContext.startActivity(intent);

                } else {
                    dataCallback.onFailure(resEntity.code, resEntity.msg);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown inside dataCallback.onSuccess land here too, so a callback can
            // receive onFailure after its onSuccess has begun.
            if (dataCallback != null) dataCallback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
        }
    }

    /**
     * Transport-level failure: the response is ignored, and the callback always gets -1 with the
     * generic data-receive message.
     */
    private static <T> void notifyFailure(Response<String> response, DataCallback<T> dataCallback) {
        if (!LoadingDialogUtils.keepLoading) {
            LoadingDialogUtils.dismiss();
        }
        if (dataCallback == null) {
            return;
        }
        dataCallback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
    }

    /**
     * The setting qingteng.server (a system property such as http://127.0.0.1:8080) points every
     * API host of the code, and the file converter, at that one server; unset, the code's own
     * addresses stay.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("qingteng.server");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private static GetRequest createGetRequest(Object tag, String url, Map<String, String> params) {
        GetRequest getRequest = OkGo.get(serverUrl(url)).tag(tag);
        getRequest.headers(buildHeaders());
        // Null params count as none. Every GET also carries a useragent query parameter with the
        // same value as the User-Agent header.
        Map<String, String> map = params != null ? params : new HashMap<>(10);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            getRequest.params(entry.getKey(), entry.getValue());
        }
        getRequest.params("useragent", AppUtils.getUserAgent());
        return getRequest;
    }

    private static PostRequest createPostRequest(Object tag, String url, Map<String, String> params) {
        PostRequest postRequest = OkGo.post(serverUrl(url)).tag(tag);
        postRequest.headers(buildHeaders());
        // Null params, as passed by uploadFile, give a request with no form fields; unlike GET, no
        // useragent parameter is added.
        Map<String, String> map = params != null ? params : new HashMap<>(10);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                postRequest.params(entry.getKey(), entry.getValue());
            }
        }
        return postRequest;
    }

    /**
     * List version of handleResponse with the same code handling; the resolved class is the
     * element type given to JSON.parseArray.
     */
    private static <T> void handleListResponse(Response<String> response, ListCallback<T> listCallback) {
        if (!LoadingDialogUtils.keepLoading) {
            LoadingDialogUtils.dismiss();
        }
        try {
            DataResult resEntity = JSON.parseObject(response.body(), DataResult.class);
            if (!(listCallback == null)) {
                if (resEntity.code == DataResult.SUC_CODE) {
                    if (resEntity.data == null) {
                        listCallback.onSuccess(resEntity.msg, null);
                        return;
                    }
                    Class generic = GenericTypeResolver.resolveInterfaceArgument(listCallback, 0);
                    List<T> list = JSON.parseArray(resEntity.data, generic);
                    listCallback.onSuccess(resEntity.msg, list);
                } else if (resEntity.code == DataResult.LOGIN_OVERDUE_CODE) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TO_LOGIN", true);
                    appContext.startActivity(intent);

                } else {
                    listCallback.onFailure(resEntity.code, resEntity.msg);
                }
            }
        } catch (Exception e) {
            if (listCallback != null) listCallback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
        }
    }

    /**
     * ListCallback overload of notifyFailure with the same behavior.
     */
    private static <T> void notifyFailure(Response<String> response, ListCallback<T> listCallback) {
        if (!LoadingDialogUtils.keepLoading) {
            LoadingDialogUtils.dismiss();
        }
        if (listCallback == null) {
            return;
        }
        listCallback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
    }

    /**
     * Built fresh for each request, so the Cookie follows the current login; SessionCache.getLogin
     * may read the stored login from prefs on first use.
     */
    private static HttpHeaders buildHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("os", "android");
        httpHeaders.put("imei", DeviceInfo.getImei(appContext));
        httpHeaders.put("appv", DeviceInfo.getAppVersion(appContext));
        httpHeaders.put("osv", DeviceInfo.getOsVersion());
        httpHeaders.put("model", DeviceInfo.getModel());
        httpHeaders.put("pua", "ppaper");
        httpHeaders.put("channel", DeviceInfo.getChannel(appContext));
        httpHeaders.put("User-Agent", AppUtils.getUserAgent());
        LoginModel loginModel = SessionCache.INSTANCE.getLogin();
        // When logged in, the Cookie is PPU=<ppu>; otherwise an empty Cookie header is still sent.
        if (com.annimon.stream.Optional.ofNullable(loginModel).isPresent()) {
            httpHeaders.put("Cookie", "PPU=" + loginModel.ppu);
        } else {
            httpHeaders.put("Cookie", "");
        }
        return httpHeaders;
    }

    /**
     * Sends obj serialized by fastjson as the JSON body and logs that same body through
     * Logger.logError.
     */
    private static PostRequest createJsonPostRequest(Object tag, String url, Object obj) {
        PostRequest postRequest = OkGo.post(serverUrl(url)).tag(tag);
        postRequest.headers(buildHeaders());
        Logger.logError(JSON.toJSONString(obj));
        postRequest.upJson(JSON.toJSONString(obj));
        return postRequest;
    }

    /**
     * Posts params as a JSON object body. Unlike handleResponse, the login-overdue code both opens
     * MainActivity and then calls onFailure with that code.
     */
    public static <T> void postJson(Object tag,
                                    String url,
                                    Map<String, String> params,
                                    final DataCallback<T> callback) {
        if (!AppUtils.hasShownDialog()) {
            return;
        }
        createJsonPostRequest(tag, url, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (!LoadingDialogUtils.keepLoading) {
                    LoadingDialogUtils.dismiss();
                }
                try {
                    DataResult resEntity = JSON.parseObject(response.body(), DataResult.class);
                    if (callback == null) {
                        return;
                    }

                    if (resEntity.code == DataResult.SUC_CODE) {
                        if (resEntity.data == null) {
                            callback.onSuccess(resEntity.msg, null);
                            return;
                        }

                        Class generic = GenericTypeResolver.resolveInterfaceArgument(callback, 0);
                        T data = null;
                        if (generic.equals(String.class)) {
                            data = (T) (resEntity.data);
                        } else {
                            data = (T) JSON.parseObject(resEntity.data, generic);
                        }
                        callback.onSuccess(resEntity.msg, data);
                    } else {
                        if (resEntity.code == DataResult.LOGIN_OVERDUE_CODE) {
                            Intent intent = new Intent(appContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("TO_LOGIN", true);
                            appContext.startActivity(intent);
                        }
                        callback.onFailure(resEntity.code, resEntity.msg);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (!LoadingDialogUtils.keepLoading) {
                    LoadingDialogUtils.dismiss();
                }
                if (callback == null) {
                    return;
                }
                callback.onFailure(-1, appContext.getString(R.string.data_receive_exception));
            }
        });
    }

}
