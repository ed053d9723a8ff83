/*
 * Runs blocking work off the main thread and hands the results back to the UI; kind picks both the
 * job and what first, second and third must be. Kind 7 verifies the licence and either opens the
 * main screen or posts the trial state to a TextView and Button. Kind 8 fetches one icon into
 * ImageLoader's bitmap cache, and kind 10 unregisters a location listener. Every other kind
 * downloads an APK into the cache directory and re-enables its install button.
 */
package app.assistant.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.StoreActivity;

import app.service.TaskRunnable;
import common.LicenseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Background work on three objects, picked by kind: 7 the licence check of the activation screen,
 * 8 one store icon load, 10 ending the location updates of getLastLocation, 12 one store app
 * download.
 */
public final class BackgroundCheckTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public BackgroundCheckTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7: {
                ActivationActivity activity = (ActivationActivity) this.first;
                // verify's answer may be null; the trial lookup below allows for that, while
                // activation itself is asked of isActivated separately.
                JSONObject answer = LicenseUtils.verify(activity);
                if (LicenseUtils.isActivated(activity)) {
                    activity.runOnUiThread(activity::openMainActivity);
                    return;
                }
                // The trial end is the server's, in epoch milliseconds; none means no trial.
                Long until = answer != null && answer.has("trial_end") ? answer.optLong("trial_end") : null;
                activity.runOnUiThread(new TrialStatusUpdater(until, System.currentTimeMillis(), activity, (TextView) this.second, (Button) this.third));
                return;
            }
            case 8: {
                String url = (String) this.second;
                ImageView view = (ImageView) this.third;
                try {
                    byte[] bytes = LicenseUtils.readBytes(new URL(url));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // Cached before the tag check, so the bitmap is kept even if this view was
                        // rebound to another url in the meantime.
                        ImageLoader.bitmapCache.put(url, bitmap);
                        // Shown only while the view still wants this url.
                        view.post(() -> {
                            if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                        });
                    }
                } catch (Throwable ignored) {
                    // the view stays blank
                }
                return;
            }
            case 10:
                ((LocationManager) this.second).removeUpdates((LocationListener) this.third);
                return;
            default: {
                StoreActivity activity = (StoreActivity) this.first;
                AppInfo app = (AppInfo) this.second;
                TextView button = (TextView) this.third;
                File file = new File(activity.getCacheDir(), app.packageName + ".apk");
                boolean downloaded;
                try {
                    // Any failure opening the file, fetching the url or writing turns into
                    // downloaded false; the whole APK is read into memory before it is written.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(LicenseUtils.readBytes(new URL(app.url)));
                    } finally {
                        out.close();
                    }
                    downloaded = true;
                } catch (Throwable e) {
                    downloaded = false;
                }
                // Copied to an effectively final local because the lambda cannot capture
                // downloaded, which is assigned in two branches.
                boolean ok = downloaded;
                activity.runOnUiThread(() -> {
                    // The button becomes clickable again on either outcome; on success,
                    // TaskRunnable kind 20 then receives the saved file.
                    button.setClickable(true);
                    activity.bindInstallButton(button, app.packageName);
                    if (ok) new TaskRunnable(activity, 20, file).run();
                    else Toast.makeText(activity, "تعذّر تنزيل التطبيق — تأكد من الإنترنت", 0).show();
                });
                return;
            }
        }
    }
}
