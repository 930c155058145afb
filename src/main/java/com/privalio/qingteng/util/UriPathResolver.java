/*
 * Turns a Uri into a file path. A null Uri gives null. A file Uri, a Uri with no scheme or an
 * unknown scheme gives the Uri's path made absolute. A content Uri is queried for its DATA column;
 * if the provider lacks that column, the content is copied into the external cache folder under
 * its display name and the copy's path is returned. Failures while copying are swallowed, and the
 * result is then null.
 */
package com.privalio.qingteng.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        // A missing scheme is handled the same way as "file".
        switch (scheme == null ? "file" : scheme) {
            case "content":
                path = getPathFromDataColumn(context, uri);
                break;
            case "file":
            default:
                path = new File(uri.getPath()).getAbsolutePath();
                break;
        }
        return path;
    }

    /**
     * content://类型Uri 从 MediaStore解析出uri所对应的路径，当找不到路径时，
     *
     * 会尝试读取该输入流并拷贝到应用的外部Cache目录下。
     *
     */
    private static String getPathFromDataColumn(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (null != cursor) {
            try {
                // An empty cursor leaves path null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // getColumnIndex returns -1 when the provider does not supply the DATA column,
                    // which is what triggers the copy.
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    } else {
                        path = copyUriToCache(context, uri, cursor.getString(cursor.getColumnIndex(projection[1])));
                    }
                }
            } finally {
                // The cursor is closed even when reading or copying throws.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 拷贝指定Uri指向的输入流 到app 的Cache目录下。
     */
    private static String copyUriToCache(Context context, Uri uri, String displayName) {
        String filePath = null;
        // A Uri with no authority is not opened, and null is returned.
        if (null != uri.getAuthority()) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                // Any exception here, including a null file from saveStreamToCache, leaves
                // filePath null instead of propagating.
                filePath = saveStreamToCache(context, is, displayName).getPath();
            } catch (Exception e) {
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return filePath;
    }

    private static File saveStreamToCache(Context context, InputStream input, String fileName) throws IOException {
        if (null != input) {
            byte[] buffer = new byte[8192];
            File cacheDir = context.getExternalCacheDir();
            // getName keeps only the last path segment, so "../../x.doc" becomes "x.doc".
            File file = new File(cacheDir, new File(fileName).getName());
            // The canonical check rejects names that still resolve outside the cache folder, such
            // as "..", which points at the cache's parent.
            if (cacheDir != null && !file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // An earlier copy with the same name is removed so the new content replaces it.
            if (file.exists()) {
                file.delete();
            }
            int length = -1;
            OutputStream output = new FileOutputStream(file);
            try {
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                try {
                    // Closing is attempted even if the copy loop throws; a close failure is only
                    // printed and the file is still returned.
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }
        // A null stream produces no file, which the caller turns into a null path.
        return null;
    }
}
