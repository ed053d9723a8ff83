package app.assistant.ui;

import android.content.Intent;

import com.example.aiassistant.RadioService;

import m2.a_2;
import n2.f;

/**
 * Control actions for RadioService: 0 toggles, 1 goes to the previous station, 2 to the next, and
 * any other kind sends RADIO_STOP.
 */
public final class RadioServiceAction extends f implements a_2
{
    public final int kind;
    public final RadioService service;

    public RadioServiceAction(RadioService service, int kind)
    {
        super();
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object a()
    {

        switch (kind)
        {
            case 0:
            {
                RadioService.togglePlayback(service);
                return f2.e_2.c;
            }

            case 1:
            {
                String unused = RadioService.currentUrl;
                service.skipStation(-1);
                return f2.e_2.c;
            }

            case 2:
            {
                String unused = RadioService.currentUrl;
                service.skipStation(1);
                return f2.e_2.c;
            }

            default:
            {
                RadioService owner = service;
                // Stop uses the same RADIO_STOP intent path as the activity and the media session.
                // Every branch returns f2.e_2.c.
                owner.startService(new Intent(owner, RadioService.class).setAction("com.example.aiassistant.RADIO_STOP"));
            }
        }
        return f2.e_2.c;
    }
}
