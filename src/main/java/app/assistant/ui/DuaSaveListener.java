/*
 * Saves the dialog's dua reminder settings: whether reminders are on, and their interval in
 * minutes read from a text field. It then shows a toast that confirms the new state.
 */
package app.assistant.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.aiassistant.MainActivity;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DuaSaveListener implements DialogInterface.OnClickListener
{
    public final EditText minutesInput;
    public final SharedPreferences prefs;
    public final CheckBox duaSwitch;
    public final MainActivity activity;

    public DuaSaveListener(EditText minutesInput, SharedPreferences prefs, CheckBox duaSwitch, MainActivity activity)
    {
        this.minutesInput = minutesInput;
        this.prefs = prefs;
        this.duaSwitch = duaSwitch;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

        MainActivity owner = activity;
        // Parsed minutes are clamped to 1..240, falling back to 20 when the input is not a number
        Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(minutesInput.getText().toString()).toString());
        // Examples: " 300 " becomes 240, "0" becomes 1, and "abc" or an empty field becomes 20.
        int minutes = parsed != null ? RangesKt.coerceIn(parsed.intValue(), 1, 240) : 20;
        // Both keys go in one apply(). The minutes are saved even when the switch is off.
        prefs.edit().putBoolean("dua_enabled", duaSwitch.isChecked()).putInt("dua_minutes", minutes).apply();
        // The toast includes the saved minute count only when the switch is checked.
        owner.showToast(duaSwitch.isChecked() ? "تم — تظهر كل " + minutes + " دقيقة" : "تم إيقاف الأذكار");
    }
}
