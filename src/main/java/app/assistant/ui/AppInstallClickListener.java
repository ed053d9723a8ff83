/*
 * Handles the install button for one store app: an installed app is launched, and otherwise the
 * download starts once the app may install packages. The check runs in a fixed order (installed,
 * then the install permission on API 26+, then the download), and each early branch returns so
 * that only one action runs per click.
 */
package app.assistant.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aiassistant.StoreActivity;

public final class AppInstallClickListener implements View.OnClickListener
{
    public final StoreActivity activity;
    public final AppInfo app;
    public final TextView statusView;

    public AppInstallClickListener(StoreActivity activity, AppInfo app, TextView statusView)
    {
        this.activity = activity;
        this.app = app;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View it)
    {

        StoreActivity owner = activity;
        Intent intent;
        // An installed app is only opened. If the package has no launch intent, a toast is shown
        // instead.
        if (owner.isInstalled(app.packageName))
        {
            intent = owner.getPackageManager().getLaunchIntentForPackage(app.packageName);
            if (intent != null) owner.startActivity(intent);
            else Toast.makeText(owner, "لا يمكن فتح التطبيق", Toast.LENGTH_SHORT).show();
            return;
        }
        // From API 26 the app must be allowed to install packages. Without that it opens the
        // settings screen for this package and returns, so the user taps again after granting it.
        if (Build.VERSION.SDK_INT >= 26 && !owner.getPackageManager().canRequestPackageInstalls())
        {
            Toast.makeText(owner, "اسمح بتثبيت التطبيقات من المتجر، ثم اضغط «تثبيت» مجددًا", Toast.LENGTH_SHORT).show();
            try
            {
                // Any failure to open that settings screen is ignored, and the toast is the only
                // feedback.
                owner.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + owner.getPackageName())));
            }
            catch (Throwable ignored) {}
            return;
        }
        statusView.setText("تنزيل…");
        // Clicks are turned off while the download runs on its own thread, so a second tap cannot
        // start another BackgroundCheckTask.
        statusView.setClickable(false);
        new Thread(new BackgroundCheckTask(owner, app, statusView, 12)).start();
    }
}
