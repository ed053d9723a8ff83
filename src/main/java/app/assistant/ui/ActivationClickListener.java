package app.assistant.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.FloatingService;

import common.LicenseUtils;

/**
 * Kind 0 buys (purchase session), 1 transfers the licence (transfer session), 2 opens the privacy
 * page, 4 hides the dua card, 5 goes back. The owner is the activity or service the kind needs.
 */
public final class ActivationClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ActivationClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
            case 1: {
                ActivationActivity activity = (ActivationActivity) this.owner;
                int mode = this.kind;
                // The session code is fetched off the main thread; a null code shows the
                // connection toast.
                new Thread(() -> {
                    String code = LicenseUtils.requestSession(activity, mode == 0 ? "buy" : "transfer");
                    activity.runOnUiThread(new ActivationResultTask(activity, code, mode));
                }).start();
                return;
            }
            case 2:
                ((Activity) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://activation.example/privacy.php")));
                return;
            case 4:
                ((FloatingService) this.owner).hideToast();
                return;
            default:
                ((Activity) this.owner).finish();
                return;
        }
    }
}
