package stubs.device;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * STAND-IN for the device's speaker (robolectric.properties sets it for every run and test):
 * Robolectric's AudioTrack counts every written frame as played at once; this one plays them at
 * the track's sample rate while it plays, by the device clock, and holds them while paused, so a
 * player sees its written audio as pending until it has been heard. Writes are taken as before.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    @RealObject AudioTrack track;
    long played;
    long held;
    long lookedAt;

    /** Frames heard: since the last look, time passes for the frames held then; frames written later start now. */
    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        int written = super.getPlaybackHeadPosition();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && played < held) {
            played = Math.min(written, played + (now - lookedAt) * track.getSampleRate() / 1000);
        }
        lookedAt = now;
        held = written;
        return (int) played;
    }

    @Implementation
    @Override
    protected void play() {
        getPlaybackHeadPosition();
        super.play();
    }

    @Implementation
    protected void pause() {
        getPlaybackHeadPosition();
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        held = 0;
    }
}
