package compat;

import android.content.Context;

/**
 * The framework alert dialog, set up from the params a DialogBuilder collected. A button is shown
 * only when it has text; a null listener just closes the dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context, AlertParams params) {
        super(context);
        setTitle(params.title);
        setMessage(params.message);
        setView(params.customView);
        if (params.positiveText != null) {
            setButton(BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            setButton(BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
        if (params.neutralText != null) {
            setButton(BUTTON_NEUTRAL, params.neutralText, params.neutralListener);
        }
    }
}
