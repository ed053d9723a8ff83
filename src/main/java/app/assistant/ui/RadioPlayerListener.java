package app.assistant.ui;

import android.app.NotificationManager;

import com.example.aiassistant.RadioService;

import java.util.List;

/**
 * Player listener for RadioService. Only D and b have bodies; every other callback does nothing.
 */
public final class RadioPlayerListener implements c0.N_2
{
    public final RadioService service;

    public RadioPlayerListener(RadioService service)
    {
        this.service = service;
    }

    @Override
    public final void a(int repeatMode) {}

    @Override
    public final void A(c0.M_2 mediaMetadata) {}

    @Override
    public final void B(c0.L_2 playbackException) {}

    @Override
    public final void D(c0.K_2 error)
    {
        String unused = RadioService.currentUrl;
        // On error, the static state is cleared before notifying, so observers see a stopped radio
        // with no URL.
        RadioService.isPlaying = false;
        RadioService.currentUrl = null;
        service.notifyStateChanged();
        AcCommandHelper.stopRadio();
    }

    @Override
    public final void d(int mediaItemIndex) {}

    @Override
    public final void E(int playbackState, boolean playWhenReady) {}

    @Override
    public final void e(c0.b0_2 playlistMetadata) {}

    @Override
    public final void F(int reason, boolean playWhenReady) {}

    @Override
    public final void f(c0.H_2 mediaItem) {}

    @Override
    public final void g(int state, int code) {}

    @Override
    public final void G(float playbackParameters) {}

    @Override
    public final void H(c0.F_2 playbackParameters) {}

    @Override
    public final void k(e0.c_2 cues) {}

    @Override
    public final void o(c0.e_2 metadata) {}

    @Override
    public final void p(int reason, c0.O_2 oldPosition, c0.O_2 newPosition) {}

    @Override
    public final void x(boolean playing) {}

    @Override
    public final void I(boolean shuffleModeEnabled) {}

    @Override
    public final void t(c0.C_2 result, int reason) {}

    @Override
    public final void y(c0.K_2 error) {}

    @Override
    public final void u(c0.e0_2 trackGroups) {}

    @Override
    public final void v(boolean isLoading) {}

    @Override
    public final void z(List items) {}

    @Override
    public final void b(int playbackState)
    {
        String unusedUrl = RadioService.currentUrl;
        // isPlaying is true only for state 2; any other state sets it false.
        RadioService.isPlaying = playbackState == 2;
        if (playbackState == 3)
        {
            RadioService owner = service;
            // "راديو" is used when no station name is set.
            String currentName = RadioService.currentName;
            String name = currentName != null ? currentName : "راديو";
            // A failure while reposting notification 2 is swallowed, so the state notification and
            // stopRadio below still run.
            try
            {
                ((NotificationManager) q0.a_2.e(owner)).notify(2, owner.buildNotification(name));
            }
            catch (Throwable ignored) {}
        }
        // Observers are notified on every state change, not only for state 3.
        service.notifyStateChanged();

        String unusedUrlAgain = RadioService.currentUrl;
        // stopRadio runs on every state change as well as on error.
        AcCommandHelper.stopRadio();
    }
}
