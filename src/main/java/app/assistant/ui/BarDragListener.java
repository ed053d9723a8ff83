/*
 * Lets the user drag RadioService's floating overlay by touch. ACTION_DOWN records the raw finger
 * position and the window's current x/y in this listener's fields. Each later ACTION_MOVE adds the
 * finger's offset to those saved values and pushes the new layout to the WindowManager.
 */
package app.assistant.ui;

import kotlin.jvm.internal.Intrinsics;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.example.aiassistant.RadioService;

public final class BarDragListener implements View.OnTouchListener
{
    public final RadioService service;
    public int startX;
    public int startY;
    public float downRawX;
    public float downRawY;

    public BarDragListener(RadioService service)
    {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e)
    {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {

                RadioService owner = service;
                downRawX = e.getRawX();
                downRawY = e.getRawY();
                // overlayParams must be set before the first touch; if it is null, a Kotlin
                // uninitialised-property exception is thrown.
                WindowManager.LayoutParams params = owner.overlayParams;
                if (params == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("barParams");
                    throw null;
                }
                startX = params.x;
                startY = params.y;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // Raw screen coordinates stay fixed while the window moves under the finger.
                // Example: down at rawX 100 with params.x 20, then move to rawX 150, gives dx 50
                // and x 70.
                int dx = (int) (e.getRawX() - downRawX);
                int dy = (int) (e.getRawY() - downRawY);

                RadioService owner = service;
                if (Math.abs(dx) > owner.dp(6) || Math.abs(dy) > owner.dp(6))
                {
                    // ignore
                }
                WindowManager.LayoutParams params = owner.overlayParams;
                if (params == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("barParams");
                    throw null;
                }
                params.x = startX + dx;
                params.y = startY + dy;
                try
                {
                    ViewManager wm = owner.windowManager;
                    // The layout update is skipped when there is no window manager, and any
                    // exception from it is ignored.
                    if (wm != null) wm.updateViewLayout(owner.overlayView, params);
                }
                catch (Throwable ignored) {}
                break;
            }

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
