/*
 * Tests RadioService and RadioActivity with real ExoPlayer playback under Robolectric. Requests to
 * start the service are taken from the shadow application and run by startNext, which reuses one
 * ServiceController per test and destroys the service once it has stopped itself. The player lives
 * on its own thread, reached through playerHandler, so onPlayer runs calls there and waits for
 * their results while until keeps idling the main looper for posted UI updates. The tests cover
 * the station screen, the overlay bar with drag and prev/next, media session controls, steady
 * playback of a long stream, stream errors and the control_radio command.
 */
package com.example.aiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.assistant.ui.AssistantActions;
import app.assistant.ui.FunctionCall;
import app.assistant.ui.Stations;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private Application app;
    /**
     * Created on the first start so later starts reach the same service instance, as repeated
     * startService calls do on a device.
     */
    private ServiceController<RadioService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        // The service adds its bar as a window, which the stop test later finds removed from the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        Net.network(true);
        // stateListener is static and set while a RadioActivity exists; clearing it keeps one
        // test's activity from getting the next test's updates.
        RadioService.stateListener = null;
    }

    /** Runs the next service start the app asked for, as the system would. */
    private RadioService startNext() {
        // getNextStartedService removes the intent from the queue, so each call handles exactly
        // one pending start request.
        Intent intent = shadowOf(app).getNextStartedService();
        if (controller == null) controller = Robolectric.buildService(RadioService.class, intent).create();
        controller.withIntent(intent).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // A service that called stopSelf is destroyed here, so its onDestroy has run before the
        // caller checks the result.
        if (shadowOf(controller.get()).isStoppedBySelf()) controller.destroy();
        return controller.get();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls every 5 ms of wall time for up to 30 s; each round also idles the main looper by
        // 20 ms of its clock, so delayed messages come due while the player thread runs in real
        // time.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The player is called only on playerHandler's thread; the FutureTask carries the result or
     * exception back, and get fails after 5 s if that thread is blocked.
     */
    static <T> T onPlayer(RadioService service, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        service.playerHandler.post(task);
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Waits until the player plays with its audio track selected (a track it cannot decode is dropped). */
    static void awaitPlaying(RadioService service) throws Exception {
        ExoPlayer p = service.player;
        // All three conditions are read in one task on the player thread, so they describe the
        // same moment.
        until(() -> call(() -> onPlayer(service, () -> p.getPlaybackState() == Player.STATE_READY && p.isPlaying()
                && p.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO))));
    }

    /**
     * Wraps a call that can throw checked exceptions so it fits a BooleanSupplier; any exception
     * fails the test as an AssertionError.
     */
    static boolean call(Callable<Boolean> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the resource id Robolectric recorded when the drawable was made, so tests compare
     * the play button's icon by id.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int playbackThreads() {
        // Counts live threads with the name of ExoPlayer's internal playback thread; the stop test
        // uses it to see the released player's thread end.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void stationTapPlaysInForegroundAndTheBarAndRowsFollow() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        assertEquals("اختر محطة", activity.statusView.getText().toString());
        // Row 1 is the second entry of Stations.stations; the tap only queues a service start,
        // which startNext runs later.
        activity.rows.get(1).performClick();
        // The player's thread waits until the loading state has been seen.
        controller = Robolectric.buildService(RadioService.class).create();
        CountDownLatch hold = new CountDownLatch(1);
        // Without this hold the player could be ready before the loading texts below are asserted.
        controller.get().playerHandler.post(() -> call(() -> hold.await(5, TimeUnit.SECONDS)));
        RadioService service = startNext();
        // The notification title is the bare name, while titleView adds an ellipsis until playback
        // starts.
        assertEquals("مزاجي FM", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("مزاجي FM\u2026", service.titleView.getText().toString());
        assertEquals("جارٍ التحميل: مزاجي FM", activity.statusView.getText().toString());
        // 2131165355 is the play button's icon while loading or playing, and 2131165354 after a
        // pause; the tests only compare the two ids.
        assertEquals(2131165355, icon(service.playIcon));
        hold.countDown();
        awaitPlaying(service);
        until(() -> service.titleView.getText().toString().equals("مزاجي FM")
                && activity.statusView.getText().toString().equals("يعمل الآن: مزاجي FM"));

        // The icon changes on the main looper at once, while the screen's status follows the
        // player's state change, hence until.
        service.playIcon.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2131165354, icon(service.playIcon));
        assertFalse(onPlayer(service, () -> service.player.getPlayWhenReady()));
        until(() -> activity.statusView.getText().toString().equals("متوقف مؤقتًا: مزاجي FM"));
        service.playIcon.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2131165355, icon(service.playIcon));
        awaitPlaying(service);

        // The playing station's row stops it; the screen's stop and close buttons work.
        activity.rows.get(1).performClick();
        assertEquals("com.example.aiassistant.RADIO_STOP", shadowOf(app).peekNextStartedService().getAction());
        startNext();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(RadioService.currentUrl);
        assertEquals("اختر محطة", activity.statusView.getText().toString());
        // The third child of the status view's parent holds the stop and close buttons: stop
        // queues another RADIO_STOP, close finishes the activity.
        ViewGroup controls = (ViewGroup) ((ViewGroup) activity.statusView.getParent()).getChildAt(2);
        controls.getChildAt(0).performClick();
        assertEquals("com.example.aiassistant.RADIO_STOP", shadowOf(app).getNextStartedService().getAction());
        controls.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the same RADIO_PLAY request a station row does, with the station's url and name as
     * extras, and runs it.
     */
    private RadioService play(int index) {
        app.startService(new Intent(app, RadioService.class).setAction("com.example.aiassistant.RADIO_PLAY")
                .putExtra("url", Stations.stations.get(index).url).putExtra("name", Stations.stations.get(index).name));
        return startNext();
    }

    /** A transport control as the session delivers it: to the app's callback on the handler it gave. */
    static void session(RadioService service, Consumer<MediaSession.Callback> control) throws Exception {
        Handler handler = ReflectionHelpers.getField(service.session, "mCallback");
        MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
        FutureTask<Object> task = new FutureTask<>(() -> control.accept(callback), null);
        handler.post(task);
        task.get(5, TimeUnit.SECONDS);
    }

    static void touch(ViewGroup view, int action, float x, float y) {
        // Builds a single-pointer event at x, y with meta state 0; recycle returns it to the pool
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void barAndMediaSessionControlTheHlsStationAndStopReleasesOffTheMainThread() throws Exception {
        RadioService service = play(0);
        awaitPlaying(service);
        // The player's looper is not the main one, which is why every player call in these tests
        // goes through onPlayer.
        assertNotSame(Looper.getMainLooper(), service.player.getApplicationLooper());
        LinearLayout bar = (LinearLayout) service.overlayView;
        // A drag from (5,5) to (45,30) moves the bar by (40,25): from its start at (16,80) the
        // params become x=56, y=105.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 45, 30);
        assertEquals(16 + 40, service.overlayParams.x);
        assertEquals(80 + 25, service.overlayParams.y);

        // prev/next wrap at both ends of the list
        bar.getChildAt(1).performClick();
        assertEquals("فيرجن راديو عُمان", RadioService.currentName);
        bar.getChildAt(3).performClick();
        assertEquals("إذاعة قطر", RadioService.currentName);
        // Session controls act through the player thread, so their effects are awaited with until
        // instead of checked right away.
        session(service, MediaSession.Callback::onSkipToPrevious);
        until(() -> "فيرجن راديو عُمان".equals(RadioService.currentName));
        session(service, MediaSession.Callback::onSkipToNext);
        until(() -> "إذاعة قطر".equals(RadioService.currentName));
        awaitPlaying(service);
        session(service, MediaSession.Callback::onPause);
        until(() -> icon(service.playIcon) == 2131165354);
        assertFalse(RadioService.playing);
        session(service, MediaSession.Callback::onPlay);
        until(() -> icon(service.playIcon) == 2131165355);
        assertTrue(RadioService.playing);

        // Counted before stopping so the release shows as exactly one playback thread fewer.
        int threads = playbackThreads();
        session(service, MediaSession.Callback::onStop);
        // onStop queues a start request rather than stopping the service directly; startNext runs
        // it.
        until(() -> shadowOf(app).peekNextStartedService() != null);
        startNext();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().isEmpty());
        // The release runs on the player's thread while the main looper stands still.
        service.playerThread.join(5000);
        assertFalse(service.playerThread.isAlive());
        // The playback thread may end shortly after the player thread; this waits up to 2 s (200 ×
        // 10 ms) for the count to drop.
        for (int i = 0; i < 200 && playbackThreads() >= threads; i++) Thread.sleep(10);
        assertEquals(threads - 1, playbackThreads());
    }

    @Test
    public void plainStationKeepsPlayingPastItsNextLoadInTimeWithTheSpeaker() throws Exception {
        RadioService service = play(1);
        awaitPlaying(service);
        // Records the start both in uptime and in stream position, so playback progress can be
        // compared with elapsed time.
        long start = SystemClock.uptimeMillis(), position = onPlayer(service, service.player::getCurrentPosition);
        // The endless stream comes in 1 MiB (65 s) loads; the next starts once under 50 s are left.
        until(() -> SystemClock.uptimeMillis() - start > 20000);
        assertTrue(onPlayer(service, service.player::isPlaying));
        long played = onPlayer(service, service.player::getCurrentPosition) - position, elapsed = SystemClock.uptimeMillis() - start;
        // Playback stayed within 1 s of the clock, so it did not stall while the next load ran.
        assertTrue(played + " ms played in " + elapsed + " ms", Math.abs(played - elapsed) < 1000);
        // More than 70 s buffered means data past the first 65 s load has arrived.
        assertTrue(onPlayer(service, () -> service.player.getBufferedPosition() > 70000));
        // No stop request was sent, so the service is destroyed directly.
        controller.destroy();
    }

    @Test
    public void streamErrorClearsTheStationAndTheBarShowsItStopped() throws Exception {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        // The network is off before play, so the stream fails from its first request.
        Net.network(false);
        RadioService service = play(2);
        // The error clears the url on the player's thread, then posts the bar's update and the screen's.
        until(() -> RadioService.currentUrl == null && icon(service.playIcon) == 2131165354
                && activity.statusView.getText().toString().equals("اختر محطة"));
        assertFalse(RadioService.playing);
        // After the error the bar's title keeps the station name while the icon shows the paused
        // state.
        assertEquals("القرآن الكريم", service.titleView.getText().toString());
        controller.destroy();
    }

    @Test
    public void controlRadioVoiceCommandReachesTheSameResults() throws Exception {
        // Matching part of a station's name selects station 1; the return value is the reply text
        // the command produces.
        assertEquals("شغّلت مزاجي FM", command("control_radio", "action", "play", "station", "مزاجي"));
        RadioService service = startNext();
        awaitPlaying(service);
        assertEquals(Stations.stations.get(1).url, RadioService.currentUrl);
        // Next from station 1 moves to station 2, whose name the error test also shows.
        assertEquals("المحطة التالية", command("control_radio", "action", "التالي"));
        startNext();
        assertEquals("القرآن الكريم", RadioService.currentName);
        assertEquals("أوقفت الراديو", command("control_radio", "action", "وقف"));
        startNext();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private String command(String name, String... args) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments alternate key and value, so they must come in pairs; the command runs
        // synchronously on the test thread.
        for (int i = 0; i < args.length; i += 2) map.put(args[i], args[i + 1]);
        return AssistantActions.INSTANCE.handleCommand(app, new FunctionCall(name, map));
    }
}
