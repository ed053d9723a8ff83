/*
 * Shows the given notes once in a dialog with a single dismiss button. It records 67 under
 * notes_seen before showing, so later runs return early. It does nothing while the activity is
 * finishing or when the notes are blank.
 */
package app.assistant.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import android.app.AlertDialog;

/**
 * Shows the what's-new notes once for this build (67, the version UpdateDialogTask compares
 * with); blank notes show nothing.
 */
public final class UpdateNotesTask implements Runnable {
    public final Activity activity;
    public final SharedPreferences prefs;
    public final String notes;

    public UpdateNotesTask(Activity activity, SharedPreferences prefs, String notes) {
        this.activity = activity;
        this.prefs = prefs;
        this.notes = notes;
    }

    @Override
    public final void run() {
        // notes must not be null, because trim is called on it; a stored 66 still shows the notes,
        // while 67 or more skips them.
        if (this.activity.isFinishing() || this.notes.trim().isEmpty() || this.prefs.getInt("notes_seen", 0) >= 67) {
            return;
        }
        this.prefs.edit().putInt("notes_seen", 67).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("ما الجديد");
        builder.setMessage(this.notes);
        builder.setPositiveButton("تمام", null);
        builder.show();
    }
}
