/*
 * Robolectric tests of the TV feature from the channel list activity through TvService, which
 * shows a floating overlay window with a player, and of the assistant's control_tv command. The
 * shadow application records each service start the app asks for. startNext delivers each one to a
 * single ServiceController, so every start reaches the same live service, and stopIfAsked destroys
 * that service once it has stopped itself. Player state is read only on the service's player
 * thread through onPlayer. until polls a condition while idling the main looper, so posted UI work
 * keeps running during loading and playback.
 */
package com.example.aiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.assistant.ui.AssistantActions;
import app.assistant.ui.ChannelCatalog;
import app.assistant.ui.FunctionCall;
import app.assistant.ui.ImageLoader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    private Application app;
    private ServiceController<TvService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        // Overlay permission is granted by default; tests that check the denied path turn it off
        // and back on themselves.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the next service start the app asked for, as the system would (the main looper not yet idled). */
    private TvService startNext() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The controller is built and created only on the first start, so later intents reach
        // onStartCommand of the service already running, as on a device, and the service is never
        // created twice.
        if (controller == null) controller = Robolectric.buildService(TvService.class, intent).create();
        // Every delivery uses flags 0 and start id 1. The main looper is not idled here, so
        // callers can check the state the start left right away.
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    private void stopIfAsked() {
        // Idling first runs work the service posted, which may include stopping itself. Only a
        // service that stopped itself is destroyed, so a running one stays for later starts.
        ShadowLooper.idleMainLooper();
        if (shadowOf(controller.get()).isStoppedBySelf()) controller.destroy();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls every 5 ms for up to 30 s of wall time. Each round idles the main looper for 20
        // ms, so posted and delayed callbacks run while background threads load or play. The
        // assertion fails with "timed out" once the deadline passes.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static <T> T onPlayer(TvService service, Callable<T> call) throws Exception {
        // The callable runs on the player's handler thread, where the player must be used. get
        // waits up to 5 s and either rethrows a failure of the call wrapped in ExecutionException
        // or throws TimeoutException if that thread never runs it.
        FutureTask<T> task = new FutureTask<>(call);
        service.playerHandler.post(task);
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Waits until the player plays with its video and audio tracks selected (a track it cannot decode is dropped). */
    static void awaitPlaying(TvService service) throws Exception {
        Player p = service.player;
        // Each poll reads the state on the player thread, and all four conditions must hold at
        // once. A stream whose video or audio track was dropped never meets it, so the wait times
        // out.
        until(() -> RadioTest.call(() -> onPlayer(service, () -> p.getPlaybackState() == Player.STATE_READY && p.isPlaying()
                && p.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_VIDEO) && p.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO))));
    }

    static int icon(View view) {
        // Returns the resource id Robolectric recorded for the drawable, so a test can tell which
        // icon a button shows.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static int playbackThreads() {
        // Counts live threads named like ExoPlayer's internal playback thread. A player keeps one
        // until it is released, so a drop of one shows a release completed.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and metaState is 0. Dispatch runs
        // synchronously, so the event can be recycled right after.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    static List<View> overlays(Application app) {
        // Keeps only views added with the application overlay window type, so other windows the
        // shadow window manager holds are not counted.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().stream()
                .filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).toList();
    }

    @Test
    public void channelsGroupedWithLogosAndATapOpensTheWindowThatPlaysIt() throws Exception {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        // Headers in the order categories first appear; each collects its channels from the whole list.
        ViewGroup list = (ViewGroup) activity.rows.get(ChannelCatalog.channels.get(0)).getParent();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Category headers are bare TextViews and get a leading # here. A channel row is a
            // ViewGroup whose child 0 is the logo and child 1 the name.
            shown.add(v instanceof TextView t ? "#" + t.getText() : ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString());
        }
        // The 12 entries after the sports header are its 11 channels followed by the next header,
        // which shows the group ends there.
        int sport = shown.indexOf("#رياضة");
        assertEquals(List.of("#إخبارية", "#السعودية", "#رياضة", "#قرآن", "#قطر", "#الكويت", "#الإمارات", "#عُمان", "#البحرين", "#طرب"),
                shown.stream().filter(s -> s.startsWith("#")).toList());
        assertEquals(List.of("السعودية الرياضية 1", "السعودية الرياضية 2", "الكأس 1", "الكأس 2", "الكأس 3", "الكأس 4", "الكأس 6",
                "الكأس شوف", "السعودية الرياضية 3", "عُمان الرياضية", "البحرين الرياضية", "#قرآن"), shown.subList(sport + 1, sport + 13));
        // Logos load; the blank one leaves the placeholder showing.
        ImageView blank = (ImageView) activity.rows.get(ChannelCatalog.channels.get(31)).getChildAt(0);
        // Channel 31 has the blank logo and channel 1 a real one.
        ImageView logo = (ImageView) activity.rows.get(ChannelCatalog.channels.get(1)).getChildAt(0);
        until(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap() != null);
        assertNull(((BitmapDrawable) blank.getDrawable()).getBitmap());
        assertTrue(blank.getBackground() != null);
        // Given its blank logo again while a load for another logo is on its way, it stays blank.
        String other = ChannelCatalog.channels.get(2).logo + "?again";
        ImageLoader.loadInto(activity, other, blank);
        ImageLoader.loadInto(activity, ChannelCatalog.channels.get(31).logo, blank);
        // The test waits until the earlier request has cached its bitmap, then idles so that
        // result could reach the view. The view must still have no bitmap, because only the latest
        // request made for a view may set it.
        until(() -> ImageLoader.bitmapCache.containsKey(other));
        ShadowLooper.idleMainLooper();
        assertNull(((BitmapDrawable) blank.getDrawable()).getBitmap());

        // With the permission denied, a tap opens the overlay settings screen for this package,
        // shows a prompt and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        activity.rows.get(ChannelCatalog.channels.get(1)).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.example.aiassistant", settings.getDataString());
        assertEquals("امنح إذن «العرض فوق التطبيقات» ثم اختر القناة", activity.nowPlaying.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.rows.get(ChannelCatalog.channels.get(1)).performClick();
        // With the permission granted, the tap shows an opening message and asks for the service,
        // which startNext then delivers.
        assertEquals("يُفتح: العربية — حرّك النافذة أو كبّرها من الزاوية", activity.nowPlaying.getText().toString());
        TvService service = startNext();
        // Exactly one overlay window exists, and it is the service's own window.
        assertEquals(List.of(service.windowView), overlays(app));
        // The loading cover, spinner and message stay visible until the player is playing, and
        // then all three are hidden.
        assertEquals(View.VISIBLE, service.overlayView.getVisibility());
        assertEquals(View.VISIBLE, service.progressView.getVisibility());
        assertEquals("جارٍ تحميل العربية…", service.messageView.getText().toString());
        awaitPlaying(service);
        until(() -> service.overlayView.getVisibility() == View.GONE);
        assertEquals(View.GONE, service.progressView.getVisibility());
        assertEquals(View.GONE, service.messageView.getVisibility());

        // The playing channel's row stops it.
        activity.rows.get(ChannelCatalog.channels.get(1)).performClick();
        // peek leaves the intent queued so that startNext can still deliver it.
        assertEquals("com.example.aiassistant.TV_STOP", shadowOf(app).peekNextStartedService().getAction());
        startNext();
        stopIfAsked();
        // After the stop the overlay is removed and the activity's label returns to its idle text.
        assertTrue(overlays(app).isEmpty());
        assertEquals("اختر قناة", activity.nowPlaying.getText().toString());
    }

    private TvService play(int index) {
        // Starts TvService with the play action and the channel's url and name as extras, then
        // delivers the start at once.
        app.startService(new Intent(app, TvService.class).setAction("com.example.aiassistant.TV_PLAY")
                .putExtra("url", ChannelCatalog.channels.get(index).url).putExtra("name", ChannelCatalog.channels.get(index).name));
        return startNext();
    }

    @Test
    public void windowMovesResizesMutesChangesChannelAndStopReleasesThePlayer() throws Exception {
        TvService service = play(0);
        ViewGroup window = (ViewGroup) service.windowView;
        touch(window, MotionEvent.ACTION_DOWN, 5, 5);
        touch(window, MotionEvent.ACTION_MOVE, 45, 30);
        // The drag moved by (40, 25) from the window's start at (24, 120), so the window follows
        // the finger by the same amount.
        assertEquals(24 + 40, service.windowParams.x);
        assertEquals(120 + 25, service.windowParams.y);
        // Child 5 of the window is the resize corner, and child 4 holds the control buttons.
        View corner = window.getChildAt(5);
        touch(corner, MotionEvent.ACTION_DOWN, 300, 200);
        touch(corner, MotionEvent.ACTION_MOVE, 400, 260);
        // Dragging the corner by (100, 60) grows the 320 by 180 window by the same amount.
        assertEquals(320 + 100, service.windowParams.width);
        assertEquals(180 + 60, service.windowParams.height);
        // Dragging to the origin would leave 20 by -20, so width and height are clamped to the 160
        // by 90 minimum.
        touch(corner, MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(160, service.windowParams.width);
        assertEquals(90, service.windowParams.height);

        Player player = service.player;
        awaitPlaying(service);
        ViewGroup controls = (ViewGroup) window.getChildAt(4);
        View mute = controls.getChildAt(1);
        // Each click toggles the volume between 1 and 0 and swaps the icon resource, and the icon
        // returns to its first id after two clicks.
        assertEquals(2131165360, icon(mute));
        // The click sets the volume on the main thread; the player takes it on its own thread.
        mute.performClick();
        assertEquals(0f, onPlayer(service, player::getVolume), 0f);
        assertEquals(2131165352, icon(mute));
        mute.performClick();
        assertEquals(1f, onPlayer(service, player::getVolume), 0f);
        assertEquals(2131165360, icon(mute));

        // prev/next wrap at both ends of the list
        controls.getChildAt(0).performClick();
        assertEquals(ChannelCatalog.channels.get(ChannelCatalog.channels.size() - 1).url, TvService.currentChannelId);
        assertEquals("جارٍ تحميل محمد عبده…", service.messageView.getText().toString());
        controls.getChildAt(2).performClick();
        assertEquals(ChannelCatalog.channels.get(0).url, TvService.currentChannelId);
        awaitPlaying(service);

        // The player's application thread is its own: a release posted to the main thread would throw there and leave it playing.
        ExoPlayer exo = (ExoPlayer) ((ForwardingPlayer) player).getWrappedPlayer();
        assertEquals(service.playerThread.getLooper(), exo.getApplicationLooper());
        // The thread count is taken before the stop, so the drop can be measured.
        int threads = playbackThreads();
        // Child 3 is stop. Like the row tap, it leads to a start request that startNext delivers
        // and stopIfAsked completes.
        controls.getChildAt(3).performClick();
        startNext();
        stopIfAsked();
        // Stopping clears the static current channel and removes the overlay.
        assertNull(TvService.currentChannelId);
        assertTrue(overlays(app).isEmpty());
        service.playerThread.join(5000);
        assertFalse(service.playerThread.isAlive());
        // The playback thread ends asynchronously, so this polls for up to 2 s (200 × 10 ms). The
        // count must then be exactly one lower, which shows only this player's thread went away.
        for (int i = 0; i < 200 && playbackThreads() >= threads; i++) Thread.sleep(10);
        assertEquals(threads - 1, playbackThreads());
    }

    @Test
    public void controlTvVoiceCommandReachesTheSameResults() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // A denied overlay permission gives a text reply and no service start, the same as the row
        // tap.
        assertEquals("فعّل إذن «العرض فوق التطبيقات» لتشغيل التلفزيون", command("control_tv", "action", "play", "channel", "الجزيرة"));
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // Playing by name selects channel 0, which the test checks by its url.
        assertEquals("شغّلت الجزيرة", command("control_tv", "action", "play", "channel", "الجزيرة"));
        TvService service = startNext();
        awaitPlaying(service);
        assertEquals(ChannelCatalog.channels.get(0).url, TvService.currentChannelId);
        // The next action moves from channel 0 to channel 1 through a start request that startNext
        // delivers.
        assertEquals("القناة التالية", command("control_tv", "action", "التالي"));
        startNext();
        assertEquals(ChannelCatalog.channels.get(1).url, TvService.currentChannelId);
        assertEquals("أوقفت التلفزيون", command("control_tv", "action", "وقف"));
        startNext();
        stopIfAsked();
        assertTrue(overlays(app).isEmpty());
    }

    private String command(String name, String... args) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < args.length; i += 2) map.put(args[i], args[i + 1]);
        // handleCommand returns the text reply that the tests compare.
        return AssistantActions.INSTANCE.handleCommand(app, new FunctionCall(name, map));
    }
}
