/*
 * Runs one of several overlay actions for a FloatingService, chosen by the mode given at
 * construction and run when posted on the service handler. Mode 2 runs the dua cycle. It reposts
 * service.duaTask for the next interval, replaces any shown popup with a new TextView window
 * holding the next entry of DuaMessages.items, slides it in and posts a mode 0 task ten seconds
 * later. The dua_enabled and dua_minutes values in the "assistant" preferences both gate and pace
 * that cycle.
 */
package app.assistant.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import com.example.aiassistant.FloatingService;

import java.util.List;

public final class FloatingTask implements Runnable {
    public final int mode;
    public final FloatingService service;

    public FloatingTask(FloatingService fs, int mode) {
        this.mode = mode;
        this.service = fs;
    }

    // 0: hide the dua popup, 1: toggle the engine, 2: show the next dua and reschedule, other: hide the panel
    @Override
    public final void run() {
        FloatingService service = this.service;
        switch (this.mode) {
            case 0:
                {
                    service.hideToast();
                    return;
                }
            case 1:
                {
                    service.toggleEngine();
                    return;
                }
            case 2:
                {
                    Handler handler = service.handler;
                    FloatingTask duaTask = service.duaTask;
                    // Removing first leaves at most one pending duaTask even if this run came
                    // early; with dua_enabled false nothing is reposted, which ends the cycle.
                    handler.removeCallbacks(duaTask);
                    if (service.getSharedPreferences("assistant", 0).getBoolean("dua_enabled", true)) {
                        // The interval is clamped to 1..240 minutes and converted to ms: 20 gives
                        // 1,200,000 ms, 0 gives one minute, 500 gives 240 minutes. Scheduling
                        // comes before building the popup, so a failed addView doesn't stop the
                        // cycle.
                        handler.postDelayed(duaTask,
                                RangesKt.coerceIn(service.getSharedPreferences("assistant", 0).getInt("dua_minutes", 20), 1, 240)
                                * 60000L);
                    }
                    if (service.getSharedPreferences("assistant", 0).getBoolean("dua_enabled", true)) {
                        try {
                            TextView shown = service.duaView;
                            if (shown != null) {
                                ViewManager wm = service.windowManager;
                                if (wm == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("wm");
                                    throw null;
                                }
                                wm.removeView(shown);
                            }
                        } catch (Throwable e) {
                            // the previous popup may already be gone
                        }
                        // Cleared so that duaView only ever names a popup the addView below
                        // actually added.
                        service.duaView = null;
                        float density = service.getResources().getDisplayMetrics().density;
                        TextView view = new TextView(service);
                        List duas = DuaMessages.items;
                        // duaIndex advances once per popup. Adding size before the second modulo
                        // maps a negative remainder into range: index -3 with 10 items gives
                        // offset -3, then 7. An empty list makes the modulo throw
                        // ArithmeticException.
                        int index = service.duaIndex++;
                        int offset = index % duas.size();
                        view.setText((String) duas.get((duas.size() + offset) % duas.size()));
                        view.setTextColor(-1379334);
                        view.setTextSize(16.0F);
                        view.setGravity(8388613);
                        // Sizes are dp scaled by density; at density 2 the padding is 36 by 26 px,
                        // the max width 760 px and the margin 32 px.
                        int horizontalPadding = (int) (18 * density);
                        int verticalPadding = (int) (13 * density);
                        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        view.setMaxWidth((int) (380 * density));
                        GradientDrawable drawable = new GradientDrawable();
                        // margin serves both as the corner radius and as the window's x and y
                        // offset.
                        int margin = (int) (16 * density);
                        drawable.setCornerRadius(margin);
                        drawable.setColor(-871492832);
                        drawable.setStroke((int) (1 * density), 1717294758);
                        view.setBackground(drawable);
                        view.setElevation((int) (10 * density));
                        view.setOnClickListener(new ActivationClickListener(service, 4));
                        WindowManager.LayoutParams params;
                        params = new WindowManager.LayoutParams(-2, -2, Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 40,
                                -3);
                        params.gravity = 53;
                        params.x = margin;
                        params.y = margin;
                        // On failure duaView stays null, yet the slide-in and the delayed mode 0
                        // task below still run.
                        try {
                            ViewManager wm = service.windowManager;
                            if (wm == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("wm");
                                throw null;
                            }
                            wm.addView(view, params);
                            service.duaView = view;
                        } catch (Throwable e) {
                            // overlay may not be permitted
                        }
                        // Starts 400dp to the side and animates back to its laid-out position over
                        // 350 ms.
                        view.setTranslationX((int) (400 * density));
                        view.animate().translationX(0.0F).setDuration(350L).start();
                        handler.postDelayed(new FloatingTask(service, 0), 10000L);
                    }
                    return;
                }
            default:
                {
                    // Any mode other than 0, 1 or 2 hides the panel, which must already be
                    // initialized.
                    View panel = service.panel;
                    if (panel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("panel");
                        throw null;
                    }
                    panel.setVisibility(View.GONE);
                    return;
                }
        }
    }
}
