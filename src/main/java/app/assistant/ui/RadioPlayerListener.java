/*
 * Keeps RadioService's shared static loading, URL and notification state in step with the
 * ExoPlayer instance. Each callback updates that state and then calls notifyStateChanged so the UI
 * sees it.
 */
package app.assistant.ui;

import android.app.NotificationManager;

import com.example.aiassistant.RadioService;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import androidx.core.content.ContextCompat;

/**
 * Player listener for RadioService. Only state changes and errors are handled.
 */
public final class RadioPlayerListener implements Player.Listener
{
    public final RadioService service;

    public RadioPlayerListener(RadioService service)
    {
        this.service = service;
    }

    @Override
    public final void onPlayerError(PlaybackException error)
    {
        // An error clears both the loading flag and the current URL before notifying.
        RadioService.loading = false;
        RadioService.currentUrl = null;
        service.notifyStateChanged();
        AcCommandHelper.stopRadio();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState)
    {
        // loading is true only for state 2; any other state sets it false.
        RadioService.loading = playbackState == 2;
        // In ExoPlayer, state 2 is STATE_BUFFERING and state 3 is STATE_READY. The ongoing
        // notification (id 2) is rebuilt only once playback is ready.
        if (playbackState == 3)
        {
            RadioService owner = service;
            String currentName = RadioService.currentName;
            // A fallback title is used when no station name is set.
            String name = currentName != null ? currentName : "راديو";
            try
            {
                // Any failure here is swallowed, including a null NotificationManager, so a
                // notification problem cannot break playback handling.
                ContextCompat.getSystemService(owner, NotificationManager.class).notify(2, owner.buildNotification(name));
            }
            catch (Throwable ignored) {}
        }
        // This runs for every state, so listeners also hear about the loading flag changing.
        service.notifyStateChanged();

        AcCommandHelper.stopRadio();
    }
}
