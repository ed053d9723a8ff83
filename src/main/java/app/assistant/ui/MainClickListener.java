/*
 * Dispatches taps on the main screen by an action code fixed at construction, always acting on the
 * one MainActivity it was given. Each code builds and shows a dialog, starts an activity, starts
 * or stops the floating service, or starts a worker on a new thread. Dialogs built here read their
 * starting values from the activity's preferences. They hand their views and those preferences to
 * other listeners, which act only when a button is pressed. The codes passed to
 * ActionDialogListener here (0 to 4) all select its MainActivity branches.
 */
package app.assistant.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.aiassistant.ActivationActivity;
import com.example.aiassistant.FloatingService;
import com.example.aiassistant.HelpActivity;
import com.example.aiassistant.MainActivity;
import com.example.aiassistant.RadioActivity;
import com.example.aiassistant.StoreActivity;
import com.example.aiassistant.TvActivity;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import common.LicenseUtils;
import app.system.SystemServices;
import app.workers.UpdateCheckTask;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Fallback for the key field when the stored value is null; only case 2 reads it.
        String savedKey = "";
        MainActivity activity = this.activity;
        // Codes 0 to 10 have their own branches. Any other value falls through to the
        // license-gated store at the end.
        switch (this.action) {
            case 10:
                SharedPreferences prefs = activity.getPrefs();
                // Sizes are given in dp and scaled by the screen density into pixels. At density
                // 2.0, for example, the side padding is 20 × 2 = 40 px and the top padding 16 × 2
                // = 32 px.
                float density = activity.getResources().getDisplayMetrics().density;
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (20 * density);
                layout.setPadding(padding, (int) (16 * density), padding, 0);
                TextView introView = new TextView(activity);
                introView.setText("تظهر بطاقة ذكر/دعاء على شاشة سيارتك كل فترة، ثم تختفي تلقائيًا.");
                introView.setTextColor(-6641996);
                introView.setTextSize(13.5f);
                introView.setPadding(0, 0, 0, (int) (12 * density));
                layout.addView(introView);
                final CheckBox checkBox = new CheckBox(activity);
                checkBox.setText("تشغيل الأذكار على الشاشة");
                checkBox.setTextColor(-1249293);
                checkBox.setTextSize(15.0f);
                // With nothing saved yet, the checkbox starts on and the interval field shows 20
                // minutes.
                checkBox.setChecked(prefs.getBoolean("dua_enabled", true));
                layout.addView(checkBox);
                TextView minutesLabel = new TextView(activity);
                minutesLabel.setText("كل كم دقيقة تظهر؟");
                minutesLabel.setTextColor(-3287586);
                minutesLabel.setTextSize(14.0f);
                minutesLabel.setPadding(0, (int) (10 * density), 0, (int) (2 * density));
                layout.addView(minutesLabel);
                final EditText minutesInput = new EditText(activity);
                // Input type 2 is the number class, so the soft keyboard offers digits.
                minutesInput.setInputType(2);
                minutesInput.setText(String.valueOf(prefs.getInt("dua_minutes", 20)));
                minutesInput.setTextColor(-1249293);
                minutesInput.setHint("20");
                layout.addView(minutesInput);
                AlertDialog.Builder duaDialog = new AlertDialog.Builder(activity);
                duaDialog.setTitle("الأذكار والأدعية");
                duaDialog.setView(layout);
                // Nothing is written here. DuaSaveListener receives the minutes field, the
                // preferences and the checkbox for the Save button. The Close button has a null
                // listener, so it only dismisses the dialog.
                duaDialog.setPositiveButton("حفظ", new DuaSaveListener(minutesInput, prefs, checkBox, activity));
                duaDialog.setNegativeButton("إغلاق", null);
                duaDialog.show();
                return;
            case 0:
                // Without overlay permission, the service is not started on this tap. A toast is
                // shown and the overlay settings page for this package opens, so the user has to
                // come back and tap again.
                if (!activity.hasOverlayPermission()) {
                    activity.showToast("امنح إذن العرض فوق التطبيقات");
                    if (!activity.hasOverlayPermission()) {
                        activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())));
                        return;
                    }
                    return;
                }
                // A result other than 0 (PERMISSION_GRANTED) means the microphone is not granted.
                // Only that permission is checked. Contacts and location are requested along with
                // it under request code 1, and the service is not started on this tap.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                    String[] strArr = {"android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION"};
                    activity.requestPermissions(strArr, 1);
                    return;
                } else {
                    activity.startFloatingService();
                    return;
                }
            case 1:
                // The service is stopped first. If statusText was never set, the service stays
                // stopped, but the call then throws with the name txtStatus.
                activity.stopService(new Intent(activity, FloatingService.class));
                TextView statusView = activity.statusText;
                if (statusView != null) {
                    statusView.setText("متوقف");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtStatus");
                    throw null;
                }
            case 2:
                // A null stored value leaves savedKey as the empty string, so the field starts
                // empty.
                String storedKey = activity.getPrefs().getString("api_key", "");
                if (storedKey != null) {
                    savedKey = storedKey;
                }
                final EditText keyInput = new EditText(activity);
                // Input type 1 is the plain text class.
                keyInput.setInputType(1);
                keyInput.setText(savedKey);
                keyInput.setHint("الصق مفتاح Gemini هنا");
                AlertDialog.Builder keyDialog = new AlertDialog.Builder(activity);
                keyDialog.setTitle("مفتاح Gemini الخاص بك");
                keyDialog.setMessage("التجربة تعمل بدون مفتاح. بعدها أضف مفتاح Gemini للاستمرار — مجاني من Google عبر aistudio.google.com.\nالصقه هنا، أو استلمه من جوالك بمسح QR. يُحفظ على جهازك فقط.");
                keyDialog.setView(keyInput);
                // Save hands the EditText itself to DialogClickListener code 0, which trims and
                // stores its text. The neutral button runs ActionDialogListener code 0 instead.
                keyDialog.setPositiveButton("حفظ", new DialogClickListener(activity, keyInput, 0));
                keyDialog.setNeutralButton("استلام من الجوال", new ActionDialogListener(activity, 0));
                keyDialog.setNegativeButton("إلغاء", null);
                keyDialog.show();
                return;
            case 3:
                final MainActivity mainActivity = this.activity;
                SharedPreferences settingsPrefs = mainActivity.getPrefs();
                // When nothing is saved, the voice defaults to Kore and the volume to 100. The
                // seek bar runs from 0 to 100, so a saved volume of 75, for example, shows as
                // "75%" on a bar three quarters full.
                String savedVoice = settingsPrefs.getString("tts_voice", "Kore");
                final int volume = settingsPrefs.getInt("tts_volume", 100);
                float settingsDensity = mainActivity.getResources().getDisplayMetrics().density;
                LinearLayout settingsLayout = new LinearLayout(mainActivity);
                settingsLayout.setOrientation(LinearLayout.VERTICAL);
                int settingsPadding = (int) (18 * settingsDensity);
                settingsLayout.setPadding(settingsPadding, settingsPadding, settingsPadding, 0);
                TextView nameLabel = new TextView(mainActivity);
                nameLabel.setText("اسمك (ليناديك به المساعد)");
                nameLabel.setTextColor(-3287586);
                nameLabel.setTextSize(15.0f);
                settingsLayout.addView(nameLabel);
                final EditText nameInput = new EditText(mainActivity);
                nameInput.setText(settingsPrefs.getString("user_name", ""));
                nameInput.setHint("اختياري");
                nameInput.setTextColor(-1249293);
                nameInput.setPadding(0, (int) (6 * settingsDensity), 0, (int) (10 * settingsDensity));
                settingsLayout.addView(nameInput);
                TextView volumeLabel = new TextView(mainActivity);
                volumeLabel.setText("مستوى صوت المساعد");
                volumeLabel.setTextColor(-3287586);
                volumeLabel.setTextSize(15.0f);
                settingsLayout.addView(volumeLabel);
                TextView volumeValue = new TextView(mainActivity);
                volumeValue.setText(volume + "%");
                volumeValue.setTextColor(-10827526);
                volumeValue.setTextSize(14.0f);
                settingsLayout.addView(volumeValue);
                final SeekBar seekBar = new SeekBar(mainActivity);
                seekBar.setMax(100);
                seekBar.setProgress(volume);
                // PercentSeekListener is given only the label view. The test and save listeners
                // receive the SeekBar itself rather than the volume read above.
                seekBar.setOnSeekBarChangeListener(new PercentSeekListener(volumeValue));
                settingsLayout.addView(seekBar);
                TextView voiceLabel = new TextView(mainActivity);
                voiceLabel.setText("نوع الصوت");
                voiceLabel.setTextColor(-3287586);
                voiceLabel.setTextSize(15.0f);
                voiceLabel.setPadding(0, settingsPadding, 0, (int) (6 * settingsDensity));
                settingsLayout.addView(voiceLabel);
                final RadioGroup radioGroup = new RadioGroup(mainActivity);
                // voices is walked as a list of (id, display name) pairs. Each pair becomes a
                // radio button whose id is its position plus one, so the third voice gets id 3.
                // Its label shows the name, then the id.
                Iterator it = mainActivity.voices.iterator();
                int index = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int nextIndex = index + 1;
                    // index can be negative only after the int counter wraps past its maximum. In
                    // that case this throws instead of assigning a negative id.
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    Pair voice = (Pair) next;
                    String voiceId = (String) voice.getFirst();
                    String voiceName = (String) voice.getSecond();
                    RadioButton radioButton = new RadioButton(mainActivity);
                    radioButton.setId(nextIndex);
                    radioButton.setText(voiceName + "   ·   " + voiceId);
                    radioButton.setTextColor(-1249293);
                    radioButton.setTextSize(15.0f);
                    // A button starts checked only when its voiceId equals the saved voice. If none
                    // does, the group opens with nothing selected.
                    if (Intrinsics.areEqual(voiceId, savedVoice)) {
                        radioButton.setChecked(true);
                    }
                    radioGroup.addView(radioButton);
                    index = nextIndex;
                }
                settingsLayout.addView(radioGroup);
                Button button = new Button(mainActivity);
                button.setText("جرّب الصوت");
                // The test button and the save listener both receive the group, the saved voice,
                // the preferences and the seek bar, not the values read from them here. The save
                // listener also gets the name field.
                button.setOnClickListener(new ActionClickListener(mainActivity, radioGroup, savedVoice, settingsPrefs, seekBar, 1));
                settingsLayout.addView(button);
                AlertDialog.Builder settingsDialog = new AlertDialog.Builder(mainActivity);
                settingsDialog.setTitle("إعدادات المساعد");
                settingsDialog.setView(settingsLayout);
                settingsDialog.setPositiveButton("حفظ", new SettingsSaveListener(mainActivity, radioGroup, savedVoice, settingsPrefs, nameInput, seekBar));
                // Unlike the other dialogs here, the negative button runs a listener,
                // AudioStopListener, instead of null.
                settingsDialog.setNegativeButton("إغلاق", new AudioStopListener());
                settingsDialog.show();
                return;
            case 4:
                activity.startActivity(new Intent(activity, HelpActivity.class));
                return;
            case 5:
                // There are three outcomes. If the service is already enabled, an info dialog is
                // shown. If not, a non-zero checkAutoEnable result shows the manual setup dialog.
                // A zero result starts the background task below.
                if (LicenseUtils.isAccessibilityServiceEnabled(activity)) {
                    AlertDialog.Builder enabledDialog = new AlertDialog.Builder(activity);
                    enabledDialog.setTitle("زر الستيرنق مفعّل");
                    enabledDialog.setMessage("تقدر تفتح صفحة إمكانية الوصول لإيقاف أو إعادة تفعيل الإذن في أي وقت.\n\nوإذا اشتغل مساعد سيارتك المدمج بدلنا، عطّله.");
                    enabledDialog.setPositiveButton("فتح إمكانية الوصول", new ActionDialogListener(activity, 1));
                    enabledDialog.setNegativeButton("تمام", null);
                    // The neutral button is added only when hasCarVoiceAssistant returns true.
                    // Otherwise the dialog has just two buttons.
                    if (LicenseUtils.hasCarVoiceAssistant(activity)) {
                        enabledDialog.setNeutralButton("عطّل مساعد السيارة", new ActionDialogListener(activity, 2));
                    }
                    enabledDialog.show();
                    return;
                }
                // Without direct access, the user is guided through the accessibility settings instead
                if (SystemServices.checkAutoEnable(activity) != 0) {
                    AlertDialog.Builder setupDialog = new AlertDialog.Builder(activity);
                    setupDialog.setTitle("تفعيل زر الستيرنق");
                    setupDialog.setMessage("لتشغيل المساعد بزر المايك في عجلة القيادة:\n١) ستفتح «إمكانية الوصول» — فعّل «المساعد الذكي».\n٢) إذا اشتغل مساعد سيارتك الصوتي المدمج بدلنا، عطّله من إعداداته.\n\nأو استخدم الفقاعة — تشتغل دائمًا بدون أي إعداد.");
                    // Codes 3 and 4 open the same settings as codes 1 and 2 in the dialog above.
                    setupDialog.setPositiveButton("فتح الإعدادات", new ActionDialogListener(activity, 3));
                    setupDialog.setNegativeButton("لاحقاً", null);
                    if (LicenseUtils.hasCarVoiceAssistant(activity)) {
                        setupDialog.setNeutralButton("عطّل مساعد السيارة", new ActionDialogListener(activity, 4));
                    }
                    setupDialog.show();
                    return;
                }
                activity.showToast("جاري تفعيل زر الستيرنق…");
                // The task gets the application context rather than the activity, and it runs on a
                // new thread so the click returns at once.
                new Thread(new ActivityLaunchTask(activity.getApplicationContext(), 3)).start();
                return;
            case 6:
                activity.startActivity(new Intent(activity, ActivationActivity.class).putExtra("force_buy", true));
                return;
            case 7:
                // UpdateCheckTask runs on a new thread, so this click returns before the check
                // finishes.
                new Thread(new UpdateCheckTask(activity, true, 2)).start();
                return;
            case 8:
                activity.startActivity(new Intent(activity, RadioActivity.class));
                return;
            case 9:
                activity.startActivity(new Intent(activity, TvActivity.class));
                return;
            default:
                // Any code outside 0 to 10 lands here. The store opens only with a lifetime
                // license; otherwise a toast explains that one is needed.
                if (LicenseUtils.hasLifetimeLicense(activity)) {
                    activity.startActivity(new Intent(activity, StoreActivity.class));
                    return;
                } else {
                    activity.showToast("متجر التطبيقات متاح للمشتركين — فعّل ترخيصك مدى الحياة");
                    return;
                }
        }
    }
}
