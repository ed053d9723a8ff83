/*
 * Seek bar listener that mirrors the current progress into a label as a percentage.
 */
package app.assistant.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final TextView label;

    public PercentSeekListener(TextView label)
    {
        this.label = label;
    }

    @Override public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The raw progress is shown with "%" appended, e.g. 45 becomes "45%". No scaling is done
        // to the bar's maximum.
        label.setText(progress + "%");
    }
}
