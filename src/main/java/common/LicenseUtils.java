package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Build;
import android.provider.Settings;

import com.example.aiassistant.MicKeyService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.assistant.ui.PollState;
import result.Failure;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Licence, pairing, downloads, QR codes and device facts. The activation state is only what the
 * licence server last answered for this device, kept in the "license" preferences.
 */
public final class LicenseUtils {
    /** The voice sample that is playing, so a new sample or the settings dialog can stop it. */
    public static volatile AudioTrack sampleTrack;

    /** HTTP GET of url; throws on a connection failure or an error status. */
    public static byte[] readBytes(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) >= 0; total += n) {
            out.write(buffer, 0, n);
        }
        return total;
    }

    /** Closes closeable; with a cause, a failure to close is added to the cause instead of thrown. */
    public static void closeWith(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable error) {
            cause.addSuppressed(error);
        }
    }

    /** A size × size QR code of text, black on white, without a quiet zone. */
    public static Bitmap qrCode(String text, int size) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Collections.singletonMap(EncodeHintType.MARGIN, 0));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** The device line that goes with each chat request. */
    public static String getDeviceInfo(Context ctx) {
        return Build.MANUFACTURER + " " + Build.MODEL + "، أندرويد " + Build.VERSION.RELEASE;
    }

    /** ANDROID_ID, or a random id made once when the device gives none. */
    public static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id.toUpperCase();
        }
        SharedPreferences prefs = licence(ctx);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** False for a repackaged copy running under another package name. */
    public static boolean isInstallValid(Context ctx) {
        return "com.example.aiassistant".equals(ctx.getPackageName());
    }

    public static boolean isActivated(Context ctx) {
        SharedPreferences prefs = licence(ctx);
        return prefs.getBoolean("active", false) && getDeviceId(ctx).equals(prefs.getString("device", null));
    }

    public static boolean hasLifetimeLicense(Context ctx) {
        return isActivated(ctx) && licence(ctx).getBoolean("lifetime", false);
    }

    /** The code itself when the server accepts it for this device, else a Failure with the reason. */
    public static Serializable activate(Context ctx, String code) {
        JSONObject answer;
        try {
            answer = getJson("https://activation.example/activate.php?device=" + encode(getDeviceId(ctx)) + "&code=" + encode(code));
        } catch (Throwable e) {
            return new Failure(new IOException("تعذّر الاتصال — تأكد من الإنترنت", e));
        }
        if (!answer.optBoolean("active")) {
            return new Failure(new IllegalStateException(answer.optString("error", "الكود غير صحيح")));
        }
        store(ctx, answer);
        return code;
    }

    /** Licence re-check: stores the server's answer for this device; null when it can't be reached. */
    public static JSONObject verify(Context ctx) {
        try {
            JSONObject answer = getJson("https://activation.example/status.php?device=" + encode(getDeviceId(ctx)));
            store(ctx, answer);
            return answer;
        } catch (Throwable e) {
            return null;
        }
    }

    /** A purchase ("buy") or licence-transfer ("transfer") session code, null on failure. */
    public static String requestSession(Context ctx, String type) {
        try {
            return fetchCode("https://activation.example/session.php?type=" + type + "&device=" + encode(getDeviceId(ctx)));
        } catch (Throwable e) {
            return null;
        }
    }

    /** A Gemini-key pairing code from the app server, null on failure. */
    public static String requestPairingCode() {
        try {
            return fetchCode("https://app.example/pair.php");
        } catch (Throwable e) {
            return null;
        }
    }

    /** One poll of a session or pairing; null when the server can't be reached. */
    public static PollState poll(String url) {
        try {
            JSONObject answer = getJson(url);
            return new PollState(answer.optBoolean("ready"), answer.optBoolean("gone"), answer.optString("code", null), answer.optString("key", null));
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isAccessibilityServiceEnabled(Context ctx) {
        String enabled = Settings.Secure.getString(ctx.getContentResolver(), "enabled_accessibility_services");
        ComponentName service = new ComponentName(ctx, MicKeyService.class);
        if (enabled != null) {
            for (String name : enabled.split(":")) {
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when another app answers the voice-command intent (the car's own assistant). */
    public static boolean hasCarVoiceAssistant(Context ctx) {
        for (android.content.pm.ResolveInfo info : ctx.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VOICE_COMMAND), 0)) {
            if (!ctx.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences licence(Context ctx) {
        return ctx.getSharedPreferences("license", 0);
    }

    private static void store(Context ctx, JSONObject answer) {
        licence(ctx).edit().putBoolean("active", answer.optBoolean("active")).putBoolean("lifetime", answer.optBoolean("lifetime")).putString("device", getDeviceId(ctx)).apply();
    }

    private static String fetchCode(String url) throws Exception {
        String code = getJson(url).optString("code", null);
        return code == null || code.isEmpty() ? null : code;
    }

    private static JSONObject getJson(String url) throws Exception {
        return new JSONObject(new String(readBytes(new URL(url)), StandardCharsets.UTF_8));
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
