package app.assistant.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Routes a view click to the callback. Every branch ends by calling callback.invoke() exactly once, so
 * behaviour is the same for every kind.
 */
public final class DispatchClickListener implements View.OnClickListener
{
    public final int kind;
    public final Function0 callback;

    public DispatchClickListener(Function0 callback, int kind)
    {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it)
    {
        // Kinds other than 0, 1 and 2 fall through to default and are not rejected.
        switch (this.kind)
        {
            case 0:
            {
                Function0 onClick = callback;
                onClick.invoke();
                return;
            }

            case 1:
            {
                Function0 onClick = callback;
                onClick.invoke();
                return;
            }

            case 2:
            {
                Function0 onClick = callback;
                onClick.invoke();
                return;
            }

            default:
            {
                Function0 onClick = callback;
                onClick.invoke();
                return;
            }
        }
    }
}
