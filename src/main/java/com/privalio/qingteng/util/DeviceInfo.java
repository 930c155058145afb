package com.privalio.qingteng.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Device and app facts sent as request headers, plus the storage permission used by the file
 * screens. Header values are never null: an unknown value is "".
 */
public class DeviceInfo {

    /**
     * Callers handle the answer in onRequestPermissionsResult under this code and read
     * grantResults[0] (read) and grantResults[1] (write).
     */
    public static final int REQUEST_CODE_STORAGE = 1;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The IMEI only when READ_PHONE_STATE is granted and the system still hands it out (before
     * Android 10); otherwise the ANDROID_ID, or "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
                }
            } catch (SecurityException e) {
                imei = null;
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId(context);
        }
        return imei;
    }

    /**
     * The version name sent as the "appv" header.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest, the same channel the analytics SDK reports.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("channel", e);
        }
        return "";
    }

    /**
     * Suffix of the consent key: the ANDROID_ID, which is not carried to another device by a
     * backup, so consent is asked again there. Read locally only, never sent.
     */
    public static String getDeviceTag(Context context) {
        return getAndroidId(context);
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True only when both the read and the write permission are granted.
     */
    public static boolean hasStoragePermission(Activity activity) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for read and write together under request code 1, in that order.
     */
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
    }
}
