/*
 * Bundles many small, unrelated jobs into one Runnable. The integer kind picks a branch in run,
 * and target and argument carry that branch's inputs, cast to whatever types it expects. The jobs
 * cover finishing a license check inside a broadcast, removing an overlay view, and stopping voice
 * playback on a long press. They also cover showing a pairing QR dialog and starting its poll,
 * releasing players, rebuilding the store list, fetching release notes, and downloading then
 * installing an update APK. Kind 19 chains into kind 20 by posting a new instance to the UI
 * thread, so the download runs off the main thread and the install prompt runs on it.
 */
package app.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.assistant.ui.ActionDialogListener;
import app.assistant.ui.ActivityDismissListener;
import app.assistant.ui.ActivityLaunchTask;
import app.assistant.ui.AppInfo;
import app.assistant.ui.AppInstallClickListener;
import app.assistant.ui.BubbleTouchListener;
import app.assistant.ui.ImageLoader;
import app.assistant.ui.VoiceRecorder;
import app.assistant.ui.UpdateNotesTask;

import app.internal.Checks;

import com.example.aiassistant.FloatingService;
import com.example.aiassistant.MainActivity;
import com.example.aiassistant.StoreActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.exoplayer2.ExoPlayer;

import common.LicenseUtils;

import android.app.AlertDialog;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pairing.PairingPollTask;

import result.Failure;
import result.Results;
import kotlin.Unit;

