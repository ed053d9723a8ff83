/*
 * Runs the floating assistant's jobs end to end under Robolectric: starting and stopping from
 * MainActivity, the bubble and panel overlays, full voice turns, settings and voice preview, dua
 * cards, the steering key and boot start. A fake microphone supplies PCM, Net answers requests,
 * and a static AudioTrack listener counts the bytes played. When the hold latch is set, that
 * listener blocks the writing thread, which keeps playback in progress while a test stops it. The
 * say() and waitFor() helpers run a tap-driven turn and idle the main looper until the panel shows
 * the expected text.
 */
package com.example.aiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.assistant.ui.AssistantState;
import app.assistant.ui.DuaMessages;
import app.assistant.ui.Look;
import app.assistant.ui.ModelTurn;
import common.LicenseUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.Net;

/** The floating assistant's jobs, each through the app's own classes against the stand-ins. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AssistantTest {
    /**
     * The panel text shown for a turn that contains only end.
     */
    static final String GOODBYE = "العفو، أنا موجود وقت ما تحتاجني";
    Application app;
    /**
     * Each track that received a write, in order. This is used to read the volume set on the first
     * reply's track.
     */
    final List<AudioTrack> tracks = new ArrayList<>();
    final AtomicLong played = new AtomicLong();
    /**
     * When set, the listener waits on this latch inside each write, so playback stays blocked
     * until it is counted down.
     */
    volatile CountDownLatch hold;
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        tracks.add(track);
        played.addAndGet(data.length);
        try {
            if (hold != null) hold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        // Gives every test a key and an unexplained notes_seen value of 67 in the app's
        // preferences.
        prefs().edit().putString("api_key", "AIzaTestKey").putInt("notes_seen", 67).apply();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        // Releases any write still blocked on hold, so no playback thread is left waiting after
        // the test.
        if (hold != null) hold.countDown();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("assistant", 0);
    }

    /** The microphone hears pcm, then silence; in real time when slow. */
    static void mic(byte[] pcm, boolean slow) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // The buffer lives in each new source, so every new recording hears pcm from the start
            // again.
            final ByteBuffer left = ByteBuffer.wrap(pcm);

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, left.remaining());
                left.get(data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (byte) 0);
                try {
                    // At 32 bytes per ms, sleeping size / 32 ms makes each read take as long as
                    // the sound it returns.
                    if (slow) Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        // One more idle after the condition holds, so UI work queued by the final change also
        // runs.
        ShadowLooper.idleMainLooper();
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A drag with no offset is a tap. holdMs moves the looper clock between down and move, so a
     * long hold reaches long-press timers.
     */
    static void drag(View v, float dx, float dy, long holdMs) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        ShadowLooper.idleMainLooper(holdMs, MILLISECONDS);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        ShadowLooper.idleMainLooper();
    }

    void say(FloatingService s, String heard, String shown) throws InterruptedException {
        mic(Net.tone(16000, 24000, 0, 300), false);
        Net.say(heard);
        drag(s.bubble, 0, 0, 0);
        // The turn counts as finished only when the panel shows the expected text and the engine's
        // focusRequest has been cleared.
        waitFor(() -> shown.equals(s.panel.getText().toString()) && s.engine.focusRequest == null);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        // Depth-first search that returns the first view of the given type, including the root
        // itself.
        for (int i = 0; root instanceof ViewGroup g && i < g.getChildCount(); i++) {
            T found = child(g.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startAsksForOverlayThenMicrophoneAndStopClearsAutostart() {
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = main();
        a.findViewById(R.id.main_start).performClick();
        // Without overlay permission, the first click only opens the overlay settings screen.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.main_start).performClick();
        // With overlay permission but no microphone permission, no service starts yet, so the
        // click must request the permission.
        assertNull(shadowOf(app).getNextStartedService());
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.RECORD_AUDIO", asked[0]);
        shadowOf(app).grantPermissions(asked[0]);
        // Request code 1. The results are GRANTED for the first permission and DENIED for the
        // others, which is enough to start the service.
        a.onRequestPermissionsResult(1, asked, new int[]{0, -1, -1});
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("autostart", false));
        a.findViewById(R.id.main_stop).performClick();
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean("autostart", true));
        assertEquals("متوقف", a.statusText.getText().toString());
    }

    @Test
    public void bubbleDragsTapsAndLongPressStopsSpeechPanelFollows() throws Exception {
        FloatingService s = Robolectric.buildService(FloatingService.class).create().get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertTrue(windows.contains(s.bubble) && windows.contains(s.panel));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, s.bubbleParams.type);
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        drag(s.bubble, 50, 100, 0);
        // A 50,100 drag lands the bubble at (66, 260). The drag is not a tap, so it does not start
        // listening.
        assertEquals(66, s.bubbleParams.x);
        assertEquals(260, s.bubbleParams.y);
        assertFalse(s.engine.recording);
        // a tap listens; the orb takes the listening colours; a second tap stops
        mic(new byte[0], true);
        drag(s.bubble, 0, 0, 0);
        assertTrue(s.engine.recording);
        // Robolectric ends "infinite" animators after a few cycles; the orb's runs for good on a device
        s.bubble.animator.start();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(AssistantState.LISTENING, s.bubble.state);
        assertEquals(((Look) s.bubble.stateStyles.get(AssistantState.LISTENING)).core, s.bubble.coreColor);
        assertEquals("تكلّم...", s.panel.getText().toString());
        // The panel is placed 84 px to the right of the bubble.
        assertEquals(66 + 84, s.panelParams.x);
        drag(s.bubble, 0, 0, 0);
        assertFalse(s.engine.recording);
        assertEquals(AssistantState.IDLE, s.bubble.state);
        // With no activity, the panel hides itself within 8 s.
        ShadowLooper.idleMainLooper(8, SECONDS);
        assertEquals(View.GONE, s.panel.getVisibility());
        // speech that is playing: the orb speaks; a long press stops it mid-way
        hold = new CountDownLatch(1);
        mic(Net.tone(16000, 24000, 0, 300), false);
        Net.say("مرحبا");
        drag(s.bubble, 0, 0, 0);
        waitFor(() -> played.get() > 0);
        assertEquals(AssistantState.SPEAKING, s.bubble.state);
        // A 750 ms hold is a long press, which stops speech while the first write is still blocked
        // on hold.
        drag(s.bubble, 0, 0, 750);
        hold.countDown();
        waitFor(() -> s.engine.audioTrack == null);
        assertFalse(s.engine.playing);
        assertEquals(AssistantState.IDLE, s.bubble.state);
        // Only the first blocked 4096-byte write reached the speaker before the stop.
        assertEquals(4096, played.get());
        // the panel: a drag moves it and keeps it there, a tap hides it
        drag(s.panel, 30, 40, 0);
        assertEquals(180, s.panelParams.x);
        assertTrue(s.active);
        s.engine.showStatus("x");
        ShadowLooper.idleMainLooper();
        // A new status does not move a panel the user has dragged.
        assertEquals(180, s.panelParams.x);
        drag(s.panel, 0, 0, 0);
        assertEquals(View.GONE, s.panel.getVisibility());
    }

    @Test
    public void voiceTurnRepliesSpeaksRunsCallsEndsAndReportsErrors() throws Exception {
        // A tts_volume of 40 becomes a track volume of 0.4.
        prefs().edit().putInt("tts_volume", 40).apply();
        FloatingService s = Robolectric.buildService(FloatingService.class).create().get();
        say(s, "مرحبا", "سمعتك تقول: «مرحبا»");
        long spoken = played.get();
        assertTrue(spoken > 50000);
        assertEquals(0.4f, (float) ReflectionHelpers.getField(tracks.get(0), "mLeftVolume"), 0.001f);
        assertEquals("سمعتك تقول: «مرحبا»", ((ModelTurn) s.engine.pendingChunks.get(0)).text);
        // a call runs through handleCommand; its result is the summary, not spoken
        say(s, "set_volume action=mute", "كتمت الصوت");
        // Stream 3 is STREAM_MUSIC. The mute call set it to 0.
        assertEquals(0, ((android.media.AudioManager) s.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(3));
        assertEquals("كتمت الصوت", ((ModelTurn) s.engine.pendingChunks.get(1)).text);
        say(s, "end", GOODBYE);
        assertEquals(2, s.engine.pendingChunks.size());
        // Neither the call nor the end turn added any speech to the count.
        assertEquals(spoken, played.get());
        assertEquals(AssistantState.IDLE, s.bubble.state);
        // a silent take, a refused key, no key
        mic(new byte[0], false);
        drag(s.bubble, 0, 0, 0);
        waitFor(() -> !s.engine.recording && "لم أسمع شيئاً — حاول مجدداً".equals(s.panel.getText().toString()));
        prefs().edit().putString("api_key", "wrong").apply();
        say(s, "مرحبا", "رفض Gemini الطلب (400) — تأكد من مفتاح Gemini");
        prefs().edit().putString("api_key", "").apply();
        say(s, "مرحبا", "رفض Gemini الطلب (403) — تأكد من مفتاح Gemini");
        // Refused and failed turns add no history.
        assertEquals(2, s.engine.pendingChunks.size());
    }

    @Test
    public void settingsSaveAndPreviewTheChosenVoice() throws Exception {
        prefs().edit().remove("api_key").apply();
        MainActivity a = main();
        a.findViewById(R.id.main_settings).performClick();
        AlertDialog d = dialog();
        View root = d.getWindow().getDecorView();
        child(root, EditText.class).setText("  سارة ");
        child(root, SeekBar.class).setProgress(30);
        // Radio id 2 is saved as the voice "Charon".
        child(root, RadioGroup.class).check(2);
        View tryVoice = findText(root, "جرّب الصوت");
        tryVoice.performClick();
        assertEquals("أضف مفتاح Gemini أولاً", ShadowToast.getTextOfLatestToast());
        prefs().edit().putString("api_key", "AIzaTestKey").apply();
        // Holding the write keeps the sample playing, so closing the dialog later has something to
        // stop.
        hold = new CountDownLatch(1);
        tryVoice.performClick();
        waitFor(() -> played.get() > 0);
        AudioTrack sample = LicenseUtils.sampleTrack;
        assertEquals(0.3f, (float) ReflectionHelpers.getField(sample, "mLeftVolume"), 0.001f);
        press(AlertDialog.BUTTON_POSITIVE);
        // The saved name is trimmed of the spaces typed around it.
        assertEquals("سارة", prefs().getString("user_name", null));
        assertEquals("Charon", prefs().getString("tts_voice", null));
        assertEquals(30, prefs().getInt("tts_volume", 0));
        // closing the dialog stops the sample
        a.findViewById(R.id.main_settings).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        // Closing the dialog stops the sample track and clears LicenseUtils.sampleTrack.
        assertNull(LicenseUtils.sampleTrack);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, sample.getPlayState());
        hold.countDown();
    }

    static View findText(View root, String text) {
        if (root instanceof TextView t && text.equals(t.getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup g && i < g.getChildCount(); i++) {
            View found = findText(g.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void duaDialogSavesAndServiceShowsCardsAtTheInterval() {
        MainActivity a = main();
        a.findViewById(R.id.main_dua).performClick();
        // An interval of 0 is clamped to 1 minute when saved, as the toast and the stored value
        // show.
        child(dialog().getWindow().getDecorView(), EditText.class).setText("0");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("تم — تظهر كل 1 دقيقة", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("dua_minutes", 0));
        FloatingService s = Robolectric.buildService(FloatingService.class).create().get();
        ShadowLooper.idleMainLooper();
        // The first card appears as soon as the service starts.
        assertEquals(DuaMessages.items.get(0), s.duaView.getText().toString());
        ShadowLooper.idleMainLooper(10, SECONDS);
        // A card hides itself within 10 s.
        assertNull(s.duaView);
        ShadowLooper.idleMainLooper(50, SECONDS);
        // The next card is due 60 s after the first, at 10 + 50 s.
        assertEquals(DuaMessages.items.get(1), s.duaView.getText().toString());
        // Tapping a card dismisses it.
        s.duaView.performClick();
        assertNull(s.duaView);
        // off: no further card
        a.findViewById(R.id.main_dua).performClick();
        View root = dialog().getWindow().getDecorView();
        child(root, EditText.class).setText("abc");
        child(root, CheckBox.class).setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("تم إيقاف الأذكار", ShadowToast.getTextOfLatestToast());
        // A non-number is stored as 20 minutes. With the box unchecked, cards are off whatever the
        // interval.
        assertEquals(20, prefs().getInt("dua_minutes", 0));
        ShadowLooper.idleMainLooper(5, MINUTES);
        assertNull(s.duaView);
    }

    @Test
    public void steeringButtonDialogsEnableTheServiceAndTheKeyToggles() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.main_steering_key).performClick();
        assertEquals("تفعيل زر الستيرنق", shadowOf(dialog()).getTitle().toString());
        // With no app handling ACTION_VOICE_COMMAND, the voice-input button is hidden.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ComponentName car = new ComponentName("com.car.voice", "com.car.voice.Assistant");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(car);
        // Adds an activity that handles ACTION_VOICE_COMMAND, so the next dialog shows the
        // voice-input settings button.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(car, new IntentFilter(Intent.ACTION_VOICE_COMMAND));
        a.findViewById(R.id.main_steering_key).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // allowed to write secure settings: the service is turned on in the background
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        a.findViewById(R.id.main_steering_key).performClick();
        assertEquals("جاري تفعيل زر الستيرنق…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> LicenseUtils.isAccessibilityServiceEnabled(a));
        a.findViewById(R.id.main_steering_key).performClick();
        assertEquals("زر الستيرنق مفعّل", shadowOf(dialog()).getTitle().toString());
        // the car's voice key starts the assistant listening
        MicKeyService keys = Robolectric.buildService(MicKeyService.class).create().get();
        // Keys other than the voice key are passed on.
        assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOICE_ASSIST)));
        // Key down is consumed but starts nothing. The toggle is sent on key up.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOICE_ASSIST)));
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.ACTION_TOGGLE, toggle.getAction());
        mic(new byte[0], true);
        // Starting the service with the toggle intent starts listening.
        FloatingService s = Robolectric.buildService(FloatingService.class, toggle).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        assertTrue(s.engine.recording);
        // Stops the take so its reads do not outlast the test.
        s.engine.stop();
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutostartAndRechecksTheLicence() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Without autostart, boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putBoolean("autostart", true).apply();
        SharedPreferences licence = app.getSharedPreferences("license", 0);
        // Each of the three boot actions starts the service.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.intent.action.LOCKED_BOOT_COMPLETED", "android.intent.action.QUICKBOOT_POWERON"}) {
            licence.edit().putBoolean("active", true).apply();
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // The licence is checked again after boot. The stored active flag is cleared because
            // Net does not report the device as active, and the test waits for that before moving
            // on.
            waitFor(() -> !licence.getBoolean("active", true));
        }
    }
}
