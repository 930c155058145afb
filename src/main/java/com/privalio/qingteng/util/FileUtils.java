/*
 * File helpers for listing and storing documents. They format a file's modification time and size,
 * pull a file name with a known extension out of a string, return or create the app's own folder
 * and the public Download folder, and copy one file to another. The app folder's name comes from
 * the application context captured at class load.
 */
package com.privalio.qingteng.util;

import android.content.Context;
import android.os.Environment;

import com.privalio.qingteng.PaperApplication;
import com.privalio.qingteng.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static Context appContext = PaperApplication.getInstance();

    public static String formatLastModified(File file) {
        Calendar cal = Calendar.getInstance();

        long time = file.lastModified();

        // Uses the device's default locale and time zone, so the same file can show different text
        // on differently configured devices.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        cal.setTimeInMillis(time);

        return formatter.format(cal.getTime());
    }

    public static String formatFileSize(File f) {
        long size = 0;

        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                // The count of bytes available from a fresh stream serves as the size; a missing
                // file or any failure leaves size at 0, which formats as "0B".
                size = fis.available();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return formatByteSize(size);
    }

    public static String formatByteSize(long byteSize) {
        // The "#" pattern drops decimals with half-even rounding: 1536 bytes is 1.5 KB, shown as
        // "2KB", while 2560 bytes is 2.5 KB, shown as "2KB" too.
        DecimalFormat df = new DecimalFormat("#");

        double value;
        if (byteSize == 0) {
            return "0B";
        } else if (byteSize < 1024) {
            return df.format((double) byteSize) + "B";
        } else if (byteSize < 1024 * 1024) {
            value = (double) byteSize;
            return df.format(value / 1024) + "KB";
        } else if (byteSize < 1024 * 1024 * 1024) {

            value = (double) byteSize;
            return df.format(value / (1024 * 1024)) + "MB";

        } else {
            value = (double) byteSize;
            return df.format(value / (1024 * 1024 * 1024)) + "GB";
        }
    }

    public static String extractFileName(String ref) {
        // Finds the first run of word characters, a dot and a listed extension, with no anchoring:
        // "dl/my-file.pdf?x=1" gives "file.pdf", because a hyphen is not a word character. Since
        // "docx" is listed before "doc", "a.docx" yields "a.docx". The method returns null when
        // nothing matches.
        String patternString = "[\\w]+[.](" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")";

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(ref);

        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static File getAppDirectory() {
        // Makes only one level with mkdir and ignores its result, so the returned folder may not
        // exist when the storage root is not writable.
        File file = new File(Environment.getExternalStorageDirectory(), appContext.getString(R.string.app_name));

        if (!file.exists())
            file.mkdir();

        return file;
    }

    /**
     * Path of name inside the public Download directory, which is created when missing.
     */
    public static String getDownloadPath(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs also creates any missing parent folders.
        if (!dir.exists())
            dir.mkdirs();

        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Copies the file at src to dst, replacing dst.
     */
    public static void copy(String src, String dst) throws IOException {
        // Both streams close even when a read or write throws; opening dst truncates any existing
        // content, and data moves in 8 KB chunks.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }
}
