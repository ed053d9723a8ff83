/*
 * Handles the positive button of two dialogs, and the action code sets the payload's type. Code 0
 * takes an EditText, trims its text and stores it under api_key in the activity's preferences. It
 * then rereads that value to refresh the status line and shows a toast. Any other code takes a
 * non-null update URL string. It either sends the user to the install-permission screen or starts
 * a background download task.
 */
package app.assistant.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aiassistant.MainActivity;

import app.service.TaskRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;
    public final Object payload;

    public DialogClickListener(Activity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String status = null;
        Activity activity = this.activity;
        Object payload = this.payload;
        // The payload is cast by action code: an EditText for 0 and a String for every other code.
        // A mismatch throws ClassCastException.
        switch (this.action) {
            case 0:
                EditText editText = (EditText) payload;
                MainActivity mainActivity = (MainActivity) activity;
                // The text is trimmed before it is stored.
                String key = StringsKt.trim(editText.getText().toString()).toString();
                SharedPreferences.Editor edit = mainActivity.getPrefs().edit();
                edit.putString("api_key", key).apply();
                TextView textView = mainActivity.statusText;
                // If statusText was never set, this throws with the name txtStatus, but the key
                // has already been saved by then.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtStatus");
                    throw null;
                }
                // apply() updates the in-memory preferences before it returns, so this read
                // already sees the new value. For example, input "  abc " reads back as "abc" and
                // the status turns ready. All-space input is stored as an empty string, and the
                // prompt comes back.
                String savedKey = mainActivity.getPrefs().getString("api_key", null);
                // The status reads ready only for a non-null key that is not blank. Otherwise the
                // add-a-key prompt is shown.
                if (savedKey != null && !StringsKt.isBlank(savedKey)) {
                    status = "جاهز";
                }
                if (status == null) {
                    status = "أضف مفتاح Gemini للبدء";
                }
                textView.setText(status);
                mainActivity.showToast("تم حفظ المفتاح");
                return;
            default:
                String updateUrl = (String) payload;
                Intrinsics.checkNotNull(updateUrl);
                // From API 26, this app needs the per-app unknown-sources grant before it can
                // install a package. Without the grant, this only shows a toast and opens that
                // settings page, and the download starts on a later tap. Older versions skip the
                // check.
                if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(activity, "اسمح بتثبيت التطبيقات من المساعد الذكي، ثم اضغط «تحديث» مجدداً", Toast.LENGTH_SHORT).show();
                    // If the settings screen fails to open, for example because no activity
                    // handles the intent, the failure is swallowed; the toast has already been
                    // shown.
                    try {
                        activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                    } catch (Throwable unused) {
                    }
                } else {
                    Toast.makeText(activity, "جاري تنزيل التحديث…", Toast.LENGTH_SHORT).show();
                    new Thread(new TaskRunnable(activity, 19, updateUrl)).start();
                }
                return;
        }
    }
}
