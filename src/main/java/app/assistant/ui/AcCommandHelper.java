/*
 * Holds blocking helpers: a device location lookup, command handling for the car's climate and
 * window properties, a radio stop hook and an entrance animation for a view group's children. The
 * climate and window calls build a car service manager, connect it, wait on a CountDownLatch for
 * up to five seconds and then disconnect, so each call blocks its thread. Inside a connection,
 * runCommand turns a command word into reads and writes through getAcValue and setAcValue and
 * returns a reply string. getLastLocation prefers a recent cached fix and falls back to a one-shot
 * request posted on the main looper.
 */
package app.assistant.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.fenvevia.ac.BydAcManager;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.manager.AcAirConditionerManager;
import com.example.aiassistant.RadioService;

import androidx.core.content.ContextCompat;
import result.Failure;
import kotlin.jvm.functions.Function0;
import handlers.LocationProbe;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.collections.ArraysKt;

public final class AcCommandHelper {
    /**
     * Single shared instance; getLastLocation is an instance method and passes this to the probe
     * and cleanup tasks it posts.
     */
    public static final AcCommandHelper INSTANCE = new AcCommandHelper();

    /**
     * Returns null when neither location permission is granted or no LocationManager is available.
     * Otherwise it returns the newest cached fix if it is under five minutes old, else it waits
     * for a fresh fix and returns that, or the stale cached fix if none arrived. The probe runs on
     * the main looper, so a call made from the main thread blocks that thread and the wait times
     * out without a fresh fix.
     */
    public final Location getLastLocation(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        int fineLocation = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int coarseLocation = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        // 0 is PERMISSION_GRANTED, so coarse access alone is enough to go on.
        if (fineLocation != 0 && coarseLocation != 0) {
            return null;
        }
        Object systemService = context.getSystemService("location");
        LocationManager locationManager = systemService instanceof LocationManager ? (LocationManager) systemService : null;
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        // Keeps the fix with the latest getTime() across the three providers; a disabled provider,
        // or one whose call throws (for example a SecurityException), contributes nothing.
        for (String provider : ArraysKt.asList(new String[]{"gps", "network", "passive"})) {
            Object lastKnown;
            try {
                lastKnown = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
            } catch (Throwable error) {
                lastKnown = new Failure(error);
            }
            if (lastKnown instanceof Failure) {
                lastKnown = null;
            }
            Location candidate = (Location) lastKnown;
            if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
                location = candidate;
            }
        }
        // A cached fix younger than five minutes is good enough
        if (location != null && System.currentTimeMillis() - location.getTime() < 300000) {
            return location;
        }
        // The one-element array and the latch are given to the listener so that a fix delivered on
        // the main thread can be read back here after the wait.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Location[] locationArr = new Location[1];
        OneShotLocationListener oneShotLocationListener = new OneShotLocationListener(locationArr, countDownLatch);
        Looper mainLooper = Looper.getMainLooper();
        // Uses gps when it is enabled, and otherwise network even if network is disabled.
        String fixProvider = locationManager.isProviderEnabled("gps") ? "gps" : "network";
        try {
            new Handler(mainLooper).post(new LocationProbe(this, locationManager, fixProvider, oneShotLocationListener, mainLooper, 3));
        } catch (Throwable ignored) {
        }
        try {
            // An interrupt or the five-second limit falls through to the cleanup post, and the
            // cached fix is then used.
            countDownLatch.await(5L, TimeUnit.SECONDS);
        } catch (Throwable ignored) {
        }
        try {
            // Posted whether or not a fix arrived, and with the same listener.
            new Handler(mainLooper).post(new BackgroundCheckTask(this, locationManager, oneShotLocationListener, 10));
        } catch (Throwable ignored) {
        }
        Location fresh = locationArr[0];
        // A fresh fix wins; otherwise the cached fix is returned, which may be stale or null.
        return fresh != null ? fresh : location;
    }

    /**
     * Applies one climate command through a manager that is already connected and returns the
     * reply text. Power commands write without reading anything first. An unknown command returns
     * an error text that names it. Exceptions from writes are not caught here.
     */
    public static final String runCommand(AcAirConditionerManager manager, String command, String argument) throws IOException {
        Integer requested;
        // Keeps only the digits of the argument, so "24 degrees" gives 24 and "-5" gives 5. An
        // argument with no digits, or with too many to fit an int, gives null, which selects the
        // default.
        if (argument != null) {
            StringBuilder digits = new StringBuilder();
            int length = argument.length();
            for (int i = 0; i < length; i++) {
                char ch = argument.charAt(i);
                if (Character.isDigit(ch)) {
                    digits.append(ch);
                }
            }
            String digitText = digits.toString();
            Intrinsics.checkNotNullExpressionValue(digitText, "toString(...)");
            requested = StringsKt.toIntOrNull(digitText);
        } else {
            requested = null;
        }
        int defaultFanLevel = 3;
        int defaultTemperature = 22;
        int temperature;
        int fanLevel;
        StringBuilder message;
        // 101 = power, 102 = temperature (16..32), 103 = fan speed (0..7)
        switch (command) {
            case "temp_up": {
                // Temperature is read from property 272 and written to both 272 and 256. A failed
                // read uses 22, so temp_up then sets 23, and the 16..32 clamp keeps 32 at 32.
                temperature = RangesKt.coerceIn(getAcValue(manager, 102, 272, 22) + 1, 16, 32);
                setAcValue(manager, 102, 272, temperature);
                setAcValue(manager, 102, 256, temperature);
                message = new StringBuilder("رفعت حرارة المكيف إلى ");
                message.append(temperature);
                message.append("°");
                break;
            }
            case "temp_set": {
                // For example, "40" clamps to 32, and a missing number sets 22.
                temperature = RangesKt.coerceIn(requested != null ? requested.intValue() : defaultTemperature, 16, 32);
                setAcValue(manager, 102, 272, temperature);
                setAcValue(manager, 102, 256, temperature);
                message = new StringBuilder("تم ضبط حرارة المكيف على ");
                message.append(temperature);
                message.append("°");
                break;
            }
            case "fan_up": {
                // A failed read counts as level 3, so fan_up sets 4 and fan_down sets 2; the clamp
                // keeps 7 at 7 and 0 at 0.
                fanLevel = RangesKt.coerceIn(getAcValue(manager, 103, 256, 3) + 1, 0, 7);
                setAcValue(manager, 103, 256, fanLevel);
                message = new StringBuilder("زدت سرعة المروحة إلى ");
                message.append(fanLevel);
                break;
            }
            case "fan_set": {
                fanLevel = RangesKt.coerceIn(requested != null ? requested.intValue() : defaultFanLevel, 0, 7);
                setAcValue(manager, 103, 256, fanLevel);
                message = new StringBuilder("ضبطت المروحة على المستوى ");
                message.append(fanLevel);
                break;
            }
            case "fan_down": {
                fanLevel = RangesKt.coerceIn(getAcValue(manager, 103, 256, 3) - 1, 0, 7);
                setAcValue(manager, 103, 256, fanLevel);
                message = new StringBuilder("خفّضت سرعة المروحة إلى ");
                message.append(fanLevel);
                break;
            }
            case "power_off":
                setAcValue(manager, 101, 256, 0);
                return "أطفأت المكيف";
            case "power_on":
                setAcValue(manager, 101, 256, 1);
                return "شغّلت المكيف";
            case "temp_down": {
                temperature = RangesKt.coerceIn(getAcValue(manager, 102, 272, 22) - 1, 16, 32);
                setAcValue(manager, 102, 272, temperature);
                setAcValue(manager, 102, 256, temperature);
                message = new StringBuilder("خفّضت حرارة المكيف إلى ");
                message.append(temperature);
                message.append("°");
                break;
            }
            default:
                return "أمر مكيف غير معروف: ".concat(command);
        }
        return message.toString();
    }

    /**
     * Builds the manager with an AcServiceConnection that receives the manager holder, the result
     * slot, the command, the argument and the latch. It then connects and waits up to five seconds
     * before disconnecting. The returned text is whatever the callback stored, the timeout text,
     * or a connection error carrying the exception message. Blocks the calling thread for the
     * length of the wait.
     */
    public static String runAcCommand(Context context, String command, String argument) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Ref.ObjectRef result = new Ref.ObjectRef();
        // Preset so that a run which never stores a reply still returns a failure text.
        result.element = "تعذّر تنفيذ أمر المكيف";
        Ref.ObjectRef managerHolder = new Ref.ObjectRef();
        try {
            BydAcManager bydAcManager = new BydAcManager(context.getApplicationContext(), new AcServiceConnection(managerHolder, result, command, argument, countDownLatch));
            // Set before connect() so the connection callback can reach the manager through the
            // holder.
            managerHolder.element = bydAcManager;
            bydAcManager.connect();
            if (!countDownLatch.await(5, TimeUnit.SECONDS)) {
                result.element = "خدمة المكيف لم تستجب في الوقت المحدد";
            }
            // Skipped if the constructor, connect or the wait throws; the catch then replaces the
            // result with the error text.
            bydAcManager.disConnect();
        } catch (Throwable error) {
            result.element = "تعذّر الاتصال بخدمة المكيف: " + error.getMessage();
        }
        return (String) result.element;
    }

    /**
     * Sets window 25 (driver) or 26 (passenger) to level, 0 closed to 100 open, through the car's
     * service. Blocks the caller up to 5 s; true only when the service connected and the value was
     * handed to it.
     */
    public static boolean setCarWindow(Context context, int window, int level) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        boolean[] taken = new boolean[1];
        Ref.ObjectRef managerHolder = new Ref.ObjectRef();
        try {
            BydAcManager bydAcManager = new BydAcManager(context.getApplicationContext(), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        AcAirConditionerManager manager = (AcAirConditionerManager) ((BydAcManager) managerHolder.element).getServiceManager("AC_AIRCONDITIONER_SERVICE");
                        setAcValue(manager, window, 256, level);
                        taken[0] = true;
                    } catch (Throwable ignored) {
                        // no manager for the service: the window is not taken
                    } finally {
                        // Counted down in finally so the waiting caller wakes at once after both
                        // success and failure, instead of sitting out the full five seconds.
                        countDownLatch.countDown();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // a lost connection shows as the wait running out
                }
            });
            managerHolder.element = bydAcManager;
            bydAcManager.connect();
            // The await result is ignored, so taken alone reports the outcome.
            countDownLatch.await(5, TimeUnit.SECONDS);
            bydAcManager.disConnect();
        } catch (Throwable ignored) {
            // an interrupted wait or a failed bind leaves taken false
        }
        return taken[0];
    }

    /**
     * Reads one property as an int. A null value, a value that is not a Number, or any exception
     * gives fallback. A Number is truncated by intValue, so 22.7 gives 22.
     */
    public static int getAcValue(AcAirConditionerManager acAirConditionerManager, int category, int property, int fallback) {
        Object createFailure;
        Number number = null;
        try {
            PropertyValue bydAutoAcValue = acAirConditionerManager.getBydAutoAcValue(category, property);
            Object value = bydAutoAcValue != null ? bydAutoAcValue.getValue() : null;
            createFailure = value instanceof Number ? (Number) value : null;
        } catch (Throwable error) {
            createFailure = new Failure(error);
        }
        if (!(createFailure instanceof Failure)) {
            number = (Number) createFailure;
        }
        return number != null ? number.intValue() : fallback;
    }

    public static void setAcValue(AcAirConditionerManager acAirConditionerManager, int category, int property, int value) {
        // Boxes the value as an Integer. Exceptions from the manager are not caught here and reach
        // the caller.
        acAirConditionerManager.setBydAutoAcValue(new PropertyValue(category, property, Integer.valueOf(value)));
    }

    /**
     * Invokes RadioService's state listener if one is set; when none is set it does nothing.
     */
    public static final void stopRadio() {
        String currentStation = RadioService.currentUrl;
        Function0 stateListener = RadioService.stateListener;
        if (stateListener != null) {
            stateListener.invoke();
        }
    }

    /**
     * Each child starts transparent and 28 dp below its place, then fades in and slides up over
     * 460 ms after a delay of 80 + 70 × index ms. For example, the third child starts at 220 ms
     * and settles at 680 ms.
     */
    public static void animateChildren(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            childAt.setAlpha(0.0f);
            // Multiplying by density converts 28 dp to pixels, for example 84 px at density 3.
            childAt.setTranslationY(28.0f * childAt.getResources().getDisplayMetrics().density);
            childAt.animate().alpha(1.0f).translationY(0.0f).setStartDelay((index * 70) + 80).setDuration(460).setInterpolator(new DecelerateInterpolator(1.4f)).start();
        }
    }
}
