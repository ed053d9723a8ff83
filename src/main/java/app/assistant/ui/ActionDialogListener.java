package app.assistant.ui;

import android.content.DialogInterface;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MainActivity;

import app.ui.actions.ActionRunnable;
import base.DialogOwner;
import kotlin.jvm.internal.Intrinsics;

/**
 * The owner is cast per action. Actions 0 to 5 need a MainActivity and the default needs an
 * ActivationActivity. A mismatched owner throws ClassCastException.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DialogOwner owner;

    public ActionDialogListener(DialogOwner dialogOwner, int i) {
        this.action = i;
        this.owner = dialogOwner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogOwner dialogOwner = this.owner;
        switch (this.action) {
            case 0:
                int i2 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                new Thread(new ActionRunnable(mainActivity, 19)).start();
                return;
            // Codes 1 and 3 do the same thing, as do 2 and 4. Each of the two steering-button
            // dialogs uses its own pair of codes.
            case 1:
                int i3 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity2 = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                mainActivity2.openAccessibilitySettings();
                return;
            case 2:
                int i4 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity3 = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                mainActivity3.openVoiceAssistantSettings();
                return;
            case 3:
                int i5 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity4 = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
                mainActivity4.openAccessibilitySettings();
                return;
            case 4:
                int i6 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity5 = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity5, "this$0");
                mainActivity5.openVoiceAssistantSettings();
                return;
            case 5:
                int i7 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity6 = (MainActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(mainActivity6, "this$0");
                mainActivity6.stopUiUpdates();
                return;
            default:
                int i8 = ActivationActivity.DEFAULT_VALUE;
                ActivationActivity activationActivity = (ActivationActivity) dialogOwner;
                Intrinsics.checkNotNullParameter(activationActivity, "this$0");
                // Any other code is treated as a call from ActivationActivity.
                activationActivity.cancelPendingDismiss();
                return;
        }
    }
}
