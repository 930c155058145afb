/*
 * Exercises the update check against the stub API server. The first test restarts the server on a
 * copy of its data that advertises a newer version, so the home screen's check shows the update
 * popup, downloads the file and starts the package installer. The second test uses the unchanged
 * data, where settings shows a toast instead of the popup. The first test swaps the shared server
 * field and the qingteng.server property before the fragment is hosted, so the app's requests
 * reach the new server.
 */
package com.privalio.qingteng.kotlin.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.privalio.qingteng.R;
import com.privalio.qingteng.ui.home.HomeFragment;
import com.privalio.qingteng.ui.settings.SettingsActivity;
import com.privalio.qingteng.update.UpdateInfoPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/** The update check (/version/upgrade): the home's check offers a new version and installs it; settings says when there is none. */
public class UpdateCheckTest extends ScreenTestCase {

    @Test
    public void homeOffersANewVersionThenDownloadsChecksAndInstallsIt() throws Exception {
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        // The expected checksum is the MD5 of the payload as 32 lowercase hex digits; %032x keeps
        // leading zeros that BigInteger would drop, so a digest starting with byte 0x0a gives
        // "0a..." and not "a...".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        Path data = Files.createTempDirectory("apidata");
        // Copies each stub data file into a temporary directory, so the edits below leave the
        // shared stub files untouched.
        try (var files = Files.list(Paths.get("stubs/apiserver/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        Path settings = data.resolve("settings.json");
        // Each replace matches only the exact text given. If the stub file spells a field
        // differently, that field stays as it was, and the check keeps seeing 1.3.0 as the latest
        // version.
        Files.writeString(settings, Files.readString(settings).replace("\"latest\": \"1.3.0\"", "\"latest\": \"1.4.0\"")
                .replace("\"apkUrl\": \"\"", "\"apkUrl\": \"{base}/img/app-update.png\"")
                .replace("\"apkMD5\": \"\"", "\"apkMD5\": \"" + md5 + "\"")
                .replace("\"updateDesc\": \"\"", "\"updateDesc\": \"修复了已知问题\""));
        Files.createDirectories(data.resolve("img"));
        Files.write(data.resolve("img/app-update.png"), apk);
        // The server restarts on port 0 so it takes a free port, and the property is set again
        // because the old base URL no longer answers.
        server.stop();
        server = ApiServer.start(0, data);
        System.setProperty("qingteng.server", server.baseUrl());

        host(new HomeFragment());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateInfoPopup);
        Dialog popup = ShadowDialog.getLatestDialog();
        List<String> texts = visibleTexts(popup.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("发现新版本", "版本 1.4.0", "修复了已知问题", "以后再说")));
        popup.findViewById(R.id.tv_update_now).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "update_1.4.0.apk");
        // The file saved in the app's downloads directory, named after the new version, must hold
        // exactly the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void settingsSaysWhenThereIsNoNewVersion() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.get().findViewById(R.id.tv_check_for_updates).performClick();
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateInfoPopup);
        // A turned screen is given the check's last status again, before any check of its own.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }
}
