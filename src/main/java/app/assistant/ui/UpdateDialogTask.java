package app.assistant.ui;

import android.app.Activity;
import android.widget.Toast;

import e.d_2;
import I.j_2;

/**
 * Compares a published versionCode with the literal 67, which the comparison treats as this
 * build's version. Equal or lower values count as up to date.
 */
public final class UpdateDialogTask implements Runnable {
    public final Activity activity;
    public final String downloadUrl;
    public final boolean showToastIfLatest;
    public final int versionCode;

    public UpdateDialogTask(Activity activity, int versionCode, boolean showToastIfLatest, String downloadUrl) {
        this.activity = activity;
        this.versionCode = versionCode;
        this.showToastIfLatest = showToastIfLatest;
        this.downloadUrl = downloadUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        // Avoids building a dialog on an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Offer the update only when the published version is newer than this build.
        if (this.versionCode > 67) {
            j_2 builder = new j_2(activity);
            d_2 alertParams = (d_2) builder.j;
            alertParams.d = "يتوفّر تحديث";
            alertParams.f = "صدرت نسخة أحدث من المساعد الذكي. تنزيل وتثبيت الآن؟";
            builder.n("تحديث", new DialogClickListener(activity, this.downloadUrl, 1));
            builder.m("لاحقاً", null);
            builder.o();
            return;
        }
        // With showToastIfLatest false, an up-to-date result gives no feedback at all.
        if (this.showToastIfLatest) {
            Toast.makeText(activity, "أنت على آخر إصدار", 0).show();
        }
    }
}
