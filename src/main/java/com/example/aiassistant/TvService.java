package com.example.aiassistant;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.assistant.ui.Channel;
import app.assistant.ui.ChannelCatalog;
import app.assistant.ui.ControlClickListener;
import app.assistant.ui.DispatchClickListener;
import app.assistant.ui.NotificationHelper;
import app.service.TaskRunnable;
import app.ui.actions.ActionRunnable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;

import kotlin.Unit;

/**
 * Plays a TV channel in a floating window that moves, resizes from its corner and mutes.
 * The player lives on its own thread (its application looper), so it can be released off the main
 * thread; every player call is posted to that thread.
 */
public final class TvService extends Service {
    /** The url of the playing channel; null when none plays. */
    public static String currentChannelId;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public HandlerThread playerThread;
    public Handler playerHandler;
    private ExoPlayer exoPlayer;
    /** The player as ControlClickListener sets its volume from the main thread: the volume is posted to the player's thread. */
    public Player player;
    public boolean muted;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public View windowView;
    public TextureView videoView;
    /** The loading views, hidden by ActionRunnable 24 once the player is ready. */
    public View overlayView;
    public View progressView;
    public TextView messageView;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        playerThread = new HandlerThread("tv-player");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        exoPlayer = new ExoPlayer.Builder(this).setLooper(playerThread.getLooper()).build();
        playerHandler.post(() -> exoPlayer.addListener(new TvListener()));
        player = new ForwardingPlayer(exoPlayer) {
            @Override
            public void setVolume(float volume) {
                playerHandler.post(() -> exoPlayer.setVolume(volume));
            }
        };
        updateMuteState();
        getSystemService(NotificationManager.class).createNotificationChannel(NotificationHelper.getTvChannel());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("com.example.aiassistant.TV_STOP".equals(action)) {
            currentChannelId = null;
            refreshActivity();
            stopForeground(true);
            stopSelf();
        } else if ("com.example.aiassistant.TV_PREV".equals(action)) {
            skipChannel(-1);
        } else if ("com.example.aiassistant.TV_NEXT".equals(action)) {
            skipChannel(1);
        } else if (intent != null && intent.getStringExtra("url") != null) {
            play(intent.getStringExtra("url"), intent.getStringExtra("name"));
        }
        return START_NOT_STICKY;
    }

    public final void play(String url, String name) {
        currentChannelId = url;
        startForeground(3, NotificationHelper.getTvBuilder(this)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(name)
                .setContentText("التلفزيون")
                .setOngoing(true)
                .build());
        showWindow();
        overlayView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("جارٍ تحميل " + name + "…");
        playerHandler.post(() -> {
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.prepare();
            exoPlayer.play();
        });
        refreshActivity();
    }

    /** Moves through ChannelCatalog.channels by step, wrapping at both ends. */
    public final void skipChannel(int step) {
        int size = ChannelCatalog.channels.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (((Channel) ChannelCatalog.channels.get(i)).url.equals(currentChannelId)) index = i;
        }
        // With no channel playing, next gives the first and previous the last.
        if (index < 0 && step < 0) index = 0;
        Channel channel = (Channel) ChannelCatalog.channels.get(Math.floorMod(index + step, size));
        play(channel.url, channel.name);
    }

    /** A muted TV gives up audio focus, so other audio (radio, the assistant) is not paused for it. */
    public final void updateMuteState() {
        boolean focus = !muted;
        playerHandler.post(() -> exoPlayer.setAudioAttributes(
                new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), focus));
    }

    private void refreshActivity() {
        TvActivity activity = TvActivity.active;
        if (activity != null) activity.runOnUiThread(new ActionRunnable(activity, 23));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Adds the window once: video, loading views, controls, and the resize corner. */
    private void showWindow() {
        if (windowView != null) return;
        windowManager = getSystemService(WindowManager.class);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setOnTouchListener(new WindowTouchListener(false));
        videoView = new TextureView(this);
        videoView.setSurfaceTextureListener(new VideoSurfaceListener());
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1));
        overlayView = new View(this);
        overlayView.setBackgroundColor(Color.parseColor("#0B1424"));
        root.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
        progressView = new ProgressBar(this);
        root.addView(progressView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(dp(8), dp(8), dp(8), dp(8));
        root.addView(messageView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        LinearLayout controls = new LinearLayout(this);
        controls.setBackgroundColor(Color.parseColor("#99000000"));
        addButton(controls, android.R.drawable.ic_media_previous).setOnClickListener(
                new DispatchClickListener(() -> { skipChannel(-1); return Unit.INSTANCE; }, 3));
        ImageView mute = addButton(controls, muted ? 2131165352 : 2131165360);
        mute.setOnClickListener(new ControlClickListener(this, mute, 3));
        addButton(controls, android.R.drawable.ic_media_next).setOnClickListener(
                new DispatchClickListener(() -> { skipChannel(1); return Unit.INSTANCE; }, 3));
        addButton(controls, android.R.drawable.ic_menu_close_clear_cancel).setOnClickListener(
                new DispatchClickListener(() -> {
                    startService(new Intent(this, TvService.class).setAction("com.example.aiassistant.TV_STOP"));
                    return Unit.INSTANCE;
                }, 3));
        root.addView(controls, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        View corner = new View(this);
        corner.setBackgroundColor(Color.parseColor("#7FD8FF"));
        corner.setOnTouchListener(new WindowTouchListener(true));
        root.addView(corner, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.BOTTOM | Gravity.END));
        windowParams = new WindowManager.LayoutParams(dp(320), dp(180), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.x = dp(24);
        windowParams.y = dp(120);
        windowView = root;
        windowManager.addView(root, windowParams);
    }

    private ImageView addButton(LinearLayout controls, int icon) {
        ImageView button = new ImageView(this);
        button.setImageResource(icon);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        controls.addView(button, new LinearLayout.LayoutParams(dp(40), dp(40)));
        return button;
    }

    @Override
    public final void onDestroy() {
        currentChannelId = null;
        if (windowView != null) windowManager.removeView(windowView);
        windowView = null;
        // The release blocks until the playback thread ends, so it runs on the player's own thread.
        playerHandler.post(new TaskRunnable(this, 17, exoPlayer));
        playerThread.quitSafely();
        super.onDestroy();
    }

    /** Drags the window (move) or its corner (resize, at least 160x90 dp). */
    private final class WindowTouchListener implements View.OnTouchListener {
        private final boolean resize;
        private float downX;
        private float downY;
        private int startA;
        private int startB;

        WindowTouchListener(boolean resize) {
            this.resize = resize;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getRawX();
                downY = e.getRawY();
                startA = resize ? windowParams.width : windowParams.x;
                startB = resize ? windowParams.height : windowParams.y;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                int dx = (int) (e.getRawX() - downX);
                int dy = (int) (e.getRawY() - downY);
                if (resize) {
                    windowParams.width = Math.max(dp(160), startA + dx);
                    windowParams.height = Math.max(dp(90), startB + dy);
                } else {
                    windowParams.x = startA + dx;
                    windowParams.y = startB + dy;
                }
                windowManager.updateViewLayout(windowView, windowParams);
            }
            return true;
        }
    }

    /** Hides the loading views when ready; an error clears the channel and says so. */
    private final class TvListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) handler.post(new ActionRunnable(TvService.this, 24));
            refreshActivity();
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            handler.post(() -> {
                currentChannelId = null;
                progressView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("تعذّر تشغيل القناة");
                refreshActivity();
            });
        }
    }

    /** Gives the player the window's video surface on the player's thread (ExoPlayer's own listener would call it on the UI thread). */
    private final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            playerHandler.post(() -> exoPlayer.setVideoSurface(new Surface(texture)));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // The texture is released once the player has let go of it.
            playerHandler.post(() -> {
                exoPlayer.clearVideoSurface();
                texture.release();
            });
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // The surface follows the view's size; the player needs no word of it.
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            // A new frame shown needs nothing from the service.
        }
    }
}
