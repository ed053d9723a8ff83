package app.system;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class SystemServices {
    /**
     * 0 (PERMISSION_GRANTED) when the app holds WRITE_SECURE_SETTINGS and may turn its
     * accessibility service on itself.
     */
    public static int checkAutoEnable(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
    }
}
