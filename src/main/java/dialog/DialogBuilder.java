package dialog;

import android.content.Context;
import android.content.DialogInterface;

import compat.AlertDialog;
import compat.AlertParams;

/**
 * Collects a dialog's title, message, view and buttons in params; create() makes the dialog.
 */
public class DialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.positiveText = text;
        this.params.positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.params.negativeText = text;
        this.params.negativeListener = listener;
        return this;
    }

    public AlertDialog create() {
        return new AlertDialog(this.context, this.params);
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
