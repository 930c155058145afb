/*
 * Downloads a URL into a directory with OkGo's FileCallback and remembers where each file went. On
 * finish, the saved path and time are stored as JSON in ConfigPrefs, under a key that UrlKeyUtil
 * derives from the URL. getCachedFile and isDownloaded read that record back and accept it only if
 * the file still exists. During a download, onSuccess only records the path, onError reports at
 * once and sets a flag, and onFinish then reports success or an error, skipping the error when
 * onError already did.
 */
package com.privalio.qingteng.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.util.FileUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.UrlKeyUtil;

import java.io.File;
import java.io.Serializable;

/**
 * @Description: 下载文件的管理类。
 */
public class DownloadManager {
    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    public static DownloadManager instance = new DownloadManager();

    private DownloadManager() {
    }

    /**
     * Returns null when there is no record, the record has no path, or the file has since been
     * deleted; the stale record is left in prefs.
     */
    public File getCachedFile(String url) {
        String value = ConfigPrefs.getConfigStringOrNull(UrlKeyUtil.toKey(url));
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        DownloadFile downloadFile = JSON.parseObject(value, DownloadFile.class);
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getFilePath())) {
            return null;
        }
        File file = new File(downloadFile.getFilePath());
        if (!file.exists()) {
            return null;
        }
        Logger.logError("DownloadFile: " + JSON.toJSONString(downloadFile));
        return file;
    }

    /**
     * Runs the same checks as getCachedFile without logging, so it is true exactly when
     * getCachedFile would return a file.
     */
    public boolean isDownloaded(String url) {
        String value = ConfigPrefs.getConfigStringOrNull(UrlKeyUtil.toKey(url));
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        DownloadFile downloadFile = JSON.parseObject(value, DownloadFile.class);
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getFilePath())) {
            return false;
        }

        File file = new File(downloadFile.getFilePath());
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * The file name comes from FileUtils.extractFileName(url), and the context serves as the OkGo
     * request tag. The callback is called without null checks, so it must be non-null.
     */
    public void download(final Context context, String url, String dirPath, DownloadCallback callback) {
        String fileName = FileUtils.extractFileName(url);
        final DownloadCallback downloadCallback = callback;
        ((GetRequest) OkGo.get(url)
                .tag(context))
                .execute(new FileCallback(dirPath, fileName) {

                    // Set only by onSuccess; onFinish decides the outcome from it.
                    private String filePath;
                    // Set by onError, which has already reported the failure.
                    private boolean failed;

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        Logger.logError("开始下载文件");
                        downloadCallback.onStart();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Reporting waits for onFinish, which OkGo calls after onSuccess or
                        // onError.
                        Logger.logError("下载文件成功:" + response.body().length());
                        filePath = response.body().getAbsolutePath();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Fraction from 0 to 1, passed through unchanged as DownloadCallback
                        // expects.
                        float fraction = progress.fraction;
                        Logger.logDebug("下载文件的进度:" + fraction);
                        downloadCallback.onProgress(fraction);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        Logger.logError("下载文件出错:" + response.message());
                        failed = true;
                        callback.onError(response.message());

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Logger.logError("下载文件完成");
                        // An empty path with no earlier onError still produces one error report,
                        // so the caller hears the outcome exactly once.
                        if (TextUtils.isEmpty(filePath)) {
                            if (!failed) downloadCallback.onError("文件不存在");
                        } else {
                            // The record is stored before onSuccess, so the callback already sees
                            // isDownloaded true; it overwrites any earlier record for the same
                            // URL.
                            DownloadFile downloadFile = new DownloadFile(filePath, System.currentTimeMillis());
                            ConfigPrefs.putConfigString(UrlKeyUtil.toKey(url), JSON.toJSONString(downloadFile));
                            downloadCallback.onSuccess(filePath);
                        }
                    }
                });


    }


    /**
     * Stored record of a download; the no-arg constructor and setters let fastjson rebuild it from
     * prefs.
     */
    public static class DownloadFile implements Serializable {
        public DownloadFile() {
        }

        private String filePath;//文件位置
        private long saveTime;//存储时间

        public String getFilePath() {
            return filePath;
        }

        public long getSaveTime() {
            return saveTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setSaveTime(long saveTime) {
            this.saveTime = saveTime;
        }

        public DownloadFile(String path, long time) {
            this.filePath = path;
            this.saveTime = time;
        }
    }
}
