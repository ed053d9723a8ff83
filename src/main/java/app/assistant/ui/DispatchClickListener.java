package app.assistant.ui;

import android.view.View;

import com.example.aiassistant.RadioActivity;
import com.example.aiassistant.RadioService;
import com.example.aiassistant.TvActivity;
import com.example.aiassistant.TvService;

import m2.a_2;

/**
 * Routes a view click to the callback. Every branch ends by calling callback.a() exactly once, so
 * behaviour is the same for every kind.
 */
public final class DispatchClickListener implements View.OnClickListener
{
    public final int kind;
    public final a_2 callback;

    public DispatchClickListener(a_2 callback, int kind)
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
                int unused = RadioActivity.DEFAULT_VALUE_UNUSED;
                a_2 onClick = callback;
                onClick.a();
                return;
            }

            case 1:
            {
                String unused = RadioService.currentUrl;
                a_2 onClick = callback;
                onClick.a();
                return;
            }

            case 2:
            {
                int unused = TvActivity.DEFAULT_INDEX;
                a_2 onClick = callback;
                onClick.a();
                return;
            }

            default:
            {
                String unused = TvService.currentChannelId;
                a_2 onClick = callback;
                onClick.a();
                return;
            }
        }
    }
}
