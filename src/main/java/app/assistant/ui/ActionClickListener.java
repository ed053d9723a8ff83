/*
 * Handles clicks for two screens, chosen by the kind value given to the constructor, with the same
 * six slots holding different views and objects for each kind. Kind 0 reads an activation code
 * from a text field and reports an empty entry in the status view. Otherwise it disables the
 * button and hands the code to an ActivationUpdateTask on a new thread. Any other kind resolves a
 * voice name from the checked radio button and reads the stored API key. When a key is present, it
 * stops the shared sample track and starts a VoicePreviewTask thread with a fixed sample sentence
 * and the seek bar's progress.
 */
package app.assistant.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.MainActivity;

import common.LicenseUtils;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the activation screen, any other value for the voice
     * preview. The meaning and expected type of every other field depends on it.
     */
    public final int kind;
    public final KeyEvent.Callback input;
    public final Object owner;
    public final View seek;
    public final View target;
    public final Object extra;

    /**
     * The argument order differs from the field order. For kind 0, input is the code EditText,
     * target the status TextView, owner the ActivationActivity, extra the activate Button and seek
     * a second Button. For other kinds, input is the MainActivity, target the RadioGroup, owner a
     * fallback voice name, extra the SharedPreferences and seek the SeekBar.
     */
    public ActionClickListener(KeyEvent.Callback input, View target, Object owner, Object extra, View seek, int kind) {
        this.kind = kind;
        this.input = input;
        this.target = target;
        this.owner = owner;
        this.extra = extra;
        this.seek = seek;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // activation screen: check the entered code, then activate it off the main thread
                ActivationActivity activity = (ActivationActivity) this.owner;
                EditText codeInput = (EditText) this.input;
                // Surrounding whitespace is dropped, so an entry made only of spaces counts as
                // empty.
                String code = StringsKt.trim(codeInput.getText().toString()).toString();
                TextView status = (TextView) this.target;
                if (code.length() == 0) {
                    status.setTextColor(Color.parseColor("#F0727C"));
                    status.setText("\u0623\u062F\u062E\u0644 \u0627\u0644\u0643\u0648\u062F \u0623\u0648\u0644\u0627\u064B");
                } else {
                    Button button = (Button) this.extra;
                    // The button is disabled before the thread starts, so taps on it cannot launch
                    // a second activation while one is running.
                    button.setEnabled(false);
                    status.setTextColor(Color.parseColor("#7FD8FF"));
                    status.setText("\u062C\u0627\u0631\u064A \u0627\u0644\u062A\u0641\u0639\u064A\u0644\u2026");
                    new Thread(new ActivationUpdateTask(activity, code, button, status, codeInput, (Button) this.seek)).start();
                }
                return;
            }
            default: {
                // settings screen: play a sample of the chosen voice
                MainActivity mainActivity = (MainActivity) this.input;
                RadioGroup radioGroup = (RadioGroup) this.target;
                String voice = (String) this.owner;
                SharedPreferences prefs = (SharedPreferences) this.extra;
                ProgressBar seekBar = (SeekBar) this.seek;
                // Radio button ids map to positions in mainActivity.voices by subtracting one, so
                // id 1 picks the first entry and id 3 the third. getOrNull yields null for ids
                // outside the list, including -1 (index -2) when nothing is checked.
                Pair option = (Pair) CollectionsKt.getOrNull(mainActivity.voices, radioGroup.getCheckedRadioButtonId() - 1);
                String selected;
                // The first element of the chosen pair is the voice name. Failing that, the voice
                // passed in as owner is kept, and only when that is also null does it fall back to
                // Kore.
                if (option != null && (selected = (String) option.getFirst()) != null) {
                    voice = selected;
                } else if (voice == null) {
                    voice = "Kore";
                }
                String apiKey = "";
                // A missing key reads as the empty string, which the blank check below treats like
                // an unset key.
                String storedKey = prefs.getString("api_key", "");
                if (storedKey != null) {
                    apiKey = storedKey;
                }
                if (StringsKt.isBlank(apiKey)) {
                    mainActivity.showToast("\u0623\u0636\u0641 \u0645\u0641\u062A\u0627\u062D Gemini \u0623\u0648\u0644\u0627\u064B");
                } else {
                    // The seek bar progress is read here and passed unchanged to the preview task.
                    int progress = seekBar.getProgress();
                    if (!StringsKt.isBlank(apiKey)) {
                        // stop a sample that is still playing
                        AudioTrack sampleTrack = LicenseUtils.sampleTrack;
                        // The shared track is detached first and then stopped and released. Any
                        // error thrown while stopping or releasing is ignored, so the new preview
                        // still starts.
                        if (sampleTrack != null) {
                            LicenseUtils.sampleTrack = null;
                            try {
                                sampleTrack.stop();
                                sampleTrack.release();
                            } catch (Throwable ignored) {
                            }
                        }
                        new Thread(new VoicePreviewTask(apiKey,
                                "\u0647\u0630\u0627 \u0647\u0648 \u0635\u0648\u062A \u0627\u0644\u0645\u0633\u0627\u0639\u062F \u0627\u0644\u0630\u0643\u064A\u060C \u062A\u0641\u0636\u0651\u0644",
                                voice, progress)).start();
                    }
                }
                return;
            }
        }
    }
}