import kotlin.text.Charsets;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch of run; each value from 11 to 20 has its own case, and any other value
     * makes run return without doing anything.
     */
    public final int kind;
    /**
     * Main input of the branch, cast in run to the type that branch needs; kind 16 stores the app
     * list here, while the other kinds store the context or owner object.
     */
    public final Object target;
    /**
     * Second input, whose type also depends on kind: for example a PendingResult for 11, a pairing
     * code for 14 or a downloaded File for 20. A value of the wrong type for its kind fails with
     * ClassCastException only when run executes.
     */
    public final Object argument;

    /**
     * Takes target before kind, so callers pass the owner object first; nothing is checked here,
     * so mismatched types only surface in run.
     */
    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11:
                Context context = (Context) this.target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.argument;
                // The finally block finishes the pending broadcast result on every path, so the
                // receiver's asynchronous work is completed even when the null check or license
                // verification throws; that exception still propagates afterwards.
                try {
                    Checks.requireNotNull(context);
                    LicenseUtils.verify(context);
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 12:
                FloatingService floatingService = (FloatingService) this.target;
                View view = (View) this.argument;
                // Any failure from removeView, such as a view that is no longer attached, is
                // swallowed, so removing the same overlay twice does not crash the service.
                try {
                    ViewManager windowManager = floatingService.windowManager;
                    windowManager.removeView(view);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 13:
                BubbleTouchListener bubbleTouchListener = (BubbleTouchListener) this.target;
                FloatingService engineService = (FloatingService) this.argument;
                // The flag is set before the playback check, so the listener records a long press
                // whether or not anything was playing; playback is stopped only when the recorder
                // reports that it is playing.
                bubbleTouchListener.longPressed = true;
                VoiceRecorder engine = engineService.engine;
                if (engine.playing) {
                    engineService.engine.stop();
                    return;
                }
                return;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                // Nothing is built for a finishing activity, since showing a dialog on a window
                // that is going away can fail.
                if (!mainActivity.isFinishing()) {
                    String code = (String) this.argument;
                    // A null code means no pairing code was obtained, so only a connectivity toast
                    // is shown and neither the dialog nor polling starts.
                    if (code == null) {
                        mainActivity.showToast("تعذّر الاتصال — تأكد من الإنترنت");
                        return;
                    }
                    // Sizes are given in dp and multiplied by the screen density; the casts
                    // truncate, so at density 1.5 a 22dp top padding becomes 33 pixels and 10dp
                    // becomes 15.
                    float density = mainActivity.getResources().getDisplayMetrics().density;
                    LinearLayout linearLayout = new LinearLayout(mainActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Gravity 1 centers children horizontally; the 17 used on the text views
                    // centers them both ways.
                    linearLayout.setGravity(1);
                    int sidePadding = (int) (20 * density);
                    linearLayout.setPadding(sidePadding, (int) (22 * density), sidePadding, (int) (density * 10));
                    TextView titleView = new TextView(mainActivity);
                    titleView.setText("صوّر هذا الرمز بكاميرا جوالك");
                    titleView.setTextColor(-1379334);
                    titleView.setTextSize(18.0f);
                    titleView.setGravity(17);
                    linearLayout.addView(titleView);
                    TextView hintView = new TextView(mainActivity);
                    hintView.setText("الصق مفتاح Gemini من جوالك، وسيارتك تستلمه تلقائياً");
                    hintView.setTextColor(-7563354);
                    hintView.setTextSize(13.0f);
                    hintView.setGravity(17);
                    hintView.setPadding(0, (int) (4 * density), 0, (int) (14 * density));
                    linearLayout.addView(hintView);
                    ImageView qrView = new ImageView(mainActivity);
                    // The QR bitmap encodes the pairing code appended to a fixed page address and
                    // is drawn 220dp wide, which exactly fills the 240dp image view after its 10dp
                    // padding on each side; at density 2 that is a 440 pixel bitmap inside a 480
                    // pixel view.
                    qrView.setImageBitmap(LicenseUtils.qrCode("https://app.example/m.php?s=".concat(code), (int) (220 * density)));
                    qrView.setBackgroundColor(-1);
                    int qrPadding = (int) (density * 10);
                    qrView.setPadding(qrPadding, qrPadding, qrPadding, qrPadding);
                    linearLayout.addView(qrView, new LinearLayout.LayoutParams((int) (density * 240), (int) (density * 240)));
                    TextView waitingView = new TextView(mainActivity);
                    waitingView.setText("بانتظار المفتاح من جوالك…");
                    waitingView.setTextColor(-10827526);
                    waitingView.setTextSize(14.0f);
                    waitingView.setGravity(17);
                    waitingView.setPadding(0, (int) (density * 16), 0, 0);
                    linearLayout.addView(waitingView);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                    dialogBuilder.setView(linearLayout);
                    dialogBuilder.setNegativeButton("إغلاق", new ActionDialogListener(mainActivity, 5));
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setOnDismissListener(new ActivityDismissListener(mainActivity, 1));
                    dialog.show();
                    // The running flag is raised and a fresh main-looper handler is stored before
                    // the first poll is scheduled, so the poll task, which receives the code,
                    // waiting text and dialog, can rely on both; the first poll runs three seconds
                    // after the dialog appears, and each call replaces any earlier handler.
                    mainActivity.running = true;
                    mainActivity.uiHandler = new Handler(Looper.getMainLooper());
                    mainActivity.uiHandler.postDelayed(new PairingPollTask(mainActivity, code, waitingView, dialog, 2), 3000L);
                    return;
                }
                return;
            case 15:
                ExoPlayer radioPlayer = (ExoPlayer) this.argument;
                // Any throwable from release is ignored, so tearing down the player never
                // propagates a player error to the caller.
                try {
                    radioPlayer.release();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 16:
                // Unlike the other kinds, the app list arrives as target and the activity as
                // argument; a null list is treated as a failed load, and only the status line
                // changes, leaving any previous cards on screen.
                StoreActivity storeActivity = (StoreActivity) this.argument;
                List apps = (List) this.target;
                if (apps == null) {
                    storeActivity.statusView.setTextColor(Color.parseColor("#F0727C"));
                    storeActivity.statusView.setText("تعذّر تحميل المتجر — تأكد من الإنترنت");
                    return;
                }
                // The activity's list is cleared and refilled before any view work, so its size
                // drives the status count; an empty list shows a count of zero followed only by
                // the two footer texts.
                ArrayList arrayList = storeActivity.appEntries;
                arrayList.clear();
                arrayList.addAll(apps);
                storeActivity.statusView.setText(arrayList.size() + " تطبيق مختار يعمل على سيارتك");
                // Removing every child first keeps repeated loads from stacking duplicate cards.
                storeActivity.listBox.removeAllViews();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    AppInfo appInfo = (AppInfo) it.next();
                    ViewGroup cardParent = storeActivity.listBox;
                    MaterialCardView materialCardView = new MaterialCardView(storeActivity, null);
                    materialCardView.setRadius((float) storeActivity.dp(16));
                    materialCardView.setCardElevation(0.0f);
                    materialCardView.setCardBackgroundColor(Color.parseColor("#16233D"));
                    materialCardView.setStrokeWidth(storeActivity.dp(1));
                    materialCardView.setStrokeColor(Color.parseColor("#2A3A57"));
                    LinearLayout row = new LinearLayout(storeActivity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(16);
                    row.setPadding(storeActivity.dp(16), storeActivity.dp(14), storeActivity.dp(16), storeActivity.dp(14));
                    ImageView iconView = new ImageView(storeActivity);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius((float) storeActivity.dp(12));
                    gradientDrawable.setColor(Color.parseColor("#0E1A2E"));
                    iconView.setBackground(gradientDrawable);
                    iconView.setPadding(storeActivity.dp(4), storeActivity.dp(4), storeActivity.dp(4), storeActivity.dp(4));
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.loadInto(storeActivity, appInfo.icon, iconView);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(storeActivity.dp(52), storeActivity.dp(52));
                    iconParams.setMarginEnd(storeActivity.dp(14));
                    row.addView(iconView, iconParams);
                    LinearLayout texts = new LinearLayout(storeActivity);
                    texts.setOrientation(LinearLayout.VERTICAL);
                    TextView nameView = new TextView(storeActivity);
                    nameView.setText(appInfo.name);
                    nameView.setTextColor(Color.parseColor("#ECEFF3"));
                    nameView.setTextSize(16.5f);
                    nameView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                    texts.addView(nameView);
                    TextView metaView = new TextView(storeActivity);
                    metaView.setText(appInfo.category + " · " + appInfo.size);
                    metaView.setTextColor(Color.parseColor("#7FD8FF"));
                    metaView.setTextSize(12.5f);
                    texts.addView(metaView);
                    TextView descriptionView = new TextView(storeActivity);
                    descriptionView.setText(appInfo.description);
                    descriptionView.setTextColor(Color.parseColor("#8C97A6"));
                    descriptionView.setTextSize(13.0f);
                    descriptionView.setPadding(0, storeActivity.dp(3), 0, 0);
                    texts.addView(descriptionView);
                    // Width 0 with weight 1 lets the text column take whatever horizontal space
                    // remains between the 52dp icon and the button, which wraps its content (-2).
                    row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView actionButton = new TextView(storeActivity);
                    actionButton.setTextSize(14.5f);
                    actionButton.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                    actionButton.setGravity(17);
                    actionButton.setPadding(storeActivity.dp(18), storeActivity.dp(9), storeActivity.dp(18), storeActivity.dp(9));
                    actionButton.setClickable(true);
                    // The button is stored under the app's package name and then given its initial
                    // state by bindInstallButton, so later install changes can find it by package
                    // and restyle it; the click listener gets the same button and app entry.
                    actionButton.setOnClickListener(new AppInstallClickListener(storeActivity, appInfo, actionButton));
                    storeActivity.statusViews.put(appInfo.packageName, actionButton);
                    storeActivity.bindInstallButton(actionButton, appInfo.packageName);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                    buttonParams.setMarginStart(storeActivity.dp(10));
                    row.addView(actionButton, buttonParams);
                    materialCardView.addView(row);
                    // Cards span the full width (-1) and size to their content, with 5dp gaps
                    // above and below.
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                    cardParams.setMargins(0, storeActivity.dp(5), 0, storeActivity.dp(5));
                    materialCardView.setLayoutParams(cardParams);
                    cardParent.addView(materialCardView);
                }
                // The two footer texts are appended after the loop, so they always sit below the
                // last card.
                ViewGroup comingSoonParent = storeActivity.listBox;
                TextView comingSoonView = new TextView(storeActivity);
                comingSoonView.setText("قريبًا — تطبيقات تُضاف خصيصًا لك");
                comingSoonView.setTextColor(Color.parseColor("#7FD8FF"));
                comingSoonView.setTextSize(15.0f);
                comingSoonView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                comingSoonView.setGravity(17);
                comingSoonView.setPadding(0, storeActivity.dp(22), 0, storeActivity.dp(8));
                comingSoonParent.addView(comingSoonView);
                ViewGroup followParent = storeActivity.listBox;
                TextView followView = new TextView(storeActivity);
                followView.setText("تابعنا — نضيف لك تطبيقات مختارة ومجرّبة على شاشة سيارتك");
                followView.setTextColor(Color.parseColor("#8C97A6"));
                followView.setTextSize(13.0f);
                followView.setGravity(17);
                followView.setPadding(0, 0, 0, storeActivity.dp(20));
                followParent.addView(followView);
                return;
            case 17:
                ExoPlayer tvPlayer = (ExoPlayer) this.argument;
                // Same release-and-ignore teardown as the radio player, applied to the other
                // player instance.
                try {
                    tvPlayer.release();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 18:
                Activity notesActivity = (Activity) this.target;
                Object runCatching;
                // Runs a blocking network read, so this kind must run off the main thread; the
                // response is decoded as UTF-8 JSON and its notes string is taken, defaulting to
                // empty when the key is absent.
                try {
                    URL url = new URL("https://app.example/version.json");
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = LicenseUtils.readBytes(url);
                    String json = new String(bytes, charset);
                    runCatching = new JSONObject(json).optString("notes", "");
                } catch (Throwable error) {
                    runCatching = new Failure(error);
                }
                // Any failure, whether network, decoding or parsing, collapses to an empty string,
                // so the UI task always receives a non-null notes value.
                if (runCatching instanceof Failure) {
                    runCatching = "";
                }
                String notes = (String) runCatching;
                SharedPreferences sharedPreferences = (SharedPreferences) this.argument;
                // The notes and preferences are handed to the UI thread because this code runs on
                // a background thread, and views may only be touched on the main one.
                notesActivity.runOnUiThread(new UpdateNotesTask(notesActivity, sharedPreferences, notes));
                return;
            case 19:
                Activity updateActivity = (Activity) this.target;
                String apkUrl = (String) this.argument;
                try {
                    // The download always goes to the same cache file name, so each run overwrites
                    // the previous update file.
                    File file = new File(updateActivity.getCacheDir(), "update.apk");
                    InputStream inputStream = new URL(apkUrl).openConnection().getInputStream();
                    // The nested try blocks close the output stream before the input stream, on
                    // success and failure alike, passing the original error along so a close
                    // failure does not hide it; the error is then rethrown to the outer handler.
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            Checks.requireNotNull(inputStream);
                            LicenseUtils.copy(inputStream, outputStream);
                        } catch (Throwable error) {
                            LicenseUtils.closeWith(outputStream, error);
                            throw error;
                        }
                        LicenseUtils.closeWith(outputStream, null);
                    } catch (Throwable error) {
                        LicenseUtils.closeWith(inputStream, error);
                        throw error;
                    }
                    LicenseUtils.closeWith(inputStream, null);
                    // Only after both streams are closed is the install step posted to the UI
                    // thread as kind 20 with the finished file.
                    updateActivity.runOnUiThread(new TaskRunnable(updateActivity, 20, file));
                    return;
                } catch (Exception ignored) {
                    updateActivity.runOnUiThread(new ActivityLaunchTask(updateActivity, 2));
                    return;
                }
            case 20:
                Activity installActivity = (Activity) this.target;
                File apkFile = (File) this.argument;
                // The authority must match a FileProvider declared for this package with that
                // suffix, otherwise getUriForFile throws, and this branch does not catch that
                // exception.
                Uri apkUri = FileProvider.getUriForFile(installActivity, installActivity.getPackageName() + ".fileprovider", apkFile);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
                intent.addFlags(268435457);
                Object installResult;
                // A failed launch, for example when no activity accepts the package archive, is
                // wrapped instead of crashing, and the check below turns it into a short toast.
                try {
                    installActivity.startActivity(intent);
                    installResult = Unit.INSTANCE;
                } catch (Throwable error) {
                    installResult = new Failure(error);
                }
                if (Results.exceptionOrNull(installResult) != null) {
                    Toast.makeText(installActivity, "تعذّر بدء التثبيت", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
