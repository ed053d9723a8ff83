/*
 * Robolectric tests of the app's update check. publish decides what version.json says, and
 * MainActivity or UpdateCheckTask compares it with the installed build. Accepting the update
 * dialog leads either to the install permission screen or to a download into the cache and an
 * install intent through FileProvider. shown and updateDialog find showing dialogs by their text,
 * and update clicks the positive button and idles the main looper so the click's work runs. Each
 * test starts with installs unpermitted and ends with the property cleared and the network back
 * on.
 */
package com.example.aiassistant;

import static com.example.aiassistant.ActivationTest.find;
import static com.example.aiassistant.ActivationTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.workers.UpdateCheckTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Net.start();
        app = RuntimeEnvironment.getApplication();
        reset(shadowOf(app.getPackageManager()));
    }

    /** Installs unpermitted; FileProvider forgets the last test's folders. */
    static void reset(ShadowPackageManager pm) {
        pm.setCanRequestPackageInstalls(false);
        // Robolectric builds a fresh application for each test, but FileProvider keeps its path
        // strategies in a static cache. Without clearing it, URIs would resolve against an earlier
        // application's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        // Clearing these keeps one test's version file and offline state from leaking into the
        // next.
        System.clearProperty("stubs.version");
        Net.network(true);
    }

    /** What version.json says from now on. */
    private void publish(int versionCode, String url) throws Exception {
        File file = File.createTempFile("version", ".json");
        // The JSON carries the version code, the APK url and one notes line, which the tests look
        // for as the what's-new text.
        Files.writeString(file.toPath(), "{\"versionCode\": " + versionCode + ", \"url\": \"" + url + "\", \"notes\": \"• جديد\"}");
        System.setProperty("stubs.version", file.getPath());
    }

    private static List<Dialog> shown(String text) {
        // Only dialogs still showing count, and a match needs a TextView whose whole text equals
        // the given string.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && find(d.getWindow().getDecorView(), v -> v instanceof TextView t && t.getText().toString().equals(text)) != null).toList();
    }

    private static AlertDialog updateDialog() {
        // Returns null when no update dialog is showing, which the tests assert directly.
        return (AlertDialog) shown("يتوفّر تحديث").stream().findFirst().orElse(null);
    }

    private static void update() {
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerVersionDownloadsAndStartsTheInstaller() throws Exception {
        publish(68, "https://app.example/files/aiassistant-68.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newer version at launch shows two dialogs, one offering the update and one with the
        // notes, and the notes dialog is dismissed first.
        until(() -> shown("يتوفّر تحديث").size() == 1 && shown("• جديد").size() == 1);
        ((AlertDialog) shown("• جديد").get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Without install permission, accepting the update only shows a toast and opens the
        // unknown-sources settings, and nothing is downloaded.
        update();
        assertEquals("اسمح بتثبيت التطبيقات من المساعد الذكي، ثم اضغط «تحديث» مجدداً", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The update button runs the check again, this time with the permission granted.
        activity.findViewById(R.id.main_update).performClick();
        until(() -> updateDialog() != null);
        update();
        assertEquals("جاري تنزيل التحديث…", ShadowToast.getTextOfLatestToast());
        // The download finishes off the main thread, so the test waits for the install intent.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The APK is exposed through the FileProvider authority as cache/update.apk, with the
        // package-archive MIME type.
        assertEquals(Uri.parse("content://com.example.aiassistant.fileprovider/cache/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cached file holds the body fetched for the published path.
        assertEquals("stand-in package /files/aiassistant-68.apk", Files.readString(new File(app.getCacheDir(), "update.apk").toPath()));

        // What's new shows once for this build.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> shown("يتوفّر تحديث").size() == 1);
        assertEquals(0, shown("• جديد").size());
    }

    @Test
    public void versionEqualOlderNewerAndFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither 66 nor 67 is newer than the installed build. The silent check (false) says
        // nothing, the user-started one (true) reports being up to date, and no dialog shows.
        for (int version : new int[]{66, 67}) {
            publish(version, "https://app.example/files/aiassistant-" + version + ".apk");
            new UpdateCheckTask(activity, false, 2).run();
            assertNull(ShadowToast.getTextOfLatestToast());
            new UpdateCheckTask(activity, true, 2).run();
            assertEquals("أنت على آخر إصدار", ShadowToast.getTextOfLatestToast());
            assertNull(updateDialog());
            // The toast is reset so the next round's silent check can be told apart.
            ShadowToast.reset();
        }

        // Newer, but its file is missing.
        publish(68, "https://app.example/aiassistant-68.apk");
        new UpdateCheckTask(activity, false, 2).run();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        update();
        until(() -> "تعذّر تنزيل التحديث — تأكد من الإنترنت".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Offline, a silent check fails quietly while a user-started one reports the failure.
        Net.network(false);
        ShadowToast.reset();
        new UpdateCheckTask(activity, false, 2).run();
        assertNull(ShadowToast.getTextOfLatestToast());
        new UpdateCheckTask(activity, true, 2).run();
        assertEquals("تعذّر التحقق من التحديث — تأكد من الإنترنت", ShadowToast.getTextOfLatestToast());
    }
}
