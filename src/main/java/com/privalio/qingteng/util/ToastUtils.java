package com.privalio.qingteng.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.privalio.qingteng.PaperApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(PaperApplication.getInstance(),msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as showToast; the name the share package and the Kotlin screens call.
     */
    public static void toast(String msg) {
        showToast(msg);
    }
}
