/*
 * Drives the first launch under Robolectric. The splash screen's delay is idled past, and the
 * agreement dialog is answered with either button. The main screen is then checked for three tabs
 * and a third tab that moves the pager. A third test closes the splash early and checks that no
 * screen starts. AppUtils' consent flag tells the two answers apart.
 */
package com.privalio.qingteng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.activity.AgreementDialogActivity;
import com.privalio.qingteng.activity.MainActivity;
import com.privalio.qingteng.activity.SplashActivity;
import com.privalio.qingteng.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher on the first run: the agreement, either answer, then the main screen with its three tabs. */
public class StartPathTest extends AppTestCase {

    /**
     * This path is shared by both answers. answerId must be a view inside the latest dialog;
     * otherwise findViewById returns null and the click throws.
     */
    private MainActivity startAndAnswer(int answerId) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the paused main looper six seconds lets the splash's delayed start run, so
        // next finds AgreementDialogActivity.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        AgreementDialogActivity agreement = next(splash, AgreementDialogActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answerId).performClick();
        MainActivity main = next(agreement, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // Selecting tab index 2 must move the view pager to page 2. Idling runs the selection's
        // posted work before the check.
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        return main;
    }

    @Test
    public void confirmingTheAgreementOpensTheTabs() {
        startAndAnswer(R.id.tvConfirm);
        assertTrue(AppUtils.hasShownDialog());
    }

    @Test
    public void cancellingTheAgreementOpensTheTabsWithoutConsent() {
        startAndAnswer(R.id.tvCancel);
        assertFalse(AppUtils.hasShownDialog());
    }

    @Test
    public void aSplashClosedBeforeTheFadeEndsOpensNothing() {
        // Closed by Back before it is shown: on Robolectric, showing it or idling runs the whole fade at once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The looper is idled past the same six seconds after destroy. The null next-started
        // intent shows the pending start was dropped.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
