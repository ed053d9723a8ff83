/*
 * Lets the user drag the floating panel window and hides the panel on a tap. DOWN records the
 * pointer's screen position and the panel window's origin. MOVE moves the window by the pointer's
 * offset; past 8dp on either axis, it marks the gesture as a drag and sets the service's active
 * flag. UP hides the panel and cancels the pending dismissRunnable only if the gesture never
 * became a drag. Gesture state is reset on each DOWN.
 */
package app.assistant.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.example.aiassistant.FloatingService;

public final class PanelTouchListener implements View.OnTouchListener {
    public final FloatingService service;
    public float downRawX;
    public float downRawY;
    public boolean dragged;
    public int startX;
    public int startY;

    public PanelTouchListener(FloatingService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(e, "e");
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downRawX = e.getRawX();
                this.downRawY = e.getRawY();
                WindowManager.LayoutParams panelParams = this.service.panelParams;
                if (panelParams == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panelParams");
                    throw null;
                }
                this.startX = panelParams.x;
                this.startY = panelParams.y;
                this.dragged = false;
                return true;
            case MotionEvent.ACTION_UP:
                // A tap hides the panel at once, so the scheduled dismissRunnable is removed
                // rather than left pending.
                if (!this.dragged) {
                    this.service.handler.removeCallbacks(this.service.dismissRunnable);
                    View panel = this.service.panel;
                    if (panel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("panel");
                        throw null;
                    }
                    panel.setVisibility(View.GONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int)(e.getRawX() - this.downRawX);
                int dy = (int)(e.getRawY() - this.downRawY);
                if (Math.abs(dx) > this.service.dpToPx(8) || Math.abs(dy) > this.service.dpToPx(8)) {
                    this.dragged = true;
                    // This class sets active true and never clears it; crossing the slop once is
                    // enough, and dragged stays true until the next DOWN.
                    this.service.active = true;
                }
                WindowManager.LayoutParams params = this.service.panelParams;
                if (params == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panelParams");
                    throw null;
                }
                // The panel moves inside the slop too, measured from the DOWN origin: start 100
                // and dy -30 give y 70.
                params.x = this.startX + dx;
                params.y = this.startY + dy;
                // A missing wm or panel throws inside this try and is swallowed along with
                // updateViewLayout failures, while a missing panelParams above escapes onTouch.
                try {
                    ViewManager wm = this.service.windowManager;
                    if (wm == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("wm");
                        throw null;
                    }
                    TextView panel = this.service.panel;
                    if (panel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("panel");
                        throw null;
                    }
                    wm.updateViewLayout(panel, params);
                    return true;
                }
                catch (Throwable unused) {
                    return true;
                }
            // ACTION_CANCEL lands here and leaves dragged as it was; every event is reported as
            // consumed.
            default:
                return true;
        }
    }
}
