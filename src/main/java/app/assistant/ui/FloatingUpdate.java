/*
 * Applies one bubble state change on the FloatingService attached to a recorder, chosen by a kind
 * number fixed at construction. Every branch reads the recorder's callback at run time and does
 * nothing if it is null; otherwise it casts it to FloatingService and calls one method. Kind 0
 * turns the thinking indicator off and any value outside 0 to 9 turns it on. Kinds 4, 5 and 8 set
 * the speaking indicator, 7 and 9 set listening, and 1, 2, 3 and 6 reset the bubble.
 */
package app.assistant.ui;

import com.example.aiassistant.FloatingService;

public final class FloatingUpdate implements Runnable {
    /**
     * ChatTask, for example, posts 0 after a request, 1 after actions, 2 after an ended
     * conversation, 3 after an unspoken reply, and 4 and 5 around playback.
     */
    public final int kind;
    public final VoiceRecorder recorder;

    public FloatingUpdate(VoiceRecorder voiceRecorder, int kind) {
        this.kind = kind;
        this.recorder = voiceRecorder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The callback is read when the runnable runs, not when it is built, so a host
                // detached in between is skipped.
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateThinking(false);
                    return;
                }
                return;
            }
            case 1: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).resetBubble();
                    return;
                }
                return;
            }
            case 2: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).resetBubble();
                    return;
                }
                return;
            }
            case 3: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).resetBubble();
                    return;
                }
                return;
            }
            case 4: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateSpeaking(true);
                    return;
                }
                return;
            }
            case 5: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateSpeaking(false);
                    return;
                }
                return;
            }
            case 6: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).resetBubble();
                    return;
                }
                return;
            }
            case 7: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateListening(true);
                    return;
                }
                return;
            }
            case 8: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateSpeaking(false);
                    return;
                }
                return;
            }
            case 9: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateListening(false);
                    return;
                }
                return;
            }
            // Any kind without its own case, including negative values, turns the thinking
            // indicator on.
            default: {
                AssistantHost assistantHost = this.recorder.callback;
                if (assistantHost != null) {
                    ((FloatingService) assistantHost).updateThinking(true);
                    return;
                }
                return;
            }
        }
    }
}
