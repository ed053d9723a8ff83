package compat;

import android.content.DialogInterface;
import android.view.View;

/**
 * What a DialogBuilder collects for the dialog it creates.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public View customView;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
}
