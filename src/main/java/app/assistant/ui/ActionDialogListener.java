/*
 * Handles a dialog button tap by the action code fixed at construction and ignores which button
 * was pressed. Codes 0 to 5 cast the owner to MainActivity and either start a background task or
 * open a settings screen. Any other code casts it to ActivationActivity. The owner must therefore
 * match the code, or the cast throws ClassCastException.
 */
package app.assistant.ui;

import android.content.DialogInterface;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MainActivity;

import app.ui.actions.ActionRunnable;
import android.app.Activity;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity owner;

    public ActionDialogListener(Activity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity owner = this.owner;
        // Codes 1 and 3 make the same call, as do 2 and 4. Each pair is used by a different dialog
        // in MainClickListener that leads to the same settings screen.
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) owner;
                // ActionRunnable runs on a new thread, so this handler returns at once instead of
                // blocking the UI thread.
                new Thread(new ActionRunnable(mainActivity, 19)).start();
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) owner;
                mainActivity2.openAccessibilitySettings();
                return;
            case 2:
                MainActivity mainActivity3 = (MainActivity) owner;
                mainActivity3.openVoiceAssistantSettings();
                return;
            case 3:
                MainActivity mainActivity4 = (MainActivity) owner;
                mainActivity4.openAccessibilitySettings();
                return;
            case 4:
                MainActivity mainActivity5 = (MainActivity) owner;
                mainActivity5.openVoiceAssistantSettings();
                return;
            case 5:
                MainActivity mainActivity6 = (MainActivity) owner;
                mainActivity6.stopUiUpdates();
                return;
            default:
                ActivationActivity activationActivity = (ActivationActivity) owner;
                activationActivity.cancelPendingDismiss();
                return;
        }
    }
}
