package app.fragment;

import androidx.core.content.ContextCompat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ReceiverCompat {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        // When flag bit 4 is set and no permission is given, the receiver is guarded by a
        // permission derived from the package name. The app must hold that permission itself, or
        // this throws: a nonzero result from checkSelfPermission counts as not held.
        if ((flags & 4) != 0 && broadcastPermission == null) {
            StringBuilder name = new StringBuilder();
            name.append(context.getPackageName());
            name.append(".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
            String permission = name.toString();
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                StringBuilder message = new StringBuilder();
                message.append("Permission ");
                message.append(permission);
                message.append(" is required by your application to receive broadcasts, please add it to your manifest");
                throw new RuntimeException(message.toString());
            }
            // This path passes no flags to registerReceiver.
            return context.registerReceiver(receiver, filter, permission, scheduler);
        }
        // Only bit 1 of flags is forwarded; every other bit is dropped.
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags & 1);
    }

    public static ComponentName startForegroundServiceCompat(Context context, Intent service) {
        return context.startForegroundService(service);
    }
}
