/*
 * Builds each screen's activity under Robolectric and checks its first text, that its controls
 * have click listeners, and where a tap leads. A tap leads either to a started activity, read from
 * the shadow application after the main looper idles, or to a playback service start. The radio
 * and TV screens are also taken through pause, stop and destroy, to check that they clear the
 * static RadioService.stateListener and TvActivity.active. The store test waits for the catalogue
 * from Net before counting its cards.
 */
package com.example.aiassistant;

import static com.example.aiassistant.ActivationTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.assistant.ui.ChannelCatalog;
import app.assistant.ui.Stations;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import stubs.net.Net;

/** Each screen opens through its own activity class with its views and working controls. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a start posted after the click has happened; getNextStartedActivity removes
     * the intent, so each call sees the next activity started.
     */
    private Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void activationScreenShowsCodeEntryAndItsControls() throws Exception {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertEquals("تفعيل", text(activity, R.id.ac_activate_btn));
        // The licence check's answer comes from its own thread.
        until(() -> text(activity, R.id.ac_status).equals("أدخل كود التفعيل"));
        for (int id : new int[]{R.id.ac_activate_btn, R.id.ac_buy_btn, R.id.ac_privacy_btn}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        activity.findViewById(R.id.ac_privacy_btn).performClick();
        // The privacy button opens its page as the data URL of the started intent.
        assertEquals("https://activation.example/privacy.php", nextStarted().getDataString());
    }

    @Test
    public void mainScreenHasEveryControlAndOpensTheScreensItNames() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("أضف مفتاح Gemini للبدء", text(activity, R.id.main_status));
        int[] controls = {R.id.main_start, R.id.main_stop, R.id.main_api_key, R.id.main_settings, R.id.main_help,
                R.id.main_steering_key, R.id.main_license, R.id.main_update, R.id.main_radio, R.id.main_tv,
                R.id.main_dua, R.id.main_store};
        for (int id : controls) {
            // Every listed control must be both visible and have a click listener.
            assertTrue(activity.findViewById(id).getVisibility() == View.VISIBLE && activity.findViewById(id).hasOnClickListeners());
        }
        activity.findViewById(R.id.main_help).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.main_radio).performClick();
        assertEquals(RadioActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.main_tv).performClick();
        assertEquals(TvActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.main_license).performClick();
        Intent licence = nextStarted();
        assertEquals(ActivationActivity.class.getName(), licence.getComponent().getClassName());
        // The licence button opens ActivationActivity with force_buy set to true.
        assertTrue(licence.getBooleanExtra("force_buy", false));
    }

    @Test
    public void helpScreenShowsTheGuideAndGoesBack() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(text(activity, R.id.ac_help_root).startsWith("كيف تستخدم المساعد الذكي"));
        activity.findViewById(R.id.ac_help_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void radioScreenListsEveryStationAndPlaysTheTappedOne() {
        ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class).setup();
        RadioActivity activity = screen.get();
        assertEquals(Stations.stations.size(), activity.rows.size());
        assertEquals("اختر محطة", activity.statusView.getText().toString());
        // Building the screen registers stateListener, and destroying it clears it, as the last
        // assertion checks.
        assertTrue(RadioService.stateListener != null);
        activity.rows.get(1).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.example.aiassistant.RADIO_PLAY", play.getAction());
        // The play request carries the row's visible text as the station name.
        assertEquals(activity.rows.get(1).getText().toString(), play.getStringExtra("name"));
        // Moves the screen through pause, stop and destroy in the lifecycle's order.
        screen.pause().stop().destroy();
        assertNull(RadioService.stateListener);
    }

    @Test
    public void tvScreenListsEveryChannelAndPlaysTheTappedOne() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<TvActivity> screen = Robolectric.buildActivity(TvActivity.class).setup();
        TvActivity activity = screen.get();
        // rows maps each channel to its row view; the first entry's channel url must be the one in
        // the TV_PLAY intent.
        assertEquals(ChannelCatalog.channels.size(), activity.rows.size());
        assertEquals("اختر قناة", activity.nowPlaying.getText().toString());
        // active points at the live screen until it is destroyed.
        assertSame(activity, TvActivity.active);
        activity.rows.values().iterator().next().performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.example.aiassistant.TV_PLAY", play.getAction());
        assertEquals(activity.rows.keySet().iterator().next().url, play.getStringExtra("url"));
        screen.pause().stop().destroy();
        assertNull(TvActivity.active);
    }

    @Test
    public void storeScreenLoadsTheCatalogueIntoCards() throws Exception {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Waits up to 20 s of wall time for appEntries to fill, idling 10 ms each round; it does
        // not fail on timeout, and the next assertion reports an empty list.
        for (long end = System.currentTimeMillis() + 20000; activity.appEntries.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        int apps = activity.appEntries.size();
        assertTrue(apps > 0);
        // The status line starts with the number of loaded apps.
        assertEquals(apps + " تطبيق مختار يعمل على سيارتك", activity.statusView.getText().toString());
        // One card per app, then the two closing lines.
        assertEquals(apps + 2, activity.listBox.getChildCount());
        // statusViews holds one install button per app, each clickable.
        assertEquals(apps, activity.statusViews.size());
        for (TextView button : activity.statusViews.values()) {
            assertEquals("تثبيت", button.getText().toString());
            assertTrue(button.hasOnClickListeners());
        }
    }
}
