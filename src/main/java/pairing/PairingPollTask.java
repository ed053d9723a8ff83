package pairing;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MainActivity;

import app.assistant.ui.PollState;
import common.LicenseUtils;
import android.app.AlertDialog;
import result.Results;

import java.io.Serializable;

/**
 * Polls the session behind a QR dialog every 3 s while the dialog is up. Kind 1: purchase or
 * licence transfer on the activation screen (the paid session's code is activated); kind 2: the
 * Gemini key sent from the phone to the main screen.
 */
public final class PairingPollTask implements Runnable {
    public final Activity activity;
    public final String code;
    public final TextView label;
    public final AlertDialog dialog;
    public final int kind;

    public PairingPollTask(Activity activity, String code, TextView label, AlertDialog dialog, int kind) {
        this.activity = activity;
        this.code = code;
        this.label = label;
        this.dialog = dialog;
        this.kind = kind;
    }

    private boolean waiting() {
        return this.kind == 1 ? ((ActivationActivity) this.activity).waitingForDevice : ((MainActivity) this.activity).running;
    }

    @Override
    public final void run() {
        if (!waiting()) {
            return;
        }
        // The network calls run off the main thread; the answer comes back to it.
        new Thread(() -> {
            PollState state = LicenseUtils.poll((this.kind == 1 ? "https://activation.example/poll.php?s=" : "https://app.example/poll.php?s=") + this.code);
            Serializable activation = state != null && state.ready && this.kind == 1 ? LicenseUtils.activate(this.activity, state.code) : null;
            this.activity.runOnUiThread(() -> show(state, activation));
        }).start();
    }

    private void show(PollState state, Serializable activation) {
        if (!waiting() || !this.dialog.isShowing()) {
            return;
        }
        if (state != null && state.gone) {
            this.label.setText("انتهت صلاحية الرمز — أغلق النافذة وحاول مجدداً");
            return;
        }
        if (state != null && state.ready) {
            if (state.apiKey != null && !state.apiKey.trim().isEmpty()) {
                this.activity.getSharedPreferences("assistant", 0).edit().putString("api_key", state.apiKey.trim()).apply();
            }
            if (this.kind == 2) {
                MainActivity mainActivity = (MainActivity) this.activity;
                mainActivity.statusText.setText("جاهز");
                mainActivity.showToast("تم استلام المفتاح");
                this.dialog.dismiss();
                return;
            }
            Throwable error = Results.exceptionOrNull(activation);
            if (error != null) {
                this.label.setText(error.getMessage());
                return;
            }
            this.dialog.dismiss();
            ((ActivationActivity) this.activity).openMainActivity();
            return;
        }
        // Not ready yet, or the server was not reached: ask again in 3 s.
        Handler handler = this.kind == 1 ? ((ActivationActivity) this.activity).handler : ((MainActivity) this.activity).uiHandler;
        handler.postDelayed(this, 3000L);
    }
}
