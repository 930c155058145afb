/*
 * Wraps android.util.Log under the fixed tag "JavaLog", with a global switch and one switch per
 * level. Error text is split into 4000-character pieces to stay within logcat's per-entry limit.
 * Debug, info and error messages are prefixed with the thread id and a method name taken from the
 * stack, for example "[1] onCreate: hello".
 */
package com.privalio.qingteng.util;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static boolean enabled = true;

    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean errorEnabled = true;

    public static void logChunked(String tag, String message) {
        if (!enabled)   return;

        if(message.length() > 4000){
            for(int i = 0; i < message.length(); i += 4000){
                // A 9000-character message is logged as three entries: characters 0–4000,
                // 4000–8000 and 8000–9000.
                if(i + 4000 < message.length()) Log.e(tag,(message.substring(i, i+4000))); else Log.e(tag,(message.substring(i, message.length())));
            }
        }
        else {
            Log.e(tag,(message));
        }
    }

    public static void logDebug(String message) {
        if (enabled && debugEnabled) {

            Log.d(Logger.getTag(), Logger.buildMessage(message));
        }
    }

    public static void logError(String message) {
        if (enabled && errorEnabled) {
            logChunked(Logger.getTag(), Logger.buildMessage(message));
        }
    }

    public static void logInfo(String message) {
        if (enabled && infoEnabled) {
            Log.i(Logger.getTag(), Logger.buildMessage(message));
        }
    }

    public static void logException(String message,Throwable e) {
        if (!enabled)   return;
        // The message is logged with the throwable's stack trace; the per-level switches do not
        // apply here.
        Log.e(Logger.getTag(), message,e);
    }

    private static String buildMessage(String message) {
        String caller = "";
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();

        // Frames 0 and 1 are buildMessage and the public log method, so the loop starts at frame
        // 2, the method that called the logger.
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();

            if (!clazz.equals(Logger.class)) {
                caller = trace[i].getMethodName();
                break;
            }
        }

        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(),
                caller,
                message);
    }

    private static String getTag() {
        return "JavaLog";
    }
}
