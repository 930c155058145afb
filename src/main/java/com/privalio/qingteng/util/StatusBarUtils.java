package com.privalio.qingteng.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and text colour of an Activity's window. Every call is a no-op for a null
 * Activity (a fragment that is not attached).
 */
public class StatusBarUtils {

    private static final int LAYOUT_BEHIND_STATUS_BAR =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Lets the window draw the status bar background itself, so a colour set later shows.
     */
    public static void init(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Colours the status bar with color darkened by alpha (0 = the colour itself, 255 = black);
     * the content is laid out below the bar.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (activity == null) return;
        init(activity);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~LAYOUT_BEHIND_STATUS_BAR);
        activity.getWindow().setStatusBarColor(darken(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha);
    }

    /**
     * Content is drawn behind a half-transparent black status bar.
     */
    public static void setTranslucent(Activity activity) {
        layOutBehindStatusBar(activity, Color.argb(0x40, 0, 0, 0));
    }

    /**
     * Content is drawn behind a fully transparent status bar.
     */
    public static void setTransparent(Activity activity) {
        layOutBehindStatusBar(activity, Color.TRANSPARENT);
    }

    /**
     * Dark icons and text, for a light status bar. Needs Android 6; older systems keep light text.
     */
    public static void useDarkStatusText(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Light icons and text, for a dark status bar.
     */
    public static void useLightStatusText(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void layOutBehindStatusBar(Activity activity, int barColor) {
        if (activity == null) return;
        init(activity);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | LAYOUT_BEHIND_STATUS_BAR);
        activity.getWindow().setStatusBarColor(barColor);
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) return color | 0xFF000000;
        float keep = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.rgb(red, green, blue);
    }
}
