package app.service;

import alerts.FailureTask;

import analytics.EventCollector;
import analytics.EventTime;
import analytics.StringEvent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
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
import app.assistant.ui.AppInfo;
import app.assistant.ui.AppInstallClickListener;
import app.assistant.ui.BubbleTouchListener;
import app.assistant.ui.ImageLoader;
import app.assistant.ui.SpeechEngine;
import app.assistant.ui.UpdateNotesTask;

import audio.DispatchTask;
import audio.EventDispatcher;
import audio.PlaybackService;
import audio.RadioStations;
import audio.ServiceBinder;

import callbacks.IntCallback;

import checks.Checks;

import collect.EmptyTimeline;

import com.example.aiassistant.FloatingService;
import com.example.aiassistant.MainActivity;
import com.example.aiassistant.StoreActivity;
import com.google.android.material.card.MaterialCardView;

import common.LicenseUtils;

import compat.AlertDialog;
import compat.AlertParams;
import compat.ContextTask;
import compat.SerialExecutor;

import dialog.DialogBuilder;

import drm.DefaultDrmSessionManager;
import drm.SessionHolder;

import extractor.EventTask;
import extractor.TimeSource;
import extractor.TimeValue;

import handlers.AsyncHandlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import loader.Loader;

import media.DrmInitData;
import media.Listener;
import media.Timeline;
import media.Window;

import metadata.StreamHeaders;

import org.json.JSONObject;

import pairing.PairingPollTask;

import player.ListenerNotifier;
import player.PlaybackInfo;
import player.PlayerController;
import player.PlayerException;
import player.PlayerHandle;
import player.PlayerMessage;
import player.PlaylistItem;
import player.PlaylistTimeline;

import playlist.PlaylistCallback;
import playlist.PlaylistEntry;
import playlist.PlaylistTracker;

import result.Failure;
import result.Results;
import result.Unit;

import source.InternalPlayer;
import source.MediaPeriodId;

import text.Charsets;

import update.PlaybackInfoUpdate;

import util.Assertions;
import util.CountSource;

