/*
 * Kotlin no-argument function object used for RadioActivity's buttons. kind 0 sends RADIO_STOP to
 * RadioService, kind 1 finishes the activity, and any other kind posts ActionRunnable(owner, 20)
 * to the UI thread.
 */
package app.assistant.ui;

import android.content.Intent;

import app.ui.actions.ActionRunnable;

import com.example.aiassistant.RadioActivity;
import com.example.aiassistant.RadioService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Button actions for RadioActivity, selected by kind. Every branch returns kotlin.Unit.INSTANCE.
 */
public final class RadioAction extends Lambda implements Function0
{
    public final int kind;
    public final RadioActivity activity;

    public RadioAction(RadioActivity activity, int kind)
    {
        // The super(0) argument is the function's arity, which matches Function0.
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke()
    {
        kotlin.Unit t;

        switch (this.kind)
        {
            case 0:
            {
                RadioActivity owner = activity;
                // The stop request goes through startService with the RADIO_STOP action, so the
                // service handles it in its start-command path.
                owner.startService(new Intent(owner, RadioService.class).setAction("com.example.aiassistant.RADIO_STOP"));
                t = kotlin.Unit.INSTANCE;
                return t;
            }

            case 1:
            {

                RadioActivity owner = activity;
                owner.finish();
                t = kotlin.Unit.INSTANCE;
                return t;
            }

            default:
            {
                RadioActivity owner = activity;
                // runOnUiThread runs the runnable at once if already on the UI thread, and
                // otherwise queues it.
                owner.runOnUiThread(new ActionRunnable(owner, 20));
                kotlin.Unit h = kotlin.Unit.INSTANCE;
                return h;
            }
        }
    }
}
