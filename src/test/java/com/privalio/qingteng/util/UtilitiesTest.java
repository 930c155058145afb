/*
 * Checks three helpers the screens rely on, each in its own test. GenericTypeResolver must read
 * the type arguments of a class's interface. CountDownTextView must run two countdowns of length 5
 * in a row. LoadingDialogUtils must keep only one loading dialog showing at a time. The countdown
 * test advances Robolectric's main looper by hand, so no real time passes.
 */
package com.privalio.qingteng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.privalio.qingteng.AppTestCase;
import com.privalio.qingteng.views.CountDownTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The shared pieces that the screens rest on: type arguments, the code countdown, the loading dialog. */
public class UtilitiesTest extends AppTestCase {

    /**
     * Two type parameters let the test ask for index 0 and index 1 separately.
     */
    interface Pair<A, B> {
    }

    /**
     * Fixes the arguments as String and Integer, the classes the resolver must return for indexes
     * 0 and 1.
     */
    static class Names implements Pair<String, Integer> {
    }

    @Test
    public void eachTypeArgumentOfTheOneInterfaceIsRead() {
        assertEquals(String.class, GenericTypeResolver.resolveInterfaceArgument(new Names(), 0));
        assertEquals(Integer.class, GenericTypeResolver.resolveInterfaceArgument(new Names(), 1));
    }

    @Test
    public void aCountdownOfAnotherLengthIsIdleBeforeAndAfterEachRun() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownTextView countdown = new CountDownTextView(screen);
        screen.setContentView(countdown);
        countdown.setContent("获取验证码");
        // With 5, the first looper pass shows 4S重新获取, and four more seconds bring back the content
        // text.
        countdown.setTimes(5);
        // The second run shows the view resets after the first run: idle and enabled again.
        for (int run = 0; run < 2; run++) {
            assertTrue(countdown.isIdle());
            countdown.startCountdown();
            ShadowLooper.idleMainLooper();
            assertEquals("4S重新获取", countdown.getText().toString());
            assertFalse(countdown.isIdle());
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertEquals("获取验证码", countdown.getText().toString());
            assertTrue(countdown.isEnabled());
        }
    }

    @Test
    public void aSecondLoadingDialogReplacesTheFirst() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogUtils.showLoading(screen);
        Dialog first = ShadowDialog.getLatestDialog();
        LoadingDialogUtils.showLoading(screen);
        // Showing again must dismiss the first dialog instead of stacking a second one.
        assertFalse(first.isShowing());
        // Takes no screen and must close the dialog shown last.
        LoadingDialogUtils.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
