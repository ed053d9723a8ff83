package app.assistant.ui;

import android.media.AudioTrack;

import common.LicenseUtils;

/**
 * Speaks the sample sentence in the chosen voice at the chosen volume (0..100) through
 * LicenseUtils.sampleTrack; a newer sample or closing the dialog stops it.
 */
public final class VoicePreviewTask implements Runnable {
    public final String apiKey;
    public final String text;
    public final String voice;
    public final int volume;

    public VoicePreviewTask(String apiKey, String text, String voice, int volume) {
        this.apiKey = apiKey;
        this.text = text;
        this.voice = voice;
        this.volume = volume;
    }

    @Override
    public final void run() {
        byte[] pcm = GeminiClient.synthesizeSpeech(this.apiKey, this.text, this.voice);
        if (pcm == null) {
            return;
        }
        AudioTrack track = new AudioTrack(3, 24000, 4, 2, Math.max(AudioTrack.getMinBufferSize(24000, 4, 2), 8192), 1);
        LicenseUtils.sampleTrack = track;
        track.setVolume(this.volume / 100.0f);
        track.play();
        // Stops writing once the track was stopped or replaced.
        for (int offset = 0, written; offset < pcm.length && LicenseUtils.sampleTrack == track; offset += written) {
            written = track.write(pcm, offset, Math.min(4096, pcm.length - offset));
            if (written <= 0) {
                break;
            }
        }
        if (LicenseUtils.sampleTrack == track) {
            LicenseUtils.sampleTrack = null;
            try {
                track.stop();
                track.release();
            } catch (Throwable ignored) {
            }
        }
    }
}
