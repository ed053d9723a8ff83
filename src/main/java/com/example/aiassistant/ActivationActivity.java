/*
 * Decides whether the user may go straight to the main screen or must activate first. A failed
 * install check closes the app, and an activated install jumps to MainActivity unless the
 * "force_buy" extra is set. Otherwise it builds the activation screen, starts a background check
 * or shows the buy prompt, and fills in and submits a code from a "leopardauto" deep link.
 * showQrDialog and cancelPendingDismiss share the waitingForDevice flag and the handler that polls
 * for pairing; onDestroy clears both.
 */
package com.example.aiassistant;

import app.ui.actions.ActionRunnable;

import android.app.AlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.assistant.ui.BackgroundCheckTask;

import android.app.Activity;

import common.LicenseUtils;

import pairing.PairingPollTask;

import app.assistant.ui.ActionClickListener;
import app.assistant.ui.ActionDialogListener;
import app.assistant.ui.ActivationClickListener;
import app.assistant.ui.ActivityDismissListener;
import app.assistant.ui.AcCommandHelper;
import app.assistant.ui.ControlClickListener;

import kotlin.text.StringsKt;

/**
 * شاشة التفعيل:
 *  - تحقّق تلقائي.
 *  - مسح QR / إدخال الكود يدوياً.
 */
public final class ActivationActivity extends Activity {

    /** Read by the listeners before they act on this screen. */
    public static int DEFAULT_VALUE;

    /** true أثناء عرض نافذة الـ QR وانتظار الإعداد من الجوال. */
    public boolean waitingForDevice;
    /**
     * Holds the main-looper handler that showQrDialog creates for pairing polls; it is null
     * whenever cancelPendingDismiss has run.
     */
    public Handler handler;

    /**
     * finish() drops this screen from the back stack, so Back from the main screen does not return
     * here.
     */
    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The code goes to the pairing poll task, next is drawn as the QR and expiry is the subtitle.
     * Pixel sizes are dp times density: at density 2.0 the image view is 480 px with 20 px padding
     * per side, leaving 440 px, which matches the 220 dp bitmap.
     */
    public final void showQrDialog(final String code, final String next, final String expiry) {
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * dp);
        box.setPadding(pad, (int) (22 * dp), pad, (int) (10 * dp));

        TextView title = new TextView(this);
        title.setText("صوّر هذا الرمز بكاميرا جوالك");
        title.setTextColor(0xFFEAF3FA);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        TextView sub = new TextView(this);
        sub.setText(expiry);
        sub.setTextColor(0xFF8C97A6);
        sub.setTextSize(13);
        sub.setGravity(Gravity.CENTER);
        sub.setPadding(0, (int) (4 * dp), 0, (int) (14 * dp));
        box.addView(sub);

        ImageView img = new ImageView(this);
        Bitmap qr = LicenseUtils.qrCode(next, (int) (220 * dp));
        img.setImageBitmap(qr);
        img.setBackgroundColor(0xFFFFFFFF); // خلفية بيضاء ليتناقض الـ QR
        int qp = (int) (10 * dp);
        img.setPadding(qp, qp, qp, qp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (240 * dp), (int) (240 * dp));
        box.addView(img, lp);

