/*
 * Writes a message into the FloatingService panel, makes it visible and restarts its dismiss
 * timer; kinds other than 0 do nothing. Positioning is skipped while the service's active flag is
 * set, so the panel then stays where it is.
 */
package app.assistant.ui;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.aiassistant.FloatingService;

/**
 * Shows the text in the panel beside the bubble (kind 0).
 */
public final class PanelTextUpdater implements Runnable {
    public final int kind;
    public final String s;
    public final VoiceRecorder recorder;

    public PanelTextUpdater(VoiceRecorder voiceRecorder, String s, int kind) {
        this.kind = kind;
        this.recorder = voiceRecorder;
        this.s = s;
    }

    @Override
    public final void run() {
        String message = this.s;
        VoiceRecorder voiceRecorder = this.recorder;
        switch (this.kind) {
            case 0:
                AssistantHost assistantHost = voiceRecorder.callback;
                if (assistantHost != null) {
                    FloatingService floatingService = (FloatingService) assistantHost;
                    TextView textView = floatingService.panel;
                    textView.setText(message);
                    TextView panelView = floatingService.panel;
                    panelView.setVisibility(View.VISIBLE);
                    if (!floatingService.active) {
                        // place the panel to the right of the bubble
                        WindowManager.LayoutParams panelParams = floatingService.panelParams;
                        WindowManager.LayoutParams bubbleParams = floatingService.bubbleParams;
                        // The panel's x is the bubble's x plus dpToPx(84), and its y equals the
                        // bubble's y. If dpToPx(84) returns 168 and the bubble sits at (100, 300),
                        // the panel goes to (268, 300).
                        panelParams.x = floatingService.dpToPx(84) + bubbleParams.x;
                        WindowManager.LayoutParams updatedParams = floatingService.panelParams;
                        WindowManager.LayoutParams anchorParams = floatingService.bubbleParams;
                        updatedParams.y = anchorParams.y;
                        // A failed layout update, such as for a panel not attached to the window
                        // manager, is ignored and the text is still shown.
                        try {
                            WindowManager windowManager = floatingService.windowManager;
                            TextView panel = floatingService.panel;
                            windowManager.updateViewLayout(panel, updatedParams);
                        } catch (Throwable ignored) {
                        }
                    }
                    // hide the panel again after eight seconds
                    Handler handler = floatingService.handler;
                    FloatingTask floatingTask = floatingService.dismissRunnable;
                    // Removing the pending dismiss first gives each new message a full eight
                    // seconds instead of the remainder of an earlier one.
                    handler.removeCallbacks(floatingTask);
                    handler.postDelayed(floatingTask, 8000L);
                }
                return;
            default:
                return;
        }
    }
}
