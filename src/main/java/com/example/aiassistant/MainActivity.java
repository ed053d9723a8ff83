package com.example.aiassistant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import app.assistant.ui.MainClickListener;
import androidx.core.content.ContextCompat;
import app.service.TaskRunnable;
import app.workers.UpdateCheckTask;

import android.app.Activity;

import kotlin.Pair;

import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.List;

/** الشاشة الرئيسية: تشغيل المساعد العائم وإعداداته والراديو والتلفزيون والمتجر. */
public final class MainActivity extends Activity {

    /** The controls in MainClickListener action order; the last one (the store) takes the default branch. */
    private static final int[] CONTROLS = {R.id.main_start, R.id.main_stop, R.id.main_api_key, R.id.main_settings,
            R.id.main_help, R.id.main_steering_key, R.id.main_license, R.id.main_update, R.id.main_radio,
            R.id.main_tv, R.id.main_dua, R.id.main_store};

    /** Gemini voices as (id, label); the settings dialog lists them and set_assistant_voice names both. */
    public final List<Pair> voices = Arrays.asList(
            new Pair("Kore", "صوت أنثى"), new Pair("Charon", "صوت رجّالي"));

    public TextView statusText;
    /** true أثناء عرض نافذة الـ QR وانتظار مفتاح Gemini من الجوال. */
    public boolean running;
    public Handler uiHandler;

    public final SharedPreferences getPrefs() {
        return getSharedPreferences("assistant", MODE_PRIVATE);
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(this);
    }

    public final void startFloatingService() {
        // BootReceiver starts the service again after a reboot while this stays true.
        getPrefs().edit().putBoolean("autostart", true).apply();
        ContextCompat.startForegroundService(this, new Intent(this, FloatingService.class));
        statusText.setText("يعمل — اضغط الفقاعة وتكلّم");
    }

    /** The stop control stops the assistant here, so it no longer starts after a reboot. */
    @Override
    public final boolean stopService(Intent service) {
        getPrefs().edit().putBoolean("autostart", false).apply();
        return super.stopService(service);
    }

    public final void openAccessibilitySettings() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public final void openVoiceAssistantSettings() {
        startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
    }

    /** Also works when no QR dialog was ever shown, because uiHandler may be null here. */
    public final void stopUiUpdates() {
        running = false;
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = (TextView) findViewById(R.id.main_status);
        String key = getPrefs().getString("api_key", null);
        statusText.setText(key != null && !StringsKt.isBlank(key) ? "جاهز" : "أضف مفتاح Gemini للبدء");
        for (int i = 0; i < CONTROLS.length; i++) {
            findViewById(CONTROLS[i]).setOnClickListener(new MainClickListener(this, i));
        }
        // What's-new notes, then a quiet update check (no toast when up to date).
        new Thread(new TaskRunnable(this, 18, getPrefs())).start();
        new Thread(new UpdateCheckTask(this, false, 2)).start();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Contacts and location are optional; the microphone is what the assistant needs.
        if (checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
            startFloatingService();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopUiUpdates();
    }
}
