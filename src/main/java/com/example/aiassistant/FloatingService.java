/*
 * Runs as a foreground service that owns two overlay windows, the orb bubble and a text panel,
 * plus a recurring dua card, and drives one VoiceRecorder. onCreate posts the notification, builds
 * the recorder with a key read from the assistant preferences on each request, adds both windows
 * and starts the dua loop on the main handler. onStartCommand turns a toggle intent into a posted
 * FloatingTask, and updateListening, updateThinking and updateSpeaking move the orb between
 * states. onDestroy cancels pending handler work, stops the recorder and removes every window
 * still attached.
 */
package com.example.aiassistant;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.assistant.ui.AssistantHost;
import app.assistant.ui.AssistantState;
import app.assistant.ui.BubbleTouchListener;
import app.assistant.ui.FloatingTask;
import app.assistant.ui.NotificationHelper;
import app.assistant.ui.OrbView;
import app.assistant.ui.PanelTouchListener;
import app.assistant.ui.RecorderListener;
import app.assistant.ui.VoiceRecorder;
import app.service.TaskRunnable;

/**
 * المساعد العائم: فقاعة فوق كل التطبيقات تبدأ الاستماع عند الضغط، ولوحة نص بجانبها، وبطاقات الأذكار.
 */
public final class FloatingService extends Service implements AssistantHost {

    /** Sent by MicKeyService when the steering-wheel voice key is pressed. */
    public static final String ACTION_TOGGLE = "com.example.aiassistant.TOGGLE";

    /**
     * The main-looper handler shared by duaTask and the toggle; onDestroy clears all its
     * callbacks, so no card or toggle runs after teardown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Shows the next dua card and schedules itself again. */
    public final FloatingTask duaTask = new FloatingTask(this, 2);
    /** Hides the panel. */
    public final FloatingTask dismissRunnable = new FloatingTask(this, 3);
    /**
     * The dua card window currently on screen, or null when there is none; hideToast nulls it
     * before animating, so a second hide does nothing.
     */
    public TextView duaView;
    public int duaIndex;
    /** Set once the user drags the panel; from then on it stays where it was put. */
    public boolean active;
    public WindowManager windowManager;
    public WindowManager.LayoutParams bubbleParams;
    public WindowManager.LayoutParams panelParams;
    public OrbView bubble;
    public TextView panel;
    public VoiceRecorder engine;

    /**
     * Converts dp to pixels by the display density, truncating; e.g. 80 dp gives 160 px at density
     * 2.0 and 120 px at 1.5.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** Flags 40 are NOT_FOCUSABLE | NOT_TOUCH_MODAL, so touches outside pass through; -3 is translucent. */
    private static WindowManager.LayoutParams overlayParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 40, -3);
        // Top-left gravity makes the x and y set below pixel offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before startForeground uses its id; creating a channel that
        // already exists again does no harm.
        nm.createNotificationChannel(new NotificationChannel("assistant", "المساعد الذكي", NotificationManager.IMPORTANCE_LOW));
        // Foreground status keeps the service running while its overlays are up; id 1 identifies
        // this notification.
        startForeground(1, NotificationHelper.getChannelBuilder(this, "assistant")
                .setSmallIcon(R.drawable.ic_orb_mic)
                .setContentTitle("المساعد الذكي يعمل")
                .setContentText("اضغط الفقاعة أو زر المايك وتكلّم")
                .build());

        engine = new VoiceRecorder(this, this);
        // The key is read afresh on every call, so a changed key applies to the next request
        // without a restart; it is "" when none is stored.
        engine.listener = new RecorderListener() {
            @Override
            public Object get() {
                return getSharedPreferences("assistant", MODE_PRIVATE).getString("api_key", "");
            }
        };

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        bubble = new OrbView(this);
        bubbleParams = overlayParams(dpToPx(80), dpToPx(80));
        bubbleParams.x = dpToPx(16);
        bubbleParams.y = dpToPx(160);
        bubble.setOnTouchListener(new BubbleTouchListener(this));
        // The 80 dp bubble starts 16 dp from the left edge and 160 dp from the top.
        windowManager.addView(bubble, bubbleParams);

        panel = new TextView(this);
        panel.setTextColor(0xFFECEFF3);
        panel.setTextSize(15);
        panel.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        panel.setMaxWidth(dpToPx(360));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(16));
        background.setColor(0xE6101B2E);
        panel.setBackground(background);
        // Shown by PanelTextUpdater beside the bubble.
        panel.setVisibility(View.GONE);
        // -2 is WRAP_CONTENT for both sides, so the panel sizes to its text, up to the 360 dp
        // maximum width.
        panelParams = overlayParams(-2, -2);
        panel.setOnTouchListener(new PanelTouchListener(this));
        windowManager.addView(panel, panelParams);

        // Posted rather than run, so the first card appears only after onCreate has returned.
        handler.post(duaTask);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Only the toggle action is acted on; a null intent, as on a sticky restart, just keeps
        // the service alive.
        if (intent != null && ACTION_TOGGLE.equals(intent.getAction())) {
            handler.post(new FloatingTask(this, 1));
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /** A tap stops whatever the assistant is doing; when it is idle, it starts listening. */
    public final void toggleEngine() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(NotificationHelper.getTapVibration());
        // Any of the three busy flags counts as busy, so a tap during transcription or playback
        // stops the work rather than starting a second take.
        if (engine.recording || engine.sending || engine.playing) {
            engine.stop();
        } else {
            engine.startListening();
        }
    }

    /** Slides the dua card out to the right, then TaskRunnable 12 removes its window. */
    public final void hideToast() {
        TextView view = duaView;
        if (view == null) return;
        duaView = null;
        // Slides the card 400 dp to the right over 350 ms; TaskRunnable kind 12 receives the view
        // itself, so it removes this card even though duaView is already null.
        view.animate().translationX(dpToPx(400)).setDuration(350L).withEndAction(new TaskRunnable(this, 12, view)).start();
    }

    /** Turning a state off returns the orb to idle only when it still shows that state. */
    private void showState(AssistantState state, boolean on) {
        if (on) {
            bubble.setState(state);
        } else if (bubble.state == state) {
            bubble.setState(AssistantState.IDLE);
        }
    }

    public final void updateListening(boolean on) {
        showState(AssistantState.LISTENING, on);
    }

    public final void updateThinking(boolean on) {
        showState(AssistantState.THINKING, on);
    }

    public final void updateSpeaking(boolean on) {
        showState(AssistantState.SPEAKING, on);
    }

    public final void resetBubble() {
        // Amplitude is zeroed as well, so the pulse eases back to rest instead of holding the last
        // microphone level.
        bubble.setAmplitude(0f);
        bubble.setState(AssistantState.IDLE);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returns null: the service is only started, never bound.
        return null;
    }

    @Override
    public final void onDestroy() {
        // Cleared first, so no queued dua or toggle task touches the windows after they are
        // removed.
        handler.removeCallbacksAndMessages(null);
        engine.stop();
        if (duaView != null) windowManager.removeView(duaView);
        windowManager.removeView(bubble);
        windowManager.removeView(panel);
        super.onDestroy();
    }
}
