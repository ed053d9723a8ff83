/*
 * Handles an update-check result on screen. Given the published version code and a download link,
 * run offers an update dialog when that version is newer, or can confirm with a toast that the app
 * is current.
 */
package app.assistant.ui;

import android.app.Activity;
import android.widget.Toast;

import android.app.AlertDialog;

public final class UpdateDialogTask implements Runnable {
    public final Activity activity;
    public final String downloadUrl;
    public final boolean showToastIfLatest;
    public final int versionCode;

    /**
     * When showToastIfLatest is false, run shows nothing if no newer version exists.
     */
    public UpdateDialogTask(Activity activity, int versionCode, boolean showToastIfLatest, String downloadUrl) {
        this.activity = activity;
        this.versionCode = versionCode;
        this.showToastIfLatest = showToastIfLatest;
        this.downloadUrl = downloadUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        if (activity.isFinishing()) {
            return;
        }
        // Offer the update only when the published version is newer than this build.
        if (this.versionCode > 67) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("يتوفّر تحديث");
            builder.setMessage("صدرت نسخة أحدث من المساعد الذكي. تنزيل وتثبيت الآن؟");
            // The positive button hands the download link to DialogClickListener in mode 1, while
            // the negative button has no listener and so only closes the dialog.
            builder.setPositiveButton("تحديث", new DialogClickListener(activity, this.downloadUrl, 1));
            builder.setNegativeButton("لاحقاً", null);
            builder.show();
            return;
        }
        if (this.showToastIfLatest) {
            Toast.makeText(activity, "أنت على آخر إصدار", Toast.LENGTH_SHORT).show();
        }
    }
}
