/*
 * Drives the settings screen in Robolectric as a logged-in user: it checks the visible texts, then
 * clicks feedback, clear cache and log out in that order, since logging out ends the session the
 * earlier steps run under. Logging out is confirmed through the dialog's positive button. The test
 * then checks that the login state and the PPU request parameter are both gone, and that the
 * screen finished with RESULT_OK.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privalio.qingteng.R;
import com.privalio.qingteng.common.ParamUtils;
import com.privalio.qingteng.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Kotlin settings screen: version and protocol, feedback, clear cache, log out. */
public class SettingsTest extends ScreenTestCase {

    @Test
    public void showsVersionOpensFeedbackClearsCacheAndLogsOut() {
        logIn("13800000004");
        // Logging in must have put PPU into the shared request parameters, and the log-out step
        // later checks that it is removed again.
        assertTrue(ParamUtils.INSTANCE.getParams().containsKey("PPU"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<String> texts = visibleTexts(settings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("当前版本：1.3.0", "《用户协议》和《隐私政策》", "退出登录")));

        settings.findViewById(R.id.tv_feedback).performClick();
        assertEquals(".activity.FeedbackActivity", startedClass());
        settings.findViewById(R.id.tv_clear_cache).performClick();
        // The clear-cache result toast appears only after main-looper work runs; idling for one
        // second lets delayed tasks due within that time run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("已清理", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(login().isLogin());
        assertFalse(ParamUtils.INSTANCE.getParams().containsKey("PPU"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
    }
}
