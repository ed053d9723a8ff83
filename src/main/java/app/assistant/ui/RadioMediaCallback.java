package app.assistant.ui;

import android.content.Intent;
import android.media.session.MediaSession;

import com.google.android.exoplayer2.ExoPlayer;

import com.example.aiassistant.RadioService;

/**
 * Maps media-session commands onto RadioService.
 */
public final class RadioMediaCallback extends MediaSession.Callback
{
    public final RadioService service;

    public RadioMediaCallback(RadioService service)
    {
        super();
        this.service = service;
    }

    @Override
    public final void onPlay()
    {
        // Play and pause share one toggle, so each checks isPlaying() first to keep a repeated press
        // from flipping the state back. Nothing happens while the player is null.
        ExoPlayer p = service.player;
        if (p != null && !p.isPlaying()) RadioService.togglePlayback(service);
    }

    @Override
    public final void onPause()
    {
        ExoPlayer p = service.player;
        if (p != null && p.isPlaying()) RadioService.togglePlayback(service);
    }

    @Override
    public final void onSkipToNext()
    {
        service.skipStation(1);
    }

    @Override
    public final void onSkipToPrevious()
    {
        service.skipStation(-1);
    }

    @Override
    public final void onStop()
    {
        RadioService owner = service;
        // Stop uses the same RADIO_STOP intent as the on-screen stop controls.
        owner.startService(new Intent(owner, RadioService.class).setAction("com.example.aiassistant.RADIO_STOP"));
    }
}
