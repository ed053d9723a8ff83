/*
 * Turns a code fetched elsewhere into feedback on the activation screen. run first checks that the
 * activity is still open. If the code is null, it shows a connection-error toast. Otherwise it
 * asks the activity to show a QR dialog for a link made by appending the code to a page address.
 * The mode set at construction picks the page and the caption.
 */
package app.assistant.ui;

import android.widget.Toast;

import com.example.aiassistant.ActivationActivity;

public final class ActivationResultTask implements Runnable {
    public final int mode;
    public final ActivationActivity activity;
    public final String code;

    /**
     * The code may be null, and run treats null as a failed connection.
     */
    public ActivationResultTask(ActivationActivity activationActivity, String code, int mode) {
        this.mode = mode;
        this.activity = activationActivity;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String code = this.code;
        ActivationActivity activationActivity = this.activity;
        // Mode 0 shows the purchase QR code, any other mode the setup QR code.
        switch (this.mode) {
            case 0:
                int buyDefault = ActivationActivity.DEFAULT_VALUE;
                // Skipping a closing activity avoids opening a toast or dialog on a window that is
                // going away.
                if (activationActivity.isFinishing()) {
                    return;
                }
                if (code == null) {
                    Toast.makeText(activationActivity, "تعذّر الاتصال — تأكد من الإنترنت", 0).show();
                    return;
                } else {
                    // The raw code is passed next to the full link; for a code of abc, the link
                    // ends in s=abc.
                    activationActivity.showQrDialog(code, "https://activation.example/buy.php?s=".concat(code), "صوّر الرمز وأكمل الشراء من جوالك — وسيارتك تتفعّل تلقائياً بعد الدفع");
                    return;
                }
            default:
                int setupDefault = ActivationActivity.DEFAULT_VALUE;
                if (activationActivity.isFinishing()) {
                    return;
                }
                if (code == null) {
                    Toast.makeText(activationActivity, "تعذّر الاتصال — تأكد من الإنترنت", 0).show();
                    return;
                } else {
                    activationActivity.showQrDialog(code, "https://activation.example/m.php?s=".concat(code), "أكمل الإعداد والصق مفتاح Gemini من جوالك — وسيارتك تتفعّل تلقائياً");
                    return;
                }
        }
    }
}
