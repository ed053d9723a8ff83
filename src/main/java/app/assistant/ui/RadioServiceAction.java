/*
 * Kotlin no-argument function object for RadioService's own controls, chosen by kind: 0 toggles
 * playback, 1 skips to the previous station, 2 skips to the next, and any other value sends
 * RADIO_STOP.
 */
package app.assistant.ui;

import android.content.Intent;

import com.example.aiassistant.RadioService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RadioServiceAction extends Lambda implements Function0
{
    public final int kind;
    public final RadioService service;

    public RadioServiceAction(RadioService service, int kind)
    {
        super(0);
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke()
    {

        switch (kind)
        {
            case 0:
            {
                // togglePlayback is a static helper that takes the service explicitly.
                RadioService.togglePlayback(service);
                return kotlin.Unit.INSTANCE;
            }

            case 1:
            {
                service.skipStation(-1);
                return kotlin.Unit.INSTANCE;
            }

            case 2:
            {
                service.skipStation(1);
                return kotlin.Unit.INSTANCE;
            }

            default:
            {
                RadioService owner = service;
                // Stop uses the same RADIO_STOP intent path as the activity and the media session.
                // Every branch returns kotlin.Unit.INSTANCE.
                owner.startService(new Intent(owner, RadioService.class).setAction("com.example.aiassistant.RADIO_STOP"));
            }
        }
        // Only the default branch reaches this return.
        return kotlin.Unit.INSTANCE;
    }
}
