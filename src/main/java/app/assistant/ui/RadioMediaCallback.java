package app.assistant.ui;

import android.content.Intent;
import android.media.session.MediaSession;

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
        // Play and pause share one toggle, so each checks p.l() first to keep a repeated press
        // from flipping the state back. Nothing happens while the player is null.
        j0.D_2 p = service.player;
        if (p != null && !p.l()) RadioService.togglePlayback(service);
    }

    @Override
    public final void onPause()
    {
        j0.D_2 p = service.player;
        if (p != null && p.l()) RadioService.togglePlayback(service);
    }

    @Override
    public final void onSkipToNext()
    {
        String unused = RadioService.currentUrl;
        service.skipStation(1);
    }

    @Override
    public final void onSkipToPrevious()
    {
        String unused = RadioService.currentUrl;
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
