package com.privalio.qingteng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands ARouter the names of the route tables that the annotation processor generated for this app,
 * in the cache that ARouter reads at init instead of scanning the dex files (a scan that finds nothing
 * when the classes are not in a dex, as on a JVM host).
 */
public class RouteTableCache {

    private static final String[] MODULES = {"arouterapi", "app"};
    private static final String[] TABLES = {"Root", "Providers", "Interceptors"};

    public static void write(Context context) {
        Set<String> tables = new HashSet<>();
        for (String module : MODULES) {
            for (String table : TABLES) {
                String name = "com.alibaba.android.arouter.routes.ARouter$$" + table + "$$" + module;
                try {
                    Class.forName(name);
                    tables.add(name);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SharedPreferences.Editor editor = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit();
            editor.putStringSet("ROUTER_MAP", tables);
            editor.putString("LAST_VERSION_NAME", info.versionName);
            editor.putInt("LAST_VERSION_CODE", info.versionCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
