/*
 * Saves the settings dialog: the user name, the chosen TTS voice and the volume go into
 * SharedPreferences in one apply(), and a confirmation toast follows. The voice is taken from the
 * activity's voices list of pairs at the checked radio button's position, and the pair's first
 * element is what gets stored.
 */
package app.assistant.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.example.aiassistant.MainActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SettingsSaveListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;
    public final RadioGroup voiceGroup;
    public final String defaultVoice;
    public final SharedPreferences prefs;
    public final EditText nameInput;
    public final SeekBar volumeSeek;

    public SettingsSaveListener(MainActivity activity, RadioGroup voiceGroup, String defaultVoice, SharedPreferences prefs, EditText nameInput, SeekBar volumeSeek)
    {
        this.activity = activity;
        this.voiceGroup = voiceGroup;
        this.defaultVoice = defaultVoice;
        this.prefs = prefs;
        this.nameInput = nameInput;
        this.volumeSeek = volumeSeek;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

        MainActivity owner = activity;
        // Radio button ids are offset by one from the voice list index
        int idx = voiceGroup.getCheckedRadioButtonId() - 1;
        // getOrNull gives null for an out-of-range index. Example: with nothing checked, the id is
        // -1, idx becomes -2, and defaultVoice is used.
        Pair entry = (Pair) CollectionsKt.getOrNull(owner.voices, idx);
        String voice;
        // A matching entry whose first element is null also falls back to defaultVoice.
        if (entry == null || (voice = (String) entry.getFirst()) == null)
        {
            voice = defaultVoice;
        }
        // The name is trimmed before storing. Volume is the raw seek bar progress,
        // in whatever range that bar was given.
        prefs.edit().putString("user_name", StringsKt.trim(nameInput.getText().toString()).toString()).putString("tts_voice", voice).putInt("tts_volume", volumeSeek.getProgress()).apply();
        // The toast is shown after apply(), which writes to disk asynchronously.
        owner.showToast("تم حفظ الإعدادات");
    }
}
