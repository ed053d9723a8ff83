/*
 * Drives StoreActivity against the catalogue served through Net and Robolectric's package manager,
 * which UpdateTest.reset clears before each test. loaded waits until the status line counts 3
 * apps, after which the cards sit in listBox in catalogue order. row and text walk a card's view
 * tree by child index, so a change to the card layout breaks them. The tests cover a button
 * switching to open once its app is installed and the screen resumes, and the install-permission
 * step before downloading. They also cover failures with the network off and the main screen's
 * store button showing a toast instead of opening the store.
 */
package com.example.aiassistant;

import static com.example.aiassistant.ActivationTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Application app;
    private ShadowPackageManager pm;

    @Before
    public void setUp() throws Exception {
        Net.start();
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
        // Clears package manager state so apps and install permission from earlier tests do not
        // change the button labels.
        UpdateTest.reset(pm);
    }

    @After
    public void tearDown() {
        Net.network(true);
    }

    private StoreActivity loaded(ActivityController<StoreActivity> controller) throws Exception {
        StoreActivity activity = controller.setup().get();
        // The catalogue holds exactly 3 apps, so this text means loading finished.
        until(() -> activity.statusView.getText().toString().equals("3 تطبيق مختار يعمل على سيارتك"));
        return activity;
    }

    /** A card's row: icon, texts, button. */
    private static ViewGroup row(StoreActivity activity, int index) {
        // Each card's first child is its row: child 0 the icon, child 1 the text column, child 2
        // the button.
        return (ViewGroup) ((ViewGroup) activity.listBox.getChildAt(index)).getChildAt(0);
    }

    private static String text(ViewGroup group, int index) {
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    @Test
    public void cardsInstallAndOpen() throws Exception {
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class);
        StoreActivity activity = loaded(controller);
        ViewGroup waze = row(activity, 0), texts = (ViewGroup) waze.getChildAt(1);
        assertEquals("Waze", text(texts, 0));
        assertEquals("ملاحة · 38 MB", text(texts, 1));
        assertEquals("ملاحة وتنبيهات الطريق", text(texts, 2));
        assertEquals("تثبيت", text(waze, 2));
        // The icon arrives asynchronously; the test waits for a bitmap drawable 64 px wide.
        until(() -> ((ImageView) waze.getChildAt(0)).getDrawable() instanceof BitmapDrawable d && d.getBitmap().getWidth() == 64);

        // Installed while away: "open" opens it.
        ComponentName launcher = new ComponentName("com.waze", "com.waze.Main");
        // A launcher activity with a MAIN/LAUNCHER filter makes the card's package look installed
        // and launchable.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        // The labels are rechecked on resume, so pausing and resuming turns the button into the
        // open label.
        controller.pause().resume();
        assertEquals("فتح", text(waze, 2));
        waze.getChildAt(2).performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // Install: first the permission setting, then download and installer.
        TextView spotify = (TextView) row(activity, 1).getChildAt(2);
        // Without install permission, the first tap opens the unknown-app-sources settings screen
        // instead of downloading.
        spotify.performClick();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(app).getNextStartedActivity().getAction());
        pm.setCanRequestPackageInstalls(true);
        // With permission, the button shows the download label, and the installer later starts
        // with a FileProvider URI to the APK in the cache; then the button resets and is clickable
        // again.
        spotify.performClick();
        assertEquals("تنزيل…", spotify.getText().toString());
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.example.aiassistant.fileprovider/cache/com.spotify.music.apk"), install.getData());
        assertEquals("تثبيت", spotify.getText().toString());
        assertTrue(spotify.isClickable());
    }

    @Test
    public void loadFailureDownloadFailureAndLicenceGate() throws Exception {
        StoreActivity activity = loaded(Robolectric.buildActivity(StoreActivity.class));
        pm.setCanRequestPackageInstalls(true);
        // Cutting the network after the catalogue loaded makes only the download of card 2 fail: a
        // toast, and no installer started.
        Net.network(false);
        row(activity, 2).getChildAt(2).performClick();
        until(() -> "تعذّر تنزيل التطبيق — تأكد من الإنترنت".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second screen built while offline cannot load the catalogue, so it shows the error
        // status and no cards.
        StoreActivity offline = Robolectric.buildActivity(StoreActivity.class).setup().get();
        until(() -> offline.statusView.getText().toString().equals("تعذّر تحميل المتجر — تأكد من الإنترنت"));
        assertEquals(0, offline.listBox.getChildCount());

        // No licence is set up here, and the main screen's store button only shows a toast and
        // starts no activity.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_store).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("متجر التطبيقات متاح للمشتركين — فعّل ترخيصك مدى الحياة", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
