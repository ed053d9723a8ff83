package app.workers;

import android.app.Activity;
import android.widget.Toast;

import app.assistant.ui.UpdateDialogTask;
import common.LicenseUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The update check. Reads version.json from the app server and lets UpdateDialogTask
 * offer a newer build; the quiet check (showToast false) says nothing when up to date or offline.
 */
public final class UpdateCheckTask implements Runnable {
    public final Activity activity;
    public final boolean showToast;
    public final int kind;

    public UpdateCheckTask(Activity activity, boolean showToast, int kind) {
        this.activity = activity;
        this.showToast = showToast;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        try {
            JSONObject version = new JSONObject(new String(LicenseUtils.readBytes(new URL("https://app.example/version.json")), StandardCharsets.UTF_8));
            activity.runOnUiThread(new UpdateDialogTask(activity, version.optInt("versionCode"), this.showToast, version.optString("url")));
        } catch (Throwable e) {
            if (this.showToast) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "تعذّر التحقق من التحديث — تأكد من الإنترنت", Toast.LENGTH_SHORT).show());
            }
        }
    }
}