        TextView reg = new TextView(this);
        reg.setText("بانتظار الإعداد من جوالك…");
        reg.setTextColor(0xFF5AC8FA);
        reg.setTextSize(14);
        reg.setGravity(Gravity.CENTER);
        reg.setPadding(0, (int) (16 * dp), 0, 0);
        box.addView(reg);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(box);
        builder.setNegativeButton("إغلاق", new ActionDialogListener(this, 6));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new ActivityDismissListener(this, 0));
        dialog.show();

        // تشغيل المهمة المؤجلة بعد 3 ثوانٍ.
        waitingForDevice = true;
        // The main looper makes the poll task run on the UI thread, where it is handed the status
        // label and the dialog.
        handler = new Handler(Looper.getMainLooper());
        // The first pairing poll runs 3000 ms after the dialog is shown.
        handler.postDelayed(new PairingPollTask(this, code, reg, dialog, 1), 3000);
    }

    /**
     * A null token removes every pending callback and message on the handler. With no handler,
     * this only resets the flag.
     */
    public final void cancelPendingDismiss() {
        waitingForDevice = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_AppTheme);
        super.onCreate(savedInstanceState);

        // This gate runs before anything else. finishAffinity closes this activity and those below
        // it in the task.
        if (!LicenseUtils.isInstallValid(this)) {
            // إذا فشل الفحص نغلق التطبيق فوراً.
            finishAffinity();
            return;
        }

        // A missing intent or a missing extra both count as false.
        final boolean forceRebind = getIntent() != null
                && getIntent().getBooleanExtra("force_buy", false);

        // دخول مباشر إذا كان مفعّلاً (إلا عند force_buy).
        if (!forceRebind && LicenseUtils.isActivated(this)) {
            // The return skips inflating the activation layout entirely.
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_activation);
        AcCommandHelper.animateChildren((ViewGroup) findViewById(R.id.ac_root));

        // ── معرّف الجهاز + زر نقل الترخيص داخل البطاقة ──
        final LinearLayout acRoot = (LinearLayout) findViewById(R.id.ac_root);
        // Without ac_root, the device-ID and transfer rows are simply not added.
        if (acRoot != null) {
            float dp = getResources().getDisplayMetrics().density;
            final String devId = LicenseUtils.getDeviceId(this);

            // معرّف الجهاز.
            TextView fp = new TextView(this);
            // The device ID goes on a second line under the label, and the listener receives the
            // same string.
            fp.setText("معرّف جهازك (لنقل الترخيص) — اضغط للنسخ\n".concat(devId));
            fp.setTextColor(Color.parseColor("#6B7585"));
            fp.setTextSize(11);
            fp.setGravity(Gravity.CENTER);
            int padX = (int) (8 * dp);
            fp.setPadding(padX, (int) (18 * dp), padX, 0);
            fp.setOnClickListener(new ControlClickListener(this, devId, 0));
            acRoot.addView(fp);

            // زر نقل/استرجاع الترخيص لجهاز جديد.
            TextView tx = new TextView(this);
            tx.setText("نقل / استرجاع الترخيص لجهاز جديد");
            tx.setTextColor(Color.parseColor("#5AC8FA"));
            tx.setTextSize(13);
            tx.setGravity(Gravity.CENTER);
            tx.setPadding(padX, (int) (10 * dp), padX, 0);
            tx.setOnClickListener(new ActivationClickListener(this, 1));
            acRoot.addView(tx);
        }

        // These views are used below without null checks, so the layout must define all of them.
        final EditText codeInput = (EditText) findViewById(R.id.ac_code_input);
        final Button actButton = (Button) findViewById(R.id.ac_activate_btn);
        final TextView status = (TextView) findViewById(R.id.ac_status);
        final Button buyBtn = (Button) findViewById(R.id.ac_buy_btn);

        buyBtn.setOnClickListener(new ActivationClickListener(this, 0));
        ((Button) findViewById(R.id.ac_privacy_btn)).setOnClickListener(new ActivationClickListener(this, 2));

        // [forceRebind=true] نعرض الواجهة لإدخال الكود وزر الشراء مباشرة.
        if (forceRebind) {
            status.setTextColor(Color.parseColor("#7FD8FF"));
            status.setText("عندك كود؟ الصقه بالأعلى واضغط «تفعيل». أو اشترِ بمسح الرمز بجوالك.");
            buyBtn.setVisibility(View.VISIBLE);
        } else {
            // تحقّق تلقائي في خيط خلفي.
            status.setTextColor(Color.parseColor("#7FD8FF"));
            status.setText("جاري التحقق…");
            // The check runs off the UI thread and is handed the status label and buy button.
            new Thread(new BackgroundCheckTask(this, status, buyBtn, 7)).start();
        }

        actButton.setOnClickListener(new ActionClickListener(codeInput, status, this, actButton, buyBtn, 0));

        String deepLinkCode = null;
        Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            Uri data = incomingIntent.getData();
            // Only the "leopardauto" scheme is read; other URIs leave deepLinkCode null.
            if (data != null && "leopardauto".equals(data.getScheme())) {
                deepLinkCode = data.getQueryParameter("code");
            }
        }
        if (deepLinkCode != null && !StringsKt.isBlank(deepLinkCode)) {
            codeInput.setText(StringsKt.trim(deepLinkCode).toString());
            // After 400 ms, ActionRunnable runs against the activate button, once the field holds
            // the code.
            actButton.postDelayed(new ActionRunnable(actButton, 18), 400);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the handler here stops a queued pairing poll from running after the activity is
        // destroyed.
        cancelPendingDismiss();
    }
}
