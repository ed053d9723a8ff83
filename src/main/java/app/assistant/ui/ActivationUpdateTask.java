/*
 * Runs license activation and then reports its result on the activation screen. A mode 1 task,
 * built from the typed code, calls LicenseUtils.activate. It then posts a new mode 0 task,
 * carrying the returned value, through runOnUiThread. That mode 0 task re-enables the action
 * button. It then either shows a success message and schedules the next screen, or shows the error
 * message and reveals the retry button. Both tasks share the same activity and views, which are
 * passed along unchanged.
 */
package app.assistant.ui;

import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.aiassistant.ActivationActivity;

import result.Failure;
import result.Results;
import common.LicenseUtils;

import java.io.Serializable;

public final class ActivationUpdateTask implements Runnable {
    public final int mode;
    public final Button actionButton;
    public final Object result;
    public final TextView statusText;
    public final ActivationActivity activity;
    public final EditText codeInput;
    public final Button retryButton;

    /**
     * Stores the typed code as the result, and run in this mode hands it to LicenseUtils.activate.
     */
    public ActivationUpdateTask(ActivationActivity activationActivity, String code, Button button, TextView textView, EditText editText, Button retry) {
        this.mode = 1;
        this.activity = activationActivity;
        this.result = code;
        this.actionButton = button;
        this.statusText = textView;
        this.codeInput = editText;
        this.retryButton = retry;
    }

    /**
     * Mode 0: serializable is the value returned by activate. A Failure counts as failure.
     */
    public ActivationUpdateTask(Button button, Serializable serializable, TextView textView, ActivationActivity activationActivity, EditText editText, Button retry) {
        this.mode = 0;
        this.actionButton = button;
        this.result = serializable;
        this.statusText = textView;
        this.activity = activationActivity;
        this.codeInput = editText;
        this.retryButton = retry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object value = this.result;
        // Mode 0 shows the activation result on the UI thread; mode 1 performs the activation and posts mode 0.
        switch (this.mode) {
            case 0:
                int resultDefault = ActivationActivity.DEFAULT_VALUE;
                ActivationActivity activationActivity = this.activity;
                // Re-enabled before the outcome is checked, so the button works again whether
                // activation succeeded or failed.
                this.actionButton.setEnabled(true);
                // Any value that is not a Failure counts as success and is then cast to String, so
                // a successful activate call must return a String.
                boolean succeeded = !(value instanceof Failure);
                TextView textView = this.statusText;
                if (succeeded) {
                    String activatedCode = (String) value;
                    textView.setTextColor(Color.parseColor("#5BD6A6"));
                    textView.setText("تم التفعيل — مرحباً بك");
                    ActivityLaunchTask activityLaunchTask = new ActivityLaunchTask(activationActivity, 1);
                    // Posting on the input view delays the next screen by 700 ms, so the success
                    // message stays visible for a moment.
                    this.codeInput.postDelayed(activityLaunchTask, 700L);
                }
                Throwable error = Results.exceptionOrNull(value);
                if (error != null) {
                    textView.setTextColor(Color.parseColor("#F0727C"));
                    textView.setText(error.getMessage());
                    // 0 is View.VISIBLE, and the retry button only appears on this error path.
                    this.retryButton.setVisibility(0);
                    return;
                }
                return;
            default:
                int requestDefault = ActivationActivity.DEFAULT_VALUE;
                ActivationActivity currentActivity = this.activity;
                String code = (String) value;
                // Runs on whichever thread runs this task, and its result, a value or a Failure,
                // goes unchanged to the mode 0 task.
                Serializable serializable = LicenseUtils.activate(currentActivity, code);
                EditText editText = this.codeInput;
                Button retry = this.retryButton;
                // runOnUiThread is needed because the mode 0 task changes views, which Android
                // allows only on the main thread.
                currentActivity.runOnUiThread(new ActivationUpdateTask(this.actionButton, serializable, this.statusText, currentActivity, editText, retry));
                return;
        }
    }
}
