/*
 * Reacts to a dialog being dismissed by calling back into the activity that owns it. The mode
 * fixed at construction decides which activity type the owner is cast to and which method runs.
 */
package app.assistant.ui;

import android.content.DialogInterface;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MainActivity;

import android.app.Activity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity owner;

    /**
     * The mode must match the owner's type: mode 0 needs an ActivationActivity and any other mode
     * a MainActivity, or the cast in onDismiss throws ClassCastException.
     */
    public ActivityDismissListener(Activity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Activity owner = this.owner;
        // Mode 0 belongs to ActivationActivity, any other mode to MainActivity.
        switch (this.mode) {
            case 0:
                ActivationActivity activationActivity = (ActivationActivity) owner;
                activationActivity.cancelPendingDismiss();
                return;
            default:
                MainActivity mainActivity = (MainActivity) owner;
                mainActivity.stopUiUpdates();
                return;
        }
    }
}
