/*
 * Runs one of three UI actions picked by kind on the target it was given. Kind 1 opens the main
 * screen of an ActivationActivity target, and kind 2 shows a short toast on an Activity target.
 * Any other kind adds MicKeyService to the secure list of enabled accessibility services and
 * switches accessibility on. The target's type must match the kind, because each branch casts it.
 */
package app.assistant.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MicKeyService;

/**
 * Kind 1 opens the main screen from the activation screen, 2 shows the failed-update toast, 3
 * turns the steering-key accessibility service on (needs WRITE_SECURE_SETTINGS).
 */
public final class ActivityLaunchTask implements Runnable {
    public final Object target;
    public final int kind;

    public ActivityLaunchTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((ActivationActivity) this.target).openMainActivity();
                return;
            case 2:
                Toast.makeText((Activity) this.target, "تعذّر تنزيل التحديث — تأكد من الإنترنت", Toast.LENGTH_SHORT).show();
                return;
            default:
                Context context = (Context) this.target;
                ContentResolver resolver = context.getContentResolver();
                String service = new ComponentName(context, MicKeyService.class).flattenToString();
                // The secure setting is a colon-separated list of flattened component names; null
                // or empty means no service is on yet.
                String enabled = Settings.Secure.getString(resolver, "enabled_accessibility_services");
                // Added to the services already on, keeping theirs.
                if (enabled == null || enabled.isEmpty()) {
                    enabled = service;
                } else if (!enabled.contains(service)) {
                    enabled = enabled + ":" + service;
                }
                Settings.Secure.putString(resolver, "enabled_accessibility_services", enabled);
                // Switched on after the list is written, so the service list is already in place
                // when accessibility is enabled.
                Settings.Secure.putInt(resolver, "accessibility_enabled", 1);
                return;
        }
    }
}
