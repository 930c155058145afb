/*
 * Finds .doc and .docx files under the external storage root and keeps the list in SessionCache.
 * findDocFiles answers from the cache when it holds entries; otherwise, and always when
 * forceRefresh is set, a SearchTask runs on BackgroundExecutor and reports through the callback on
 * that worker thread. The static searching flag makes a task wait while another scan is in
 * progress, so the second task then reads the list the first one saved.
 */
package com.privalio.qingteng.util;

import android.os.Environment;

import com.privalio.qingteng.model.FileModel;
import com.privalio.qingteng.net.SessionCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocFileFinder {

    /**
     * Volatile so that a flag change made on one pool thread is seen by tasks polling it on the
     * other thread.
     */
    private volatile static boolean searching = false;

    public interface FileCallback {
        void onFilesFound(List<FileModel> files, boolean success);
    }

    public static void findDocFiles(FileCallback callback) {

        List<FileModel> fileList = SessionCache.INSTANCE.getFileList();
        if (fileList != null && fileList.size() > 0) {
            // A cached list is returned on the caller's thread right away, unlike the scan path,
            // which calls back from a worker thread.
            callback.onFilesFound(fileList, true);
        } else {
            findDocFilesInStorage(false, callback);
        }
    }

    public static void findDocFilesInStorage(boolean forceRefresh, FileCallback callback) {
        scanDirectory(Environment.getExternalStorageDirectory(),forceRefresh, callback);
    }

    public static void scanDirectory(File dir, boolean forceRefresh, FileCallback callback) {

        // When external storage is not mounted, only a toast is shown and the callback is never
        // called.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // The shared pool drops its oldest queued task when full, and a task dropped that way
            // never calls its callback.
            BackgroundExecutor.getExecutor().execute(new SearchTask(dir, forceRefresh,callback));
        }
        else {
            ToastUtils.showToast("没有查看文件权限");
        }
    }

    private static class SearchTask implements Runnable {

        private List<File> files;
        private File rootDir;
        private FileCallback callback;
        private boolean forceRefresh;

        public SearchTask(File rootDir, boolean forceRefresh, FileCallback callback) {
            this.rootDir = rootDir;
            this.forceRefresh = forceRefresh;
            this.callback = callback;

        }

        @Override
        public void run() {
            try {
                // Polls every 50 ms until the running scan clears the flag.
                while (searching){
                    Thread.sleep(50);
                }
                List<FileModel> fileList = SessionCache.INSTANCE.getFileList();
                // A walk happens only when a refresh is forced or the cache is empty; otherwise
                // the cached list is reported as is.
                if (forceRefresh || fileList.size() == 0) {
                    searching = true;
                    files = new ArrayList<>();
                    collectDocFiles(files, rootDir);

                    fileList = com.annimon.stream.Stream.of(files)
                            .map((com.annimon.stream.function.Function<File, FileModel>) file ->
                                    new FileModel(file, FileUtils.formatFileSize(file), FileUtils.formatLastModified(file)))
                            .toList();

                    SessionCache.INSTANCE.saveFileList(fileList);
                }
                // The list is read back from SessionCache so the callback receives what the cache
                // holds after the save.
                fileList = SessionCache.INSTANCE.getFileList();
                callback.onFilesFound(fileList, true);
            }
            catch (Exception ex) {
                Logger.logException("查询word文件异常",ex);
                // Any failure is reported as a null list with success false.
                callback.onFilesFound(null,false);
            }
            finally {
                // Cleared in finally so a failed scan does not leave later tasks polling forever.
                searching = false;
            }
        }

        /**
         * Walks depth-first; a directory that cannot be listed or is empty is skipped. The suffix
         * test is case-sensitive, so "a.DOC" is not collected.
         */
        private void collectDocFiles(List<File> docFiles, File directory) {
            File[] fileList = directory.listFiles();
            if (fileList == null || fileList.length == 0)   return;

            for (File file : fileList) {
                // 如果子目录，递归
                if (file.isDirectory()) {
                    collectDocFiles(docFiles, file);
                } else {
                    String filePath = file.getAbsolutePath();
                    if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
                        docFiles.add(file);
                    }
                }
            }
        }
    }
}
