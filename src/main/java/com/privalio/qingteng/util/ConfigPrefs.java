/*
 * Reads and writes the "config" SharedPreferences file through the application context captured
 * when the class loads. Every write uses commit, so it finishes before the method returns.
 * Booleans default to false unless a default is given, and strings default to the caller's value.
 */
package com.privalio.qingteng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.privalio.qingteng.PaperApplication;

public class ConfigPrefs {

    private static Context appContext = PaperApplication.getInstance();

    public static String getConfigString(String key, String defValue) {
        return appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putConfigString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        // An empty or null value removes the key instead of storing it, so a later
        // getConfigStringOrNull returns null and getConfigString returns its default.
        if (TextUtils.isEmpty(value)) {
            sp.edit().remove(key).commit();
        } else {
            sp.edit().putString(key, value).commit();
        }
    }


    public static boolean getConfigBoolean(String key) {
        return getConfigBooleanWithDefault(key, false);
    }

    public static boolean getConfigBooleanWithDefault(String key, Boolean defValue) {
        return appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getBoolean(key, defValue);
    }



    public static void putConfigBoolean(String key, Boolean value) {
        appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).commit();
    }



    public static String getConfigStringOrNull(String key) {
        return getConfigString(key, null);

    }
}
