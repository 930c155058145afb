package com.privalio.qingteng;

import android.app.Activity;
import android.app.Dialog;

import com.privalio.qingteng.activity.AgreementDialogActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host (README: mvn -B test -Dtest=StartApp): the replacement API server, then the
 * manifest's launcher, going on as a user would to the main screen and printing each screen it reaches.
 */
public class StartApp extends AppTestCase {

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        System.out.println("   " + visibleTexts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
        }
    }

    @Test
    public void start() {
        System.out.println("== API server at " + System.getProperty("qingteng.server"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        AgreementDialogActivity agreement = next(splash, AgreementDialogActivity.class);
        print(agreement);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        MainActivity main = next(agreement, MainActivity.class);
        waitUntil(() -> true);
        print(main);
    }
}
