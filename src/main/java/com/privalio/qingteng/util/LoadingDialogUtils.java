/*
 * Keeps at most one loading dialog in a static field. Each show replaces and closes any dialog
 * still showing, and dismiss closes it and clears both the field and the keepLoading flag.
 * showLoadingWithFlag is the only method that sets keepLoading.
 */
package com.privalio.qingteng.util;

import android.content.Context;

import com.privalio.qingteng.views.LoadingDialog;

public class LoadingDialogUtils {

    public static LoadingDialog dialog;

    public static boolean keepLoading;

    public static void showLoading(Context context) {
        showLoadingWithMessage(context, "正在加载...");
    }

    public static void showLoadingWithFlag(Context context, boolean running){
        keepLoading = running;
        showLoadingWithMessage(context, "正在加载...");
    }

    public static void showLoadingWithMessage(Context context, String msg) {
        // A dialog still showing is closed before its reference is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissSafely();
            dialog = null;
        }

        dialog = new LoadingDialog(context);
        // The user can close the dialog with Back; the field still holds it afterwards, and the
        // next show or dismiss handles that.
        dialog.setCancelable(true);
        dialog.showWithMessage(msg);


    }

    public static void updateMessage(String msg) {
        if (dialog != null){
            dialog.updateMessage(msg);
        }
    }

    public static void dismiss() {
        keepLoading = false;
        if (dialog != null) {
            dialog.dismissSafely();
            dialog = null;
        }
    }
}
