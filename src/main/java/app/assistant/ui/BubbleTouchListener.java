/*
 * Lets the user drag the floating bubble window and tells a tap apart from a drag or a long press.
 * DOWN records the pointer's screen position and the window's origin, and arms longPressTask on
 * the service handler. MOVE shifts the window by the pointer's offset from DOWN; once that offset
 * passes 8dp on either axis, it marks the gesture as a drag and disarms the long press. UP disarms
 * it too and calls toggleEngine only when the gesture neither moved nor was flagged longPressed.
 * All gesture state sits in fields reset on DOWN, so each gesture must begin with DOWN.
 */
package app.assistant.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;
import app.service.TaskRunnable;

import com.example.aiassistant.FloatingService;

public final class BubbleTouchListener implements View.OnTouchListener {
    public final FloatingService service;
    public final TaskRunnable longPressTask;
    public float downRawX;
    public float downRawY;
    /**
     * Cleared on each DOWN and read on UP; this class never sets it true, and a true value
     * suppresses the tap.
     */
    public boolean longPressed;
    public boolean moved;
    public int startX;
    public int startY;

    public BubbleTouchListener(FloatingService service) {
        this.service = service;
        this.longPressTask = new TaskRunnable(this, 13, service);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(e, "e");
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downRawX = e.getRawX();
                this.downRawY = e.getRawY();
                WindowManager.LayoutParams bubbleParams = this.service.bubbleParams;
                // bubbleParams must be set before the first touch; if not, this throw escapes
                // onTouch.
                if (bubbleParams == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bubbleParams");
                    throw null;
                }
                this.startX = bubbleParams.x;
                this.startY = bubbleParams.y;
                this.moved = false;
                this.longPressed = false;
                // The long press is armed here and disarmed on UP, CANCEL or once
                // the finger moves past the slop.
                this.service.handler.postDelayed(this.longPressTask, 700L);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int)(e.getRawX() - this.downRawX);
                int dy = (int)(e.getRawY() - this.downRawY);
                // Each axis is tested on its own against dpToPx(8), so the drag threshold is a
                // square, not a circle; once moved is set it stays set until the next DOWN.
                if (Math.abs(dx) > this.service.dpToPx(8) || Math.abs(dy) > this.service.dpToPx(8)) {
                    this.moved = true;
                    this.service.handler.removeCallbacks(this.longPressTask);
                }
                WindowManager.LayoutParams params = this.service.bubbleParams;
                if (params == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bubbleParams");
                    throw null;
                }
                // The window follows the finger even inside the slop, measured from the origin
                // saved on DOWN: start 40 and dx 25 give x 65.
                params.x = this.startX + dx;
                params.y = this.startY + dy;
                // A missing wm or bubble throws inside this try and is swallowed along with any
                // updateViewLayout failure, unlike the bubbleParams check above.
                try {
                    ViewManager wm = this.service.windowManager;
                    if (wm == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("wm");
                        throw null;
                    }
                    OrbView bubble = this.service.bubble;
                    if (bubble != null) {
                        wm.updateViewLayout(bubble, params);
                        return true;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("bubble");
                    throw null;
                }
                catch (Throwable unused) {
                    return true;
                }
            case MotionEvent.ACTION_UP:
                this.service.handler.removeCallbacks(this.longPressTask);
                if (!this.moved && !this.longPressed) {
                    this.service.toggleEngine();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The aborted gesture disarms the long press.
                this.service.handler.removeCallbacks(this.longPressTask);
                return true;
            default:
                return true;
        }
    }
}
