/*
 * Wraps one amplitude value as a Runnable that sets it on the floating bubble's orb view, and does
 * nothing when the recorder has no host attached.
 */
package app.assistant.ui;

import com.example.aiassistant.FloatingService;

public final class BubbleAmplitudeUpdater implements Runnable {
    public final float pct;
    public final VoiceRecorder recorder;

    public BubbleAmplitudeUpdater(VoiceRecorder voiceRecorder, float pct) {
        this.recorder = voiceRecorder;
        this.pct = pct;
    }

    @Override
    public final void run() {
        VoiceRecorder voiceRecorder = this.recorder;
        AssistantHost assistantHost = voiceRecorder.callback;
        if (assistantHost != null) {
            // The host is cast to FloatingService, so any other AssistantHost implementation would
            // throw ClassCastException here.
            FloatingService floatingService = (FloatingService) assistantHost;
            OrbView orbView = floatingService.bubble;
            orbView.setAmplitude(this.pct);
        }
    }
}
