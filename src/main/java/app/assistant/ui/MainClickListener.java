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
import app.workers.ServiceRunnable;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * One instance is built per control, and the action code chosen at construction picks the branch.
 * Codes 0 to 10 have their own branches. Any other value falls to the default branch, which opens
 * the store only for lifetime licences.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Stays empty unless case 2 finds a stored key, so the key field opens blank rather than
        // showing "null".
        String str = "";
        MainActivity activity = this.activity;
        switch (this.action) {
            case 10:
                SharedPreferences prefs = activity.getPrefs();
                // Sizes below are in dp and are multiplied by density to get pixels. At density
                // 2.0, 20 dp becomes 40 px; at 1.5 it becomes 30 px. The int cast truncates any
                // fraction.
                float f = activity.getResources().getDisplayMetrics().density;
                LinearLayout linearLayout = new LinearLayout(activity);
                // 1 is LinearLayout.VERTICAL, so the rows stack top to bottom.
                linearLayout.setOrientation(1);
                int padding = (int) (20 * f);
                linearLayout.setPadding(padding, (int) (16 * f), padding, 0);
                TextView textView = new TextView(activity);
                textView.setText("تظهر بطاقة ذكر/دعاء على شاشة سيارتك كل فترة، ثم تختفي تلقائيًا.");
                // Colours are packed ARGB ints. An opaque alpha sets the sign bit, which is why
                // these literals are negative.
                textView.setTextColor(-6641996);
                textView.setTextSize(13.5f);
                textView.setPadding(0, 0, 0, (int) (12 * f));
                linearLayout.addView(textView);
                final CheckBox checkBox = new CheckBox(activity);
                checkBox.setText("تشغيل الأذكار على الشاشة");
                checkBox.setTextColor(-1249293);
                checkBox.setTextSize(15.0f);
                // Defaults to true, so the cards are on until the user unchecks this box and
                // saves.
                checkBox.setChecked(prefs.getBoolean("dua_enabled", true));
                linearLayout.addView(checkBox);
                TextView textView2 = new TextView(activity);
                textView2.setText("كل كم دقيقة تظهر؟");
                textView2.setTextColor(-3287586);
                textView2.setTextSize(14.0f);
                textView2.setPadding(0, (int) (10 * f), 0, (int) (2 * f));
                linearLayout.addView(textView2);
                final EditText editText = new EditText(activity);
                // 2 is InputType.TYPE_CLASS_NUMBER, which allows digits only with no sign or
                // decimal point. The field can still be left empty.
                editText.setInputType(2);
                // The stored default of 20 matches the hint shown below.
                editText.setText(String.valueOf(prefs.getInt("dua_minutes", 20)));
                editText.setTextColor(-1249293);
                editText.setHint("20");
                linearLayout.addView(editText);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("الأذكار والأدعية");
                dialogBuilder.setView(linearLayout);
                // The listener receives the live views rather than their current values, so
                // whatever is on screen when Save is pressed is what it sees.
                dialogBuilder.setPositiveButton("حفظ", new DuaSaveListener(editText, prefs, checkBox, activity));
                dialogBuilder.setNegativeButton("إغلاق", null);
                dialogBuilder.show();
                return;
            case 0:
                // Overlay permission is checked before anything else. Without it the user is sent
                // to system settings and the service does not start on this click, so another tap
                // is needed after granting.
                if (!activity.hasOverlayPermission()) {
                    activity.showToast("امنح إذن العرض فوق التطبيقات");
                    if (!activity.hasOverlayPermission()) {
                        // The "package:" URI points the settings screen at this app only.
                        activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())));
                        return;
                    }
                    return;
                }
                // Only RECORD_AUDIO is checked here, but all three permissions are requested
                // together. The service is not started on this path.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                    String[] strArr = {"android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION"};
                    activity.requestPermissions(strArr, 1);
                    return;
                } else {
                    activity.startFloatingService();
                    return;
                }
            case 1:
                // The status is set to stopped whether or not the service was running.
                activity.stopService(new Intent(activity, (Class<?>) FloatingService.class));
                TextView textView3 = activity.statusText;
                // If statusText was never bound, the click ends in an exception: throw null raises
                // a NullPointerException.
                if (textView3 != null) {
                    textView3.setText("متوقف");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtStatus");
                    throw null;
                }
            case 2:
                String string = activity.getPrefs().getString("api_key", "");
                if (string != null) {
                    str = string;
                }
                final EditText editText2 = new EditText(activity);
                // 1 is InputType.TYPE_CLASS_TEXT, so the pasted key stays visible for checking.
                editText2.setInputType(1);
                editText2.setText(str);
                editText2.setHint("الصق مفتاح Gemini هنا");
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(activity);
                dialogBuilder2.setTitle("مفتاح Gemini الخاص بك");
                dialogBuilder2.setMessage("التجربة تعمل بدون مفتاح. بعدها أضف مفتاح Gemini للاستمرار — مجاني من Google عبر aistudio.google.com.\nالصقه هنا، أو استلمه من جوالك بمسح QR. يُحفظ على جهازك فقط.");
                dialogBuilder2.setView(editText2);
                dialogBuilder2.setPositiveButton("حفظ", new DialogClickListener(activity, editText2, 0));
                // Action 0 runs the receive-from-phone flow on a new thread, so the dialog
                // callback returns at once.
                dialogBuilder2.setNeutralButton("استلام من الجوال", new ActionDialogListener(activity, 0));
                dialogBuilder2.setNegativeButton("إلغاء", null);
                dialogBuilder2.show();
                return;
            case 3:
                final MainActivity mainActivity = this.activity;
                SharedPreferences prefs2 = mainActivity.getPrefs();
                // Voice defaults to "Kore" and volume to 100 when nothing has been saved yet.
                String string2 = prefs2.getString("tts_voice", "Kore");
                final int i6 = prefs2.getInt("tts_volume", 100);
                float f2 = mainActivity.getResources().getDisplayMetrics().density;
                LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                linearLayout2.setOrientation(1);
                int padding2 = (int) (18 * f2);
                linearLayout2.setPadding(padding2, padding2, padding2, 0);
                TextView textView4 = new TextView(mainActivity);
                textView4.setText("اسمك (ليناديك به المساعد)");
                textView4.setTextColor(-3287586);
                textView4.setTextSize(15.0f);
                linearLayout2.addView(textView4);
                final EditText editText3 = new EditText(mainActivity);
                editText3.setText(prefs2.getString("user_name", ""));
                editText3.setHint("اختياري");
                editText3.setTextColor(-1249293);
                editText3.setPadding(0, (int) (6 * f2), 0, (int) (10 * f2));
                linearLayout2.addView(editText3);
                TextView textView5 = new TextView(mainActivity);
                textView5.setText("مستوى صوت المساعد");
                textView5.setTextColor(-3287586);
                textView5.setTextSize(15.0f);
                linearLayout2.addView(textView5);
                TextView textView6 = new TextView(mainActivity);
                textView6.setText(i6 + "%");
                textView6.setTextColor(-10827526);
                textView6.setTextSize(14.0f);
                linearLayout2.addView(textView6);
                final SeekBar seekBar = new SeekBar(mainActivity);
                // Max 100 lets stored volume percentages map one to one onto progress. For
                // example, a stored 70 puts the thumb at 70.
                seekBar.setMax(100);
                seekBar.setProgress(i6);
                seekBar.setOnSeekBarChangeListener(new PercentSeekListener(textView6));
                linearLayout2.addView(seekBar);
                TextView textView7 = new TextView(mainActivity);
                textView7.setText("نوع الصوت");
                textView7.setTextColor(-3287586);
                textView7.setTextSize(15.0f);
                textView7.setPadding(0, padding2, 0, (int) (6 * f2));
                linearLayout2.addView(textView7);
                final RadioGroup radioGroup = new RadioGroup(mainActivity);
                Iterator it = mainActivity.voices.iterator();
                int i7 = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int i8 = i7 + 1;
                    // This only trips if the counter wraps past Integer.MAX_VALUE, which would
                    // make it negative.
                    if (i7 < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    Pair voice = (Pair) next;
                    String str2 = (String) voice.getFirst();
                    String str3 = (String) voice.getSecond();
                    RadioButton radioButton = new RadioButton(mainActivity);
                    // IDs are position plus one in voices order, so the first voice gets 1.
                    // Mapping a checked ID back to the list means subtracting one.
                    radioButton.setId(i8);
                    radioButton.setText(str3 + "   ·   " + str2);
                    radioButton.setTextColor(-1249293);
                    radioButton.setTextSize(15.0f);
                    // A button starts checked only when Intrinsics.areEqual accepts its str2 against the saved
                    // voice. If none does, the group opens with nothing selected.
                    if (Intrinsics.areEqual(str2, string2)) {
                        radioButton.setChecked(true);
                    }
                    radioGroup.addView(radioButton);
                    i7 = i8;
                }
                linearLayout2.addView(radioGroup);
                Button button = new Button(mainActivity);
                button.setText("جرّب الصوت");
                // The test button gets the live group and seek bar plus the saved voice name, so
                // it can use choices not yet saved.
                button.setOnClickListener(new ActionClickListener(mainActivity, radioGroup, string2, prefs2, seekBar, 1));
                linearLayout2.addView(button);
                AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(mainActivity);
                dialogBuilder3.setTitle("إعدادات المساعد");
                dialogBuilder3.setView(linearLayout2);
                dialogBuilder3.setPositiveButton("حفظ", new SettingsSaveListener(mainActivity, radioGroup, string2, prefs2, editText3, seekBar));
                dialogBuilder3.setNegativeButton("إغلاق", new AudioStopListener());
                dialogBuilder3.show();
                return;
            case 4:
                activity.startActivity(new Intent(activity, (Class<?>) HelpActivity.class));
                return;
            case 5:
                // There are three outcomes. If the service is already on, an info dialog appears.
                // If checkAutoEnable is nonzero, a setup dialog appears. If it is zero, the
                // service is enabled in the background.
                if (LicenseUtils.isAccessibilityServiceEnabled(activity)) {
                    AlertDialog.Builder dialogBuilder4 = new AlertDialog.Builder(activity);
                    dialogBuilder4.setTitle("زر الستيرنق مفعّل");
                    dialogBuilder4.setMessage("تقدر تفتح صفحة إمكانية الوصول لإيقاف أو إعادة تفعيل الإذن في أي وقت.\n\nوإذا اشتغل مساعد سيارتك المدمج بدلنا، عطّله.");
                    dialogBuilder4.setPositiveButton("فتح إمكانية الوصول", new ActionDialogListener(activity, 1));
                    dialogBuilder4.setNegativeButton("تمام", null);
                    // The car-assistant button is added only when such an assistant is detected,
                    // so most users see just two buttons.
                    if (LicenseUtils.hasCarVoiceAssistant(activity)) {
                        dialogBuilder4.setNeutralButton("عطّل مساعد السيارة", new ActionDialogListener(activity, 2));
                    }
                    dialogBuilder4.show();
                    return;
                }
                // Without direct access, the user is guided through the accessibility settings instead
                if (SystemServices.checkAutoEnable(activity) != 0) {
                    AlertDialog.Builder dialogBuilder5 = new AlertDialog.Builder(activity);
                    dialogBuilder5.setTitle("تفعيل زر الستيرنق");
                    dialogBuilder5.setMessage("لتشغيل المساعد بزر المايك في عجلة القيادة:\n١) ستفتح «إمكانية الوصول» — فعّل «المساعد الذكي».\n٢) إذا اشتغل مساعد سيارتك الصوتي المدمج بدلنا، عطّله من إعداداته.\n\nأو استخدم الفقاعة — تشتغل دائمًا بدون أي إعداد.");
                    dialogBuilder5.setPositiveButton("فتح الإعدادات", new ActionDialogListener(activity, 3));
                    dialogBuilder5.setNegativeButton("لاحقاً", null);
                    if (LicenseUtils.hasCarVoiceAssistant(activity)) {
                        dialogBuilder5.setNeutralButton("عطّل مساعد السيارة", new ActionDialogListener(activity, 4));
                    }
                    dialogBuilder5.show();
                    return;
                }
                activity.showToast("جاري تفعيل زر الستيرنق…");
                // The application context is handed to the thread, so the activity is not held
                // while the work runs.
                new Thread(new ActivityLaunchTask(activity.getApplicationContext(), 3)).start();
                return;
            case 6:
                // force_buy asks ActivationActivity for the purchase flow even when opened from
                // here.
                activity.startActivity(new Intent(activity, (Class<?>) ActivationActivity.class).putExtra("force_buy", true));
                return;
            case 7:
                // This runs on its own thread so the click handler does not block the UI.
                new Thread(new ServiceRunnable(activity, true, 2)).start();
                return;
            case 8:
                activity.startActivity(new Intent(activity, (Class<?>) RadioActivity.class));
                return;
            case 9:
                activity.startActivity(new Intent(activity, (Class<?>) TvActivity.class));
                return;
            default:
                if (LicenseUtils.hasLifetimeLicense(activity)) {
                    activity.startActivity(new Intent(activity, (Class<?>) StoreActivity.class));
                    return;
                } else {
                    activity.showToast("متجر التطبيقات متاح للمشتركين — فعّل ترخيصك مدى الحياة");
                    return;
                }
        }
    }
}
