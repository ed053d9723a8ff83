/*
 * Dialog button handler that stops and frees the sample AudioTrack held in the shared static
 * LicenseUtils.sampleTrack, if one is playing.
 */
package app.assistant.ui;

import android.content.DialogInterface;
import android.media.AudioTrack;

public final class AudioStopListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AudioTrack d = common.LicenseUtils.sampleTrack;
        if (d != null)
        {
            // The shared field is cleared before stopping, so a repeated press finds null and does
            // nothing.
            common.LicenseUtils.sampleTrack = null;
            try
            {
                d.stop();
                d.release();
            }
            catch (Throwable ignored) {}
        }
    }
}