import values.EmptyHolder;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((TypefaceTarget) this.target).applyTypeface((Typeface) this.argument);
                return;
            case 1:
                Runnable runnable = (Runnable) this.argument;
                SerialExecutor executor = (SerialExecutor) this.target;
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.scheduleNext();
                }
            case 2:
                CountSource countSource = (CountSource) this.target;
                ((IntCallback) this.argument).onValue(countSource.count());
                return;
            case 3:
                PlayerController playerController = (PlayerController) this.target;
                PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.argument;
                int remainingAcks = playerController.pendingOperationAcks -= update.operationAcks;
                if (update.hasSeek) {
                    playerController.pendingSeekUs = update.seekPositionUs;
                    playerController.hasPendingSeek = true;
                }
                if (remainingAcks == 0) {
                    Timeline timeline = ((PlaybackInfo) update.playbackInfo).timeline;
                    if (!playerController.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        playerController.windowIndex = -1;
                        playerController.windowPositionUs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        Assertions.checkArgument(timelines.size() == playerController.playlist.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((PlaylistItem) playerController.playlist.get(index)).timeline = (Timeline) timelines.get(index);
                        }
                    }
                    long seekPositionUs = -9223372036854775807L;
                    boolean positionChanged = true;
                    if (playerController.hasPendingSeek) {
                        if (((PlaybackInfo) update.playbackInfo).periodId.equals(playerController.playbackInfo.periodId) && ((PlaybackInfo) update.playbackInfo).requestedPositionUs == playerController.playbackInfo.contentPositionUs) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            if (timeline.isEmpty() || ((PlaybackInfo) update.playbackInfo).periodId.isAd()) {
                                seekPositionUs = ((PlaybackInfo) update.playbackInfo).requestedPositionUs;
                            } else {
                                PlaybackInfo newInfo = (PlaybackInfo) update.playbackInfo;
                                MediaPeriodId mediaPeriodId = newInfo.periodId;
                                long basePositionUs = newInfo.requestedPositionUs;
                                Object periodUid = mediaPeriodId.periodUid;
                                Window window = playerController.window;
                                timeline.getWindowForPeriod(periodUid, window);
                                seekPositionUs = basePositionUs + window.defaultPositionUs;
                            }
                        }
                    } else {
                        seekPositionUs = -9223372036854775807L;
                        positionChanged = false;
                    }
                    playerController.hasPendingSeek = false;
                    playerController.updatePlaybackInfo((PlaybackInfo) update.playbackInfo, 1, positionChanged, playerController.pendingSeekUs, seekPositionUs);
                    return;
                }
                return;
            case 4:
                PlayerMessage playerMessage = (PlayerMessage) this.argument;
                try {
                    synchronized (playerMessage) {
                    }
                    try {
                        playerMessage.target.handleMessage(playerMessage.type, playerMessage.payload);
                        return;
                    } finally {
                        playerMessage.markAsProcessed(true);
                    }
                } catch (PlayerException e) {
                    Assertions.loge("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 5:
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.create(mainLooper) : new Handler(mainLooper);
                handler.postDelayed(new ContextTask((Context) this.argument, 1), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            case 6:
                EventDispatcher dispatcher = (EventDispatcher) this.target;
                EventCollector collector = dispatcher.host.player.eventCollector;
                EventTime eventTime = collector.createEventTime();
                collector.sendEvent(eventTime, 1012, new StringEvent(eventTime, (String) this.argument));
                return;
            case 7:
                PlaybackService playbackService = (PlaybackService) ((ServiceBinder) this.target).service;
                EventDispatcher eventDispatcher = playbackService.dispatcher;
                Handler dispatchHandler = eventDispatcher.handler;
                if (dispatchHandler != null) {
                    dispatchHandler.post(new DispatchTask(eventDispatcher, (RadioStations) this.argument, 1));
                    return;
                }
                return;
            case 8:
                SessionHolder sessionHolder = (SessionHolder) this.target;
                DefaultDrmSessionManager defaultDrmSessionManager = sessionHolder.manager;
                if (defaultDrmSessionManager.referenceCount != 0) {
                    if (sessionHolder.released) {
                        return;
                    }
                    Looper looper = defaultDrmSessionManager.playbackLooper;
                    looper.getClass();
                    sessionHolder.session = defaultDrmSessionManager.acquireSession(looper, sessionHolder.eventDispatcher, (DrmInitData) this.argument, false);
                    defaultDrmSessionManager.sessionHolders.add(sessionHolder);
                    return;
                }
                return;
            case 9:
                ServiceBinder binder = ((PlaylistCallback) this.target).binder;
                Uri uri = ((PlaylistEntry) this.argument).uri;
                Loader loader = (Loader) ((PlaylistTracker) binder.service).registry.entries.get(uri);
                loader.setActive(true);
                return;
            case 10:
                Loader stoppedLoader = (Loader) this.target;
                stoppedLoader.stopped = false;
                stoppedLoader.load((Uri) this.argument);
                return;
            case 11:
                Context context = (Context) this.target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.argument;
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
                bubbleTouchListener.longPressed = true;
                SpeechEngine engine = engineService.engine;
                if (engine.playing) {
                    engineService.engine.stop();
                    return;
                }
                return;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                if (!mainActivity.isFinishing()) {
                    String code = (String) this.argument;
                    if (code == null) {
                        mainActivity.showToast("تعذّر الاتصال — تأكد من الإنترنت");
                        return;
                    }
                    float density = mainActivity.getResources().getDisplayMetrics().density;
                    LinearLayout linearLayout = new LinearLayout(mainActivity);
                    linearLayout.setOrientation(1);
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
                    DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
                    ((AlertParams) dialogBuilder.params).customView = linearLayout;
                    dialogBuilder.setNegativeButton("إغلاق", new ActionDialogListener(mainActivity, 5));
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setOnDismissListener(new ActivityDismissListener(mainActivity, 1));
                    dialog.show();
                    mainActivity.running = true;
                    mainActivity.uiHandler = new Handler(Looper.getMainLooper());
                    mainActivity.uiHandler.postDelayed(new PairingPollTask(mainActivity, code, waitingView, dialog, 2), 3000L);
                    return;
                }
                return;
            case 15:
                PlayerHandle radioPlayer = (PlayerHandle) this.argument;
                try {
                    PlayerController radioController = (PlayerController) radioPlayer;
                    radioController.prepareForRelease();
                    radioController.internalHandler.sendMessage(1, radioController.createReleaseState());
                    radioController.detachSurface(null);
                    EmptyTimeline radioTimeline = EmptyTimeline.EMPTY;
                    long radioPositionUs = radioController.playbackInfo.contentPositionUs;
                    new EmptyHolder(radioTimeline);
                } catch (Throwable ignored) {
                }
                try {
                    ((PlayerController) radioPlayer).finishRelease();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 16:
                StoreActivity storeActivity = (StoreActivity) this.argument;
                List apps = (List) this.target;
                if (apps == null) {
                    storeActivity.statusView.setTextColor(Color.parseColor("#F0727C"));
                    storeActivity.statusView.setText("تعذّر تحميل المتجر — تأكد من الإنترنت");
                    return;
                }
                ArrayList arrayList = storeActivity.appEntries;
                arrayList.clear();
                arrayList.addAll(apps);
                storeActivity.statusView.setText(arrayList.size() + " تطبيق مختار يعمل على سيارتك");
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
                    row.setOrientation(0);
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
                    texts.setOrientation(1);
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
                    row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView actionButton = new TextView(storeActivity);
                    actionButton.setTextSize(14.5f);
                    actionButton.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                    actionButton.setGravity(17);
                    actionButton.setPadding(storeActivity.dp(18), storeActivity.dp(9), storeActivity.dp(18), storeActivity.dp(9));
                    actionButton.setClickable(true);
                    actionButton.setOnClickListener(new AppInstallClickListener(storeActivity, appInfo, actionButton));
                    storeActivity.statusViews.put(appInfo.packageName, actionButton);
                    storeActivity.bindInstallButton(actionButton, appInfo.packageName);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                    buttonParams.setMarginStart(storeActivity.dp(10));
                    row.addView(actionButton, buttonParams);
                    materialCardView.addView(row);
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                    cardParams.setMargins(0, storeActivity.dp(5), 0, storeActivity.dp(5));
                    materialCardView.setLayoutParams(cardParams);
                    cardParent.addView(materialCardView);
                }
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
                PlayerHandle tvPlayer = (PlayerHandle) this.argument;
                try {
                    PlayerController tvController = (PlayerController) tvPlayer;
                    tvController.prepareForRelease();
                    tvController.internalHandler.sendMessage(1, tvController.createReleaseState());
                    tvController.detachSurface(null);
                    EmptyTimeline tvTimeline = EmptyTimeline.EMPTY;
                    long tvPositionUs = tvController.playbackInfo.contentPositionUs;
                    new EmptyHolder(tvTimeline);
                } catch (Throwable ignored) {
                }
                try {
                    ((PlayerController) tvPlayer).finishRelease();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 18:
                Activity notesActivity = (Activity) this.target;
                Object runCatching;
                try {
                    URL url = new URL("https://app.example/version.json");
                    Charset charset = Charsets.DEFAULT;
                    byte[] bytes = LicenseUtils.readBytes(url);
                    String json = new String(bytes, charset);
                    runCatching = new JSONObject(json).optString("notes", "");
                } catch (Throwable error) {
                    runCatching = new Failure(error);
                }
                if (runCatching instanceof Failure) {
                    runCatching = "";
                }
                String notes = (String) runCatching;
                SharedPreferences sharedPreferences = (SharedPreferences) this.argument;
                notesActivity.runOnUiThread(new UpdateNotesTask(notesActivity, sharedPreferences, notes));
                return;
            case 19:
                Activity updateActivity = (Activity) this.target;
                String apkUrl = (String) this.argument;
                try {
                    File file = new File(updateActivity.getCacheDir(), "update.apk");
                    InputStream inputStream = new URL(apkUrl).openConnection().getInputStream();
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
                    updateActivity.runOnUiThread(new TaskRunnable(updateActivity, 20, file));
                    return;
                } catch (Exception ignored) {
                    updateActivity.runOnUiThread(new FailureTask(updateActivity, 2));
                    return;
                }
            case 20:
                Activity installActivity = (Activity) this.target;
                File apkFile = (File) this.argument;
                Uri apkUri = FileProvider.d(installActivity, installActivity.getPackageName() + ".fileprovider", apkFile);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
                intent.addFlags(268435457);
                Object installResult;
                try {
                    installActivity.startActivity(intent);
                    installResult = Unit.INSTANCE;
                } catch (Throwable error) {
                    installResult = new Failure(error);
                }
                if (Results.exceptionOrNull(installResult) != null) {
                    Toast.makeText(installActivity, "تعذّر بدء التثبيت", 0).show();
                }
                return;
            case 21:
                InternalPlayer internalPlayer = (InternalPlayer) this.target;
                StreamHeaders headers = internalPlayer.pendingSeek;
                TimeSource timeSource = (TimeSource) this.argument;
                internalPlayer.loadingPosition = headers == null ? timeSource : new TimeValue(-9223372036854775807L);
                internalPlayer.lastPositionUs = timeSource.getPositionUs();
                boolean finishing = false;
                if (!internalPlayer.hasLoaded && timeSource.getPositionUs() == -9223372036854775807L) {
                    finishing = true;
                }
                internalPlayer.finishing = finishing;
                internalPlayer.nextState = finishing ? 7 : 1;
                if (internalPlayer.ready) {
                    internalPlayer.clock.updatePosition(internalPlayer.lastPositionUs, timeSource.isLoading(), internalPlayer.finishing);
                    return;
                } else {
                    internalPlayer.refreshState();
                    return;
                }
            case 22:
                PlayerController listenerPlayer = ((EventDispatcher) this.target).host.player;
                listenerPlayer.listeners.queueEvent(25, new ListenerNotifier((Listener) this.argument));
                return;
            case 23:
                EventCollector errorCollector = ((EventDispatcher) this.target).host.player.eventCollector;
                EventTime errorEventTime = errorCollector.createEventTime();
                Exception exception = (Exception) this.argument;
                errorCollector.sendEvent(errorEventTime, 1030, new EventTask(errorEventTime, exception, 16));
                return;
            default:
                EventCollector nameCollector = ((EventDispatcher) this.target).host.player.eventCollector;
                EventTime nameEventTime = nameCollector.createEventTime();
                String name = (String) this.argument;
                nameCollector.sendEvent(nameEventTime, 1019, new EventTask(nameEventTime, name, 25));
                return;
        }
    }
}
