/*
 * Decides, once the trial end time is known, whether to open the main screen or show the
 * activation prompt. A null end time, or one not after now, shows the prompt and makes the action
 * button visible. The prompt uses a different message and colour depending on whether a trial end
 * time exists.
 */
package app.assistant.ui;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.example.aiassistant.ActivationActivity;

public final class TrialStatusUpdater implements Runnable {
    public final Button actionBtn;
    public final long now;
    /**
     * Compared directly with now; null is handled as having no trial.
     */
    public final Long until;
    public final TextView statusTv;
    public final ActivationActivity activity;

    public TrialStatusUpdater(Long until, long now, ActivationActivity activity, TextView statusTv, Button actionBtn) {
        this.until = until;
        this.now = now;
        this.activity = activity;
        this.statusTv = statusTv;
        this.actionBtn = actionBtn;
    }

    @Override
    public final void run() {
        Long until = this.until;
        ActivationActivity activationActivity = this.activity;
        TextView textView = this.statusTv;
        Button button = this.actionBtn;
        // while the trial is still running the app opens directly
        if (until == null || this.now >= until.longValue()) {
            if (until != null) {
                textView.setText("\u0627\u0646\u062A\u0647\u062A \u062A\u062C\u0631\u0628\u062A\u0643 \u0627\u0644\u0645\u062C\u0627\u0646\u064A\u0629 \u2014 \u0627\u0634\u062A\u0631\u0650 \u0628\u0645\u0633\u062D \u0627\u0644\u0631\u0645\u0632 \u0628\u062C\u0648\u0627\u0644\u0643\u060C \u0623\u0648 \u0623\u062F\u062E\u0644 \u0643\u0648\u062F \u0627\u0644\u062A\u0641\u0639\u064A\u0644");
                textView.setTextColor(Color.parseColor("#F0727C"));
            } else {
                textView.setText("\u0623\u062F\u062E\u0644 \u0643\u0648\u062F \u0627\u0644\u062A\u0641\u0639\u064A\u0644");
                textView.setTextColor(Color.parseColor("#8A93A0"));
            }
            // 0 is View.VISIBLE, so the action button appears in both prompt cases.
            button.setVisibility(0);
            return;
        }
        activationActivity.openMainActivity();
    }
}
