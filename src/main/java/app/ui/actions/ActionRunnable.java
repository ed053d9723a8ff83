package app.ui.actions;

import C.n_2;

import D.h_2;

import R1.k_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.activity.l_2;
import androidx.emoji2.text.s_2;
import androidx.lifecycle.C_2;
import androidx.lifecycle.t_2;

import app.assistant.ui.AppInfo;

import com.example.aiassistant.MainActivity;
import com.example.aiassistant.RadioActivity;
import com.example.aiassistant.RadioService;
import com.example.aiassistant.StoreActivity;
import com.example.aiassistant.TvActivity;
import com.example.aiassistant.TvService;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l0.P_2;
import l0.T_2;
import l0.U_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the action selected by type against target. Target must be the class that case casts to,
 * otherwise a ClassCastException is thrown.
 */
public final class ActionRunnable implements Runnable {

    public final int type;
    public final Object target;

    public ActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Under the lock callback.a, decrements l unless m is set. Reaching exactly 0 calls a(); going
     * below 0 reports an IllegalStateException through b(). Example: l = 1 completes on the first
     * call, and a second call takes l to -1 and reports the error.
     */
    private final void decrementCounter() {
        q0.g_2 callback = (q0.g_2) target;
        Object locker = callback.a;
        synchronized (locker) {
            if (!callback.m) {
                long remaining = callback.l - 1;
                callback.l = remaining;
                if (remaining <= 0) {
                    if (remaining < 0) {
                        callback.b(new IllegalStateException());
                    } else {
                        callback.a();
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((CarouselLayoutManager) target).e0();
                break;
            case 1:
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            case 2:
                P1.e_2 animHelper = (P1.e_2) target;
                animHelper.c = false;
                SideSheetBehavior sideSheet = (SideSheetBehavior) animHelper.e;
                T.f tf = sideSheet.i;
                if (tf != null && tf.f()) {
                    animHelper.a(animHelper.b);
                } else if (sideSheet.h == 2) {
                    sideSheet.r(animHelper.b);
                }
                break;
            case 3:
                ((R1.e_2) target).t(true);
                break;
            case 4:
                k_2 fadeTarget = (k_2) target;
                boolean isShowing = fadeTarget.h.isPopupShowing();
                // isPopupShowing is read once, so t() and m see the same value.
                fadeTarget.t(isShowing);
                fadeTarget.m = isShowing;
                break;
            case 5:
                ((TextInputLayout) target).l.requestLayout();
                break;
            case 6:
                ((androidx.activity.k_2) target).invalidateOptionsMenu();
                break;
            case 7:
                j_2 timeChangedCallbackComponent = (j_2) target;
                Runnable timeChangedCallback = timeChangedCallbackComponent.j;
                if (timeChangedCallback != null) {
                    timeChangedCallback.run();
                    // The callback is cleared after it runs, so repeated posts run it at most
                    // once.
                    timeChangedCallbackComponent.j = null;
                    break;
                }
                break;
            case 8:
                l_2.a((l_2) target);
                break;
            case 9:
                // Loads the emoji font and reports the built metadata, or the failure, to the pending callback.
                s_2 loader = (s_2) target;
                Object loadLocker = loader.l;
                synchronized (loadLocker) {
                    // With no callback pending, this returns without loading and without calling
                    // b().
                    if (loader.p == null) {
                        return;
                    }
                }
                try {
                    I.k_2 result = loader.d();
                    int status = result.e;
                    if (status == 2) {
                        Object retryLocker = loader.l;
                        synchronized (retryLocker) {
                        }
                    }
                    // Any nonzero status, including 2, goes to the failure path below.
                    if (status != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    a1.b metadata;
                    try {
                        int traceInit = H.j_2.a;
                        // Each beginSection has exactly one endSection on both the normal and the
                        // error path, and the inner section ends first.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        O1.e_2 helper = loader.k;
                        Context context = loader.i;
                        helper.getClass();
                        Typeface typeface = h_2.a.x(context, new I.k_2[]{result}, 0);
                        MappedByteBuffer byteBuffer = B.g_2.r0(loader.i, result.a);
                        if (byteBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new a1.b(typeface, T.e_2.R(byteBuffer));
                        } catch (Throwable createError) {
                            int createTraceInit = H.j_2.a;
                            Trace.endSection();
                            throw createError;
                        }
                        Trace.endSection();
                    } catch (Throwable buildError) {
                        int buildTraceInit = H.j_2.a;
                        Trace.endSection();
                        throw buildError;
                    }
                    Trace.endSection();
                    // The callback is read under loader.l, so one cleared in the meantime is not
                    // called.
                    synchronized (loader.l) {
                        T.e_2 loadCallback = loader.p;
                        if (loadCallback != null) {
                            loadCallback.K(metadata);
                        }
                    }
                    // b() runs after both success and failure.
                    loader.b();
                } catch (Throwable loadError) {
                    synchronized (loader.l) {
                        T.e_2 failedCallback = loader.p;
                        if (failedCallback != null) {
                            failedCallback.J(loadError);
                        }
                    }
                    loader.b();
                }
                return;
            case 10:
                C_2 owner = (C_2) target;
                int count = owner.j;
                t_2 registry = owner.n;
                // ON_STOP needs i to be 0 and k to be set, so it only follows an ON_PAUSE from
                // this run or an earlier one.
                if (count == 0) {
                    owner.k = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (owner.i == 0 && owner.k) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    owner.l = true;
                }
                break;
            case 11:
                ((com.google.android.material.timepicker.e_2) target).m();
                break;
            case 12:
                k0.f collector = (k0.f) target;
                k0.a_2 eventTime = collector.J();
                collector.O(eventTime, 1028, new k0.c_2(eventTime));
                collector.n.d();
                break;
            case 13:
                P_2 sink = (P_2) target;
                // Once k0 reaches 300000, Y0 is set and k0 is reset to 0, so the next trigger
                // needs k0 to climb again.
                if (sink.k0 >= 300000L) {
                    ((U_2) sink.s.i).Y0 = true;
                    sink.k0 = 0L;
                    break;
                }
                break;
            case 14:
                m0.g_2 task = (m0.g_2) target;
                // The k flag makes the listener call and the removal from task.l.u happen only
                // once.
                if (!task.k) {
                    m0.j_2 listener = task.j;
                    if (listener != null) {
                        listener.a(task.i);
                    }
                    task.l.u.remove(task);
                    task.k = true;
                }
                break;
            case 15:
                ((m0.d_2) target).a(null);
                break;
            case 16:
                ((T_2) target).p();
                break;
            case 17:
                decrementCounter();
                break;
            case 18:
                ((Button) target).performClick();
                break;
            case 19:
                Activity mainActivity = (MainActivity) target;
                String text = g2.h_2.B();
                // The text is produced on the current thread; only the UI update is posted to the
                // UI thread.
                mainActivity.runOnUiThread(new n_2(mainActivity, 14, text));
                break;
            case 20:
                RadioActivity radioActivity = (RadioActivity) target;
                radioActivity.refreshRadioUi();
                break;
            case 21:
                RadioService radioService = (RadioService) target;
                TextView titleView = radioService.titleView;
                if (titleView != null) {
                    String fallback = "";
                    String title;
                    // A null nowPlaying shows as empty text. While loading, an ellipsis is
                    // appended, so loading with nothing playing shows just "…".
                    if (RadioService.loading) {
                        String current = RadioService.nowPlaying;
                        title = (current != null ? current : fallback).concat("\u2026");
                    } else {
                        String current = RadioService.nowPlaying;
                        title = current != null ? current : fallback;
                    }
                    titleView.setText(title);
                }
                ImageView iconView = radioService.playIcon;
                if (iconView != null) {
                    iconView.setImageResource(RadioService.playing ? 2131165355 : 2131165354);
                }
                break;
            case 22:
                // Downloads the store catalogue and hands it to the activity; null when loading fails.
                Activity storeActivity = (StoreActivity) target;
                Object fetched;
                try {
                    URL url = new URL("https://apps.example/store/apps.json");
                    Charset charset = t2.a_2.a;
                    byte[] bytes = g2.h_2.I(url);
                    String json = new String(bytes, charset);
                    JSONArray array = new JSONArray(json);
                    int length = array.length();
                    q2.a_2 range;
                    if (length <= Integer.MIN_VALUE) {
                        range = q2.c_2.l;
                    } else {
                        range = new q2.c_2(0, length - 1, 1);
                    }
                    ArrayList apps = new ArrayList<>(g2.k_2.T(range));
                    fetched = apps;
                    Iterator iterator = range.iterator();
                    // Visits indices 0 to length - 1. optString gives "" for a missing key.
                    while (((q2.b) iterator).k) {
                        JSONObject item = array.getJSONObject(((q2.b) iterator).a());
                        apps.add(new AppInfo(
                                item.optString("id"),
                                item.optString("name"),
                                item.optString("cat"),
                                item.optString("desc"),
                                item.optString("ver"),
                                item.optString("size"),
                                item.optString("url"),
                                item.optString("pkg"),
                                item.optString("icon")));
                    }
                } catch (Throwable fetchError) {
                    // Any failure, from the network or from parsing, discards any partial list and
                    // becomes null below.
                    fetched = new f2.b(fetchError);
                }
                List appList = (List) (fetched instanceof f2.b ? null : fetched);
                storeActivity.runOnUiThread(new n_2(appList, 16, storeActivity));
                break;
            case 23:
                TvActivity tvActivity = (TvActivity) target;
                tvActivity.refreshTvUi();
                break;
            case 24:
                TvService tvService = (TvService) target;
                View overlayView = tvService.overlayView;
                if (overlayView != null) {
                    overlayView.setVisibility(8);
                }
                View progressView = tvService.progressView;
                if (progressView != null) {
                    progressView.setVisibility(8);
                }
                View messageView = tvService.messageView;
                if (messageView != null) {
                    messageView.setVisibility(8);
                }
                break;
            default:
                // The default case covers any type outside 0 to 24. It decrements k without a
                // lock: reaching 0 calls c.a(), and going below 0 throws with the negative count.
                y0.e_2 pendingTasksCount = (y0.e_2) target;
                int pendingTasks = pendingTasksCount.k - 1;
                pendingTasksCount.k = pendingTasks;
                if (pendingTasks <= 0) {
                    if (pendingTasks >= 0) {
                        pendingTasksCount.c.a();
                    } else {
                        throw new IllegalStateException(String.valueOf(pendingTasksCount.k));
                    }
                }
                break;
        }
    }
}
