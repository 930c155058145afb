/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.request.base.BodyRequest): a request with a body. The body is,
 * in this order: the upJson text (application/json; params are then not sent); a multipart form when
 * isMultipart(true) was set or a file was added (string params as fields, files as file parts);
 * otherwise a url-encoded form of the params. Upload progress reaches uploadProgress on the main
 * thread at most every 300 ms and once when the last byte is written.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    private static final long PROGRESS_INTERVAL_MS = 300;

    private boolean isMultipart;
    private String json;
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<>();

    public BodyRequest(String url) {
        super(url);
    }

    /** The HTTP method sent with the body. */
    protected abstract String method();

    @SuppressWarnings("unchecked")
    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    @Override
    protected okhttp3.Request generateRequest(final Callback<T> callback) {
        RequestBody body = new ProgressRequestBody(generateRequestBody(), new ProgressRequestBody.UploadListener() {
            private long lastTime;

            @Override
            public void onProgress(long written, long total) {
                long now = System.currentTimeMillis();
                if (now - lastTime < PROGRESS_INTERVAL_MS && written != total) {
                    return;
                }
                lastTime = now;
                final Progress progress = new Progress(written, total);
                OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(progress));
            }
        });
        return newRequestBuilder().url(url).method(method(), body).build();
    }

    private RequestBody generateRequestBody() {
        if (json != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        if (isMultipart || !fileParams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            for (Map.Entry<String, File> fileParam : fileParams.entrySet()) {
                File file = fileParam.getValue();
                String guessed = URLConnection.guessContentTypeFromName(file.getName());
                MediaType type = guessed == null ? MEDIA_TYPE_STREAM : MediaType.parse(guessed);
                builder.addFormDataPart(fileParam.getKey(), file.getName(), RequestBody.create(type, file));
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return builder.build();
    }
}
