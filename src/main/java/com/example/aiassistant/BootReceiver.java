package com.example.aiassistant;

import app.service.TaskRunnable;

import androidx.core.content.ContextCompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * يعيد تشغيل خدمة المساعد العائمة تلقائياً بعد إقلاع الجهاز.
 *
 * على أندرويد 8+ تُشغَّل كـ Foreground Service.
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;
        // The locked-boot and quickboot actions cover direct-boot and vendor fast-boot starts
        // alongside the standard boot broadcast.
        if (!(action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals("android.intent.action.LOCKED_BOOT_COMPLETED")
                || action.equals("android.intent.action.QUICKBOOT_POWERON"))) {
            return;
        }
        // نفّذ فقط إذا كان التشغيل التلقائي مفعّلاً.
        SharedPreferences prefs =
                context.getSharedPreferences("assistant", Context.MODE_PRIVATE);
        // The preference defaults to false, so nothing starts until autostart has been stored as
        // true.
        if (!prefs.getBoolean("autostart", false)) return;

        // 1) شغّل خدمة المساعد العائمة.
        try {
            Intent svc = new Intent(context, FloatingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, svc);
            } else {
                context.startService(svc);
            }
        } catch (Throwable ignored) { }

        // 2) أكمل باقي العمل في خيط خلفي عبر goAsync.
        final android.content.BroadcastReceiver.PendingResult pending = goAsync();
        final Context appCtx = context.getApplicationContext();
        new Thread(new TaskRunnable(appCtx, 11, pending)).start();
    }
}
