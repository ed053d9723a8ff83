package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.Net;

/**
 * STAND-IN for the device (the car's Android head unit): runs the app under Robolectric from its
 * launcher activity, with the network stand-in (stubs.net.Net) and the car's AC stand-in, and reads
 * commands, one a line, from standard input or the file named by the first argument. After each
 * command it prints what a person would see: the screen, dialogs, overlay windows, toasts, and the
 * activities and services started. Not a test (surefire's name patterns skip it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    static final String PKG = "com.example.aiassistant";

    final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    Application app;
    Object car;
    int toasts, startId;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("stubs.device.input", args[0]);
        }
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
        String input = System.getProperty("stubs.device.input");
        InputStream in = input == null ? System.in : new FileInputStream(input);
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, PKG + ".ActivationActivity"));
        show();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            out("> " + line);
            try {
                run(line.trim().split("\\s+", 2)[0], line.trim().contains(" ") ? line.trim().split("\\s+", 2)[1] : "");
                ShadowLooper.idleMainLooper();
            } catch (Throwable e) {
                out("error: " + e);
                for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
                    out("  caused by: " + c);
                }
            }
            show();
        }
    }

    void run(String command, String rest) throws Exception {
        String[] a = rest.split("\\s+");
        switch (command) {
            case "tap" -> tap(find(rest));
            case "type" -> ((TextView) find(a[0])).setText(rest.substring(a[0].length()).trim());
            case "drag" -> drag(find(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "press" -> {
                View v = find(a[0]);
                touch(v, MotionEvent.ACTION_DOWN, 0, 0);
                pass(Long.parseLong(a[1]));
                touch(v, MotionEvent.ACTION_UP, 0, 0);
            }
            case "back" -> back();
            case "wait" -> pass(Long.parseLong(a[0]));
            case "start" -> launch(intent(new Intent().setClassName(PKG, PKG + "." + a[0]), a));
            case "service" -> startService(intent(new Intent().setClassName(PKG, PKG + "." + a[0]).setAction(a[1]), a));
            case "broadcast" -> app.sendBroadcast(new Intent(a[0]));
            case "grant" -> grant(a[0].contains(".") ? a[0] : "android.permission." + a[0]);
            case "overlay" -> ShadowSettings.setCanDrawOverlays(a[0].equals("on"));
            case "installed" -> install(a[0], rest.substring(a[0].length()).trim());
            case "location" -> location(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            case "mic" -> mic(Files.readAllBytes(Path.of(a[0])));
            case "say" -> Net.say(rest);
            case "phone" -> out("phone: " + Net.phone(a[0], a[1]));
            case "screenshot" -> screenshot(a[0]);
            case "prefs" -> prefs();
            case "car" -> car();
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
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    Intent intent(Intent intent, String[] args) {
        for (int i = intent.getAction() == null ? 1 : 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("data")) {
                intent.setData(Uri.parse(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    /** Opens the app's own activities and services the app started; prints everything started or stopped. */
    void follow() throws Exception {
        for (int round = 0; round < 10; round++) {
            boolean moved = false;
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
                stop(i.getComponent() == null ? "" : i.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    out("service stopped itself: " + name);
                    stop(name);
                    moved = true;
                }
            }
            while (top() != null && top().isFinishing()) {
                out("finished: " + top().getClass().getSimpleName());
                activities.pop().pause().stop().destroy();
                if (top() != null) {
                    activities.peek().start().resume();
                }
                moved = true;
            }
            ShadowLooper.idleMainLooper();
            if (!moved) {
                return;
            }
        }
    }

    void stop(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) {
            c.destroy();
        }
    }

    boolean own(Intent i) {
        if (i.getComponent() == null || !i.getComponent().getPackageName().equals(PKG)) {
            return false;
        }
        try {
            Class.forName(i.getComponent().getClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    String describe(Intent i) {
        StringBuilder s = new StringBuilder();
        if (i.getAction() != null) {
            s.append("action=").append(i.getAction()).append(' ');
        }
        if (i.getData() != null) {
            s.append("data=").append(i.getData()).append(' ');
        }
        if (i.getType() != null) {
            s.append("type=").append(i.getType()).append(' ');
        }
        if (i.getComponent() != null) {
            s.append("component=").append(i.getComponent().flattenToShortString()).append(' ');
        }
        if (i.getPackage() != null) {
            s.append("package=").append(i.getPackage()).append(' ');
        }
        Bundle extras = i.getExtras();
        if (extras != null) {
            Map<String, Object> map = new TreeMap<>();
            extras.keySet().forEach(k -> map.put(k, extras.get(k)));
            s.append("extras=").append(map);
        }
        return s.toString().trim();
    }

    void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return;
            }
        }
        if (top() != null) {
            top().onBackPressed();
        }
    }

    // ---- touch ----

    /** Lets the main looper and background threads run for ms, the clock moving with real time. */
    void pass(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            follow();
        }
    }

    void touch(View v, int action, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f + dx, at[1] + v.getHeight() / 2f + dy, 0);
        e.setLocation(v.getWidth() / 2f + dx, v.getHeight() / 2f + dy);
        v.dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap: through the touch listener when there is one, else a click of the clickable view or list row. */
    void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView<?> list) {
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
            if (shadowOf(p).getOnTouchListener() != null) {
                touch(p, MotionEvent.ACTION_DOWN, 0, 0);
                touch(p, MotionEvent.ACTION_UP, 0, 0);
                return;
            }
            if (p.isClickable() || p.isLongClickable()) {
                p.performClick();
                return;
            }
        }
        throw new IllegalStateException("nothing to tap there");
    }

    void drag(View v, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(v, MotionEvent.ACTION_MOVE, dx * i / 10, dy * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, dx, dy);
    }

    // ---- what the device holds ----

    void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
        if (permission.endsWith("REQUEST_INSTALL_PACKAGES")) {
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        }
    }

    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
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

    /** The microphone hears the WAV's first channel (resampled to the recorder's rate) in real time, then silence. */
    void mic(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1, rate = 16000, at = 12;
        while (at + 8 <= wav.length) {
            String id = new String(wav, at, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(at + 4);
            if (id.equals("fmt ")) {
                channels = b.getShort(at + 10);
                rate = b.getInt(at + 12);
            } else if (id.equals("data")) {
                break;
            }
            at += 8 + size + (size & 1);
        }
        int start = at + 8, frames = (wav.length - start) / 2 / channels, wavRate = rate, step = channels;
        ShadowAudioRecord.setSourceProvider(record -> {
            int n = (int) ((long) frames * record.getSampleRate() / wavRate);
            short[] pcm = new short[n];
            for (int i = 0; i < n; i++) {
                pcm[i] = b.getShort(start + 2 * step * (int) ((long) i * wavRate / record.getSampleRate()));
            }
            return new Mic(pcm, record);
        });
    }

    static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        final short[] pcm;
        final AudioRecord record;
        int at;

        Mic(short[] pcm, AudioRecord record) {
            this.pcm = pcm;
            this.record = record;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, at++) {
                data[offset + i] = at < pcm.length ? pcm[at] : 0;
            }
            try {
                Thread.sleep(size * 1000L / record.getSampleRate());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            short[] s = new short[size / 2];
            readInShortArray(s, 0, s.length, blocking);
            ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(s);
            return s.length * 2;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            byte[] data = new byte[size];
            int n = readInByteArray(data, 0, size, blocking);
            buffer.duplicate().put(data, 0, n);
            return n;
        }
    }

    void prefs() {
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[]{"assistant"} : files) {
            String name = file.replaceAll("\\.xml$", "");
            out("prefs " + name + ": " + new TreeMap<>(app.getSharedPreferences(name, 0).getAll()));
        }
    }

    void car() throws Exception {
        if (car == null) {
            out("car: no AC stand-in");
            return;
        }
        Field field = car.getClass().getDeclaredField("properties");
        field.setAccessible(true);
        out("car: " + field.get(car));
    }

    void screenshot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : windows().keySet()) {
            if (window != root) {
                int[] at = place(window, root);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File out = new File(file);
        if (out.getAbsoluteFile().getParentFile() != null) {
            out.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out("screenshot: " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Where a window sits on the screen: an overlay at its x/y, a dialog centred. */
    int[] place(View window, View screen) {
        ViewGroup.LayoutParams p = window.getLayoutParams();
        if (p instanceof WindowManager.LayoutParams w && w.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
            return new int[]{w.x, w.y};
        }
        return new int[]{(screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2};
    }

    // ---- what is on the screen ----

    /** The windows a person sees, top first: dialogs, overlay windows, then the activity. */
    Map<View, String> windows() {
        Map<View, String> windows = new LinkedHashMap<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                windows.put(d.getWindow().getDecorView(), "dialog");
            }
        }
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams p && p.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && p.type != WindowManager.LayoutParams.TYPE_TOAST) {
                windows.put(v, "overlay " + v.getClass().getSimpleName() + " at " + p.x + "," + p.y);
            }
        }
        if (top() != null) {
            windows.put(top().getWindow().getDecorView(), "activity " + top().getClass().getSimpleName());
        }
        return windows;
    }

    View find(String name) {
        List<View> all = new ArrayList<>();
        windows().keySet().forEach(w -> collect(w, all));
        for (int pass = 0; pass < 3; pass++) {
            for (View v : all) {
                String text = v instanceof TextView t ? t.getText().toString() : "";
                if (pass == 0 && name.equals(idName(v)) || pass == 1 && name.equals(text) || pass == 2 && !text.isEmpty() && text.contains(name)) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view \"" + name + "\" on the screen");
    }

    void collect(View v, List<View> all) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        all.add(v);
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), all);
            }
        }
    }

    String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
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
        for (ServiceController<? extends Service> c : services.values()) {
            android.app.Notification n = shadowOf(c.get()).getLastForegroundNotification();
            out("service running: " + c.get().getClass().getSimpleName() + (n == null ? "" : " (foreground: " + n.extras.getCharSequence("android.title") + " / " + n.extras.getCharSequence("android.text") + ")"));
        }
        System.out.flush();
    }

    void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView t ? t.getText().toString() : "";
        boolean shown = id != null || !text.isEmpty() || v.isClickable() || v instanceof ImageView;
        if (shown) {
            StringBuilder s = new StringBuilder(indent).append(id == null ? "" : id + " ").append(v.getClass().getSimpleName());
            if (!text.isEmpty()) {
                s.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (v instanceof TextView t && text.isEmpty() && t.getHint() != null) {
                s.append(" hint=\"").append(t.getHint()).append('"');
            }
            if (v instanceof ImageView i && i.getDrawable() != null && shadowOf(i.getDrawable()).getCreatedFromResId() > 0) {
                s.append(" image=").append(shadowOf(i.getDrawable()).getCreatedFromResId());
            }
            if (v instanceof Checkable c) {
                s.append(c.isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!v.isEnabled()) {
                s.append(" [disabled]");
            }
            out(s.toString());
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), shown ? indent + "  " : indent);
            }
        }
    }

    static void out(String line) {
        System.out.println(line);
    }
}
