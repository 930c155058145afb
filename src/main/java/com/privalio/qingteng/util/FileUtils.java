package com.privalio.qingteng.util;

import android.content.Context;
import android.os.Environment;

import com.privalio.qingteng.PaperApplication;
import com.umeng.umzid.R;

import java.io.File;
import java.io.FileInputStream;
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

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        cal.setTimeInMillis(time);

        return formatter.format(cal.getTime());
    }

    public static String formatFileSize(File f) {
        long size = 0;

        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return formatByteSize(size);
    }

    public static String formatByteSize(long byteSize) {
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
        String patternString = "[\\w]+[.](" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")";

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(ref);

        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static File getAppDirectory() {
        File file = new File(Environment.getExternalStorageDirectory(), appContext.getString(R.string.app_name));

        if (!file.exists())
            file.mkdir();

        return file;
    }
}
