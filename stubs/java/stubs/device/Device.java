package stubs.device;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.Net;

/**
 * STAND-IN for the device (the car's Android head unit): runs the app under Robolectric from its
 * launcher activity, with the network stand-in (stubs.net.Net) and the car's AC stand-in, reading
 * commands one a line from standard input or the file named by the first argument. After each
 * command it prints what a person would see: overlay windows, dialogs and the activity's views,
 * toasts, running services, and the activities and services the app started. Not a test
 * (surefire's name patterns skip it); started by main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    static final String PKG = "com.example.aiassistant";

    final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    final Map<String, Long> played = new java.util.concurrent.ConcurrentSkipListMap<>();
    Application app;
    Object car;
    int toasts;
    int startId;
    Object answered;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("stubs.device.input", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Net.start();
        try {
            car = Class.forName("stubs.car.CarAcService").getMethod("register", Application.class).invoke(null, app);
        } catch (ReflectiveOperationException e) {
            out("(no car AC stand-in: " + e + ")");
        }
        // WRITE_SETTINGS is off until granted, as on a device
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PKG, AppOpsManager.MODE_DEFAULT);
        mic(speech(0));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.merge(format.getSampleRate() + " Hz", (long) data.length, Long::sum));
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, PKG + ".ActivationActivity"));
        show();
        String input = System.getProperty("stubs.device.input", "");
        BufferedReader reader = new BufferedReader(new InputStreamReader(input.isEmpty() ? System.in : new FileInputStream(input), UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            out("> " + line);
            for (int phase = 0; phase < 2; phase++) {
                try {
                    if (phase == 0) {
                        run(words[0], words.length > 1 ? words[1] : "");
                        ShadowLooper.idleMainLooper();
                    }
                    show();
                    break;
                } catch (Throwable e) {
                    for (Throwable c = e; c != null; c = c.getCause()) {
                        out((c == e ? "error: " : "  caused by: ") + c);
                    }
                }
            }
        }
    }

    void run(String command, String rest) throws Exception {
        String[] a = rest.split("\\s+");
        switch (command) {
            case "tap" -> tap(find(rest, View.class));
            case "type" -> find(a[0], EditText.class).setText(rest.substring(a[0].length()).trim());
            case "drag" -> drag(find(a[0], View.class), Float.parseFloat(a[1]), Float.parseFloat(a[2]), 0);
            case "press" -> drag(find(a[0], View.class), 0, 0, Long.parseLong(a[1]));
            case "back" -> back();
            case "wait" -> pass(Long.parseLong(a[0]));
            case "start" -> launch(intent(new Intent().setClassName(PKG, PKG + "." + a[0]), a, 1));
            case "service" -> startService(intent(new Intent().setClassName(PKG, PKG + "." + a[0]).setAction(a[1]), a, 2));
            case "broadcast" -> app.sendOrderedBroadcast(intent(new Intent(a[0]), a, 1), null, new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, Intent i) {
                    out(getResultData() == null ? "broadcast done" : "broadcast result: " + getResultData());
                }
            }, null, 0, null, null);
            case "grant" -> {
                shadowOf(app).grantPermissions(a[0].contains(".") ? a[0] : "android.permission." + a[0]);
                if (rest.endsWith("REQUEST_INSTALL_PACKAGES")) {
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                }
                answerPermissionRequest();
            }
            case "overlay" -> ShadowSettings.setCanDrawOverlays(a[0].equals("on"));
            case "network" -> Net.network(a[0].equals("on"));
            case "accessibility" -> Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", a[0].equals("on") ? PKG + "/.MicKeyService" : "");
            case "key" -> key(KeyEvent.keyCodeFromString("KEYCODE_" + a[0]));
            case "installed" -> install(app, a[0], rest.substring(a[0].length()).trim());
            case "contact" -> Contacts.add(rest.substring(0, rest.lastIndexOf(' ')).trim(), a[a.length - 1]);
            case "location" -> location(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            case "mic" -> mic(a[0].matches("[\\d.]+") ? speech(Double.parseDouble(a[0])) : Files.readAllBytes(Path.of(a[0])));
            case "say" -> Net.say(rest);
            case "phone" -> {
                String page = a.length > 1 ? "https://app.example/m.php?s=" + a[0] : scan();
                out("phone: " + page + " → " + Net.phone(page, a[a.length - 1]));
            }
            case "screenshot" -> screenshot(new File(a[0]).getAbsoluteFile());
            case "prefs" -> prefs();
            case "car" -> {
                if (a.length > 0 && a[0].equals("off")) shadowOf(app).declareComponentUnbindable(new ComponentName("com.fenvevia.acservice", "com.fenvevia.acservice.BydAcService"));
                car();
            }
            default -> out("unknown command: " + command);
        }
    }

    // ---- activities and services ----

    Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    void launch(Intent intent) throws Exception {
        if (top() != null) {
            activities.peek().pause().stop();
        }
        activities.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, ++startId);
    }

    /** key=value words from first on become string extras, data=uri the data. */
    Intent intent(Intent intent, String[] words, int first) {
        for (int i = first; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if (kv[0].equals("data")) {
                intent.setData(Uri.parse(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    /** Prints what the app started or stopped; runs its own activities and services. */
    void follow() throws Exception {
        for (boolean moved = true; moved; ShadowLooper.idleMainLooper()) {
            moved = false;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; moved = true) {
                out("started activity: " + describe(i));
                if (own(i)) {
                    launch(i);
                }
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; moved = true) {
                out("started service: " + describe(i));
                if (own(i)) {
                    startService(i);
                }
            }
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; moved = true) {
                out("stopped service: " + describe(i));
                stop(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
            }
            String enabled = Settings.Secure.getString(app.getContentResolver(), "enabled_accessibility_services");
            for (String name : enabled == null ? new String[0] : enabled.split(":")) {
                ComponentName c = ComponentName.unflattenFromString(name);
                if (c != null && c.getPackageName().equals(PKG) && !services.containsKey(c.getClassName())) {
                    out("accessibility service on: " + c.getShortClassName());
                    startService(new Intent().setComponent(c));
                    services.get(c.getClassName()).get().getClass().getMethod("onServiceConnected").invoke(services.get(c.getClassName()).get());
                    moved = true;
                }
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (services.get(name).get() instanceof AccessibilityService && (enabled == null || !enabled.contains(name.substring(PKG.length())))) {
                    out("accessibility service off: " + name);
                    stop(name);
                } else if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    out("service stopped itself: " + name);
                    stop(name);
                    moved = true;
                }
            }
            for (; top() != null && top().isFinishing(); moved = true) {
                out("finished: " + top().getClass().getSimpleName());
                activities.pop().pause().stop().destroy();
                if (top() != null) {
                    activities.peek().start().resume();
                }
            }
        }
        // The accessibility services read the window in front (the latest dialog, else the activity) as the framework gives it.
        View front = !dialogs().isEmpty() ? dialogs().get(0).getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
        for (ServiceController<? extends Service> c : services.values()) {
            if (c.get() instanceof AccessibilityService s) {
                shadowOf(s).setRootInActiveWindow(front == null ? null : node(front));
            }
        }
    }

    /** A view's accessibility node (text, description, class, flags) with its visible children's, its actions done on the view. */
    AccessibilityNodeInfo node(View v) {
        AccessibilityNodeInfo n = v.createAccessibilityNodeInfo();
        shadowOf(n).setOnPerformActionListener(v::performAccessibilityAction);
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
                shadowOf(n).addChild(node(g.getChildAt(i)));
            }
        }
        return n;
    }

    void stop(String name) {
        if (services.containsKey(name)) {
            services.remove(name).destroy();
        }
    }

    boolean own(Intent i) {
        try {
            return i.getComponent() != null && i.getComponent().getPackageName().equals(PKG) && Class.forName(i.getComponent().getClassName()) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    String describe(Intent i) {
        Map<String, Object> extras = new TreeMap<>();
        if (i.getExtras() != null) {
            i.getExtras().keySet().forEach(k -> extras.put(k, i.getExtras().get(k)));
        }
        String component = i.getComponent() == null ? null : i.getComponent().flattenToShortString();
        return (" action=" + i.getAction() + " data=" + i.getData() + " type=" + i.getType() + " component=" + component + " package=" + i.getPackage() + " extras=" + extras)
                .replaceAll(" \\w+=(null|\\{})", "").trim();
    }

    /** The user answers the screen's open permission request (once) with what is granted now. */
    void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest r = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        if (r != null && r != answered) {
            answered = r;
            top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                    Arrays.stream(r.requestedPermissions).mapToInt(app::checkSelfPermission).toArray());
        }
    }

    /** A hardware key (the steering wheel's): to the accessibility services that take key events, else the screen. */
    void key(int code) throws Exception {
        for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
            boolean taken = false;
            for (ServiceController<? extends Service> c : services.values()) {
                if (c.get() instanceof AccessibilityService) {
                    taken |= (Boolean) c.get().getClass().getMethod("onKeyEvent", KeyEvent.class).invoke(c.get(), new KeyEvent(action, code));
                }
            }
            if (!taken) {
                top().dispatchKeyEvent(new KeyEvent(action, code));
            }
        }
    }

    void back() {
        for (Dialog d : dialogs()) {
            d.onBackPressed();
            return;
        }
        top().onBackPressed();
    }

    /** The dialogs showing over the current activity, the latest first. */
    List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // An activity's dialog is built on a theme wrapper around it; it stays with that activity.
            android.content.Context c = d.getContext() instanceof android.view.ContextThemeWrapper w && !(w instanceof Activity) ? w.getBaseContext() : d.getContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) {
                shown.add(0, d);
            }
        }
        return shown;
    }

    // ---- touch ----

    /** Lets the main looper and background threads run for ms, the clock moving with real time. */
    void pass(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; follow()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A touch event at the screen point (x, y), delivered to the view as its window would. */
    void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getRootView().getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** A finger down on the view's centre, held ms, moved by (dx, dy) in ten steps, lifted. */
    void drag(View v, float dx, float dy, long ms) throws Exception {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        pass(ms);
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A finger's tap: through the touch listener when there is one, else a click of the clickable view or list row. */
    void tap(View v) throws Exception {
        for (View p = v; p != null; p = p.getParent() instanceof View parent ? parent : null) {
            if (p.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
            if (shadowOf(p).getOnTouchListener() != null) {
                drag(v, 0, 0, 0);
                return;
            }
            if (p.isClickable()) {
                p.performClick();
                return;
            }
        }
        throw new IllegalStateException("nothing to tap there");
    }

    // ---- what the device holds ----

    public static void install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).applicationInfo = info.applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    void location(double lat, double lon) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** A voice-like tone of that many seconds, as a 16 kHz WAV. */
    static byte[] speech(double seconds) {
        byte[] pcm = Net.tone(16000, (int) (16000 * seconds), 0, 300);
        return Net.wav(16000, pcm.length, pcm);
    }

    /** The next recording hears the WAV's first channel (resampled to its rate) in real time, then silence. */
    void mic(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1, rate = 16000, at = 12;
        for (; at + 8 <= wav.length && !new String(wav, at, 4, UTF_8).equals("data"); at += 8 + b.getInt(at + 4)) {
            if (new String(wav, at, 4, UTF_8).equals("fmt ")) {
                channels = b.getShort(at + 10);
                rate = b.getInt(at + 12);
            }
        }
        int start = at + 8, frames = (wav.length - start) / 2 / channels, wavRate = rate, step = channels;
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> takes = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> takes.computeIfAbsent(record, r -> {
            ByteBuffer pcm = ByteBuffer.allocate(takes.isEmpty() ? (int) ((long) frames * r.getSampleRate() / wavRate) * 2 : 0).order(ByteOrder.LITTLE_ENDIAN);
            while (pcm.hasRemaining()) {
                pcm.putShort(b.getShort(start + 2 * step * (int) ((long) pcm.position() / 2 * wavRate / r.getSampleRate())));
            }
            pcm.flip();
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    int n = Math.min(size, pcm.remaining());
                    pcm.get(data, offset, n);
                    java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
                    try {
                        Thread.sleep(size * 500L / r.getSampleRate());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return size;
                }
            };
        }));
    }

    /** What a phone camera reads from the QR code on the screen. */
    String scan() {
        for (View v : views()) {
            if (v instanceof ImageView i && i.getDrawable() instanceof BitmapDrawable d && d.getBitmap() != null) {
                Bitmap b = d.getBitmap();
                int[] pixels = new int[b.getWidth() * b.getHeight()];
                b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                try {
                    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                            Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
                } catch (ReaderException e) {
                    // not a QR code: look further
                }
            }
        }
        throw new IllegalStateException("no QR code on the screen");
    }

    void prefs() {
        TreeSet<String> names = new TreeSet<>(List.of("assistant"));
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            names.add(file.replace(".xml", ""));
        }
        names.forEach(name -> out("prefs " + name + ": " + new TreeMap<>(app.getSharedPreferences(name, 0).getAll())));
    }

    void car() throws Exception {
        Field properties = car.getClass().getDeclaredField("properties");
        properties.setAccessible(true);
        out("car: " + properties.get(car));
    }

    /** The activity, then the other windows bottom to top: a dialog centred, an overlay at its x/y. */
    void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = new ArrayList<>(windows().keySet());
        Collections.reverse(windows);
        for (View w : windows) {
            boolean overlay = w.getLayoutParams() instanceof WindowManager.LayoutParams p && p.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            canvas.save();
            canvas.translate(overlay ? ((WindowManager.LayoutParams) w.getLayoutParams()).x : (root.getWidth() - w.getWidth()) / 2f,
                    overlay ? ((WindowManager.LayoutParams) w.getLayoutParams()).y : (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out("screenshot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    // ---- what is on the screen ----

    /** The windows a person sees, top first: overlay windows, dialogs, then the activity. */
    Map<View, String> windows() {
        Map<View, String> windows = new LinkedHashMap<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams p && p.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && p.type != WindowManager.LayoutParams.TYPE_TOAST) {
                windows.put(v, "overlay " + v.getClass().getSimpleName() + " at " + p.x + "," + p.y + " size " + v.getWidth() + "x" + v.getHeight());
            }
        }
        dialogs().forEach(d -> windows.put(d.getWindow().getDecorView(), "dialog"));
        if (top() != null) {
            windows.put(top().getWindow().getDecorView(), "activity " + top().getClass().getSimpleName());
        }
        return windows;
    }

    /** The visible views of every window, top window first. */
    List<View> views() {
        List<View> all = new ArrayList<>();
        windows().keySet().forEach(w -> collect(w, all));
        return all;
    }

    void collect(View v, List<View> all) {
        if (v.getVisibility() == View.VISIBLE) {
            all.add(v);
            for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), all);
            }
        }
    }

    /** The view of that id, class or image name, else of that text or hint, else whose text or hint contains it; name#n: the n-th such view. */
    <T extends View> T find(String name, Class<T> type) {
        int skip = name.matches(".+#\\d+") ? Integer.parseInt(name.substring(name.lastIndexOf('#') + 1)) - 1 : 0;
        name = name.replaceFirst("#\\d+$", "");
        for (int pass = 0; pass < 3; pass++) {
            for (View v : views()) {
                String text = v instanceof TextView t ? t.getText() + (t.getText().length() == 0 && t.getHint() != null ? t.getHint().toString() : "") : "";
                if (type.isInstance(v) && (pass == 0 ? name.equals(idName(v)) || name.equals(v.getClass().getSimpleName()) || v instanceof ImageView i && i.getDrawable() != null && image(i.getDrawable()).startsWith(name + "(")
                        : pass == 1 ? name.equals(text) : !text.isEmpty() && text.contains(name)) && skip-- <= 0) {
                    return type.cast(v);
                }
            }
        }
        throw new IllegalArgumentException("no view \"" + name + "\" on the screen");
    }

    String idName(View v) {
        try {
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    void show() throws Exception {
        follow();
        windows().forEach((window, title) -> {
            out("== " + title);
            print(window, "  ");
        });
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            out("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        if (!played.isEmpty()) {
            out("speaker: PCM bytes played " + played);
            played.clear();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            Notification n = shadowOf(c.get()).getLastForegroundNotification();
            out("service running: " + c.get().getClass().getSimpleName() + (n == null ? "" : " (foreground: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT) + ")"));
            for (Field f : c.get().getClass().getFields()) {
                if (f.get(c.get()) instanceof Player p) {
                    out("  player: " + player(p));
                }
            }
        }
        System.out.flush();
    }

    /** The player's state read on its own thread: state, playing, volume, the track types it selected (one it cannot decode is dropped), an error. */
    static String player(Player p) throws Exception {
        FutureTask<String> read = new FutureTask<>(() -> new String[]{"", "IDLE", "BUFFERING", "READY", "ENDED"}[p.getPlaybackState()] + (p.isPlaying() ? " playing" : "")
                + " volume " + p.getVolume() + (p.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO) ? " audio" : "") + (p.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_VIDEO) ? " video" : "")
                + (p.getPlayerError() == null ? "" : " error " + p.getPlayerError().getErrorCodeName()));
        if (p.getApplicationLooper() == Looper.myLooper()) {
            read.run();
        } else {
            new Handler(p.getApplicationLooper()).post(read);
        }
        return read.get(5, TimeUnit.SECONDS);
    }

    /** A visible view with an app id, text, an image, a click or touch listener, one a line; then its children. */
    void print(View v, String indent) {
        String id = idName(v), text = v instanceof TextView t ? t.getText().toString().replace("\n", "\\n") : "";
        boolean shown = id != null && v.getId() >>> 24 == 0x7f || !text.isEmpty() || v.isClickable() || v instanceof ImageView || shadowOf(v).getOnTouchListener() != null;
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (shown) {
            out(indent + (id == null ? "" : id + " ") + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (v instanceof TextView t && text.isEmpty() && t.getHint() != null ? " hint=\"" + t.getHint() + "\"" : "")
                    + (v instanceof ImageView i && i.getDrawable() != null ? " image=" + image(i.getDrawable()) : "")
                    + (v instanceof Checkable c ? c.isChecked() ? " [checked]" : " [unchecked]" : "") + (v.isEnabled() ? "" : " [disabled]"));
        }
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            print(g.getChildAt(i), shown ? indent + "  " : indent);
        }
    }

    /** The drawable resource an image came from (name and number), else a bitmap's size. */
    String image(Drawable d) {
        Bitmap bitmap = d instanceof BitmapDrawable b ? b.getBitmap() : null;
        int id = d instanceof BitmapDrawable && bitmap == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id > 0 ? app.getResources().getResourceEntryName(id) + "(" + id + ")" : bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() : d instanceof BitmapDrawable ? "none" : d.getClass().getSimpleName();
    }

    static void out(String line) {
        System.out.println(line);
    }

    /** The phone book: one SQLite table that the contacts and phone-number queries read. */
    public static class Contacts extends ContentProvider {
        static SQLiteDatabase db;

        public static void add(String name, String number) {
            if (db == null) {
                Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE contacts (display_name TEXT, data1 TEXT, has_phone_number INTEGER)");
            }
            db.execSQL("INSERT INTO contacts VALUES (?, ?, 1)", new Object[] {name, number});
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The uri is ignored, so every query on this authority reads the one contacts table,
         * whatever path it names. The platform's contacts provider instead serves different tables
         * and views for each URI.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("contacts", columns, where, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes through the resolver change nothing here: insert gives null and delete and update
         * give 0. On a device the contacts provider would store or remove rows, so contacts can
         * only be added through add().
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
