/*
 * Runs the Robolectric session below as a standalone program. main turns off pre-instrumented
 * jars, runs Session through JUnitCore, prints each failure's stack trace to stderr and exits with
 * status 0 only when every test passed. The session registers the car AC service with the
 * Robolectric application and builds the AC manager with a null binder. It then drains the main
 * looper, writes one value through each of the five managers, prints what each getter returns, and
 * ends with the car service's property dump.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IBinder;
import android.os.Looper;

import com.fenvevia.ac.BydAcManager;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.manager.AcAirCleanManager;
import com.fenvevia.ac.manager.AcAirConditionerManager;
import com.fenvevia.ac.manager.AcFragranceManager;
import com.fenvevia.ac.manager.AcSeatVentilationHeatingManager;
import com.fenvevia.ac.manager.AcSettingManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.car.CarAcService;

/**
 * The AC library's example: binds BydAcManager to the car's AC service (here the stand-in, under
 * Robolectric), sets a value through each of the five managers and prints what it reads back.
 */
public final class AcExample {
    public static void main(String[] args) {
        // Set before runClasses creates the Robolectric runner, which reads this property while it
        // sets up its class loading.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when any test failed or errored, so a calling script can tell the run broke
        // even though the traces only go to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            CarAcService car = CarAcService.register(app);
            // The service is registered before the manager is constructed, so it is already in
            // place during construction; no binder is passed in.
            BydAcManager manager = new BydAcManager(app, (IBinder) null);
            // Runs every task queued on the paused main looper so far, so main-thread work queued
            // during registration and construction has run before any manager is fetched.
            shadowOf(Looper.getMainLooper()).idle();

            AcAirConditionerManager ac = (AcAirConditionerManager) manager.getServiceManager(BydAcManager.AC_AIRCONDITIONER_SERVICE);
            // The getter below is asked with the same first two numbers as this set, so the print
            // shows what the AC manager holds for that pair.
            ac.setBydAutoAcValue(new PropertyValue(102, 256, 23));
            System.out.println("AC temperature (driver): " + ac.getBydAutoAcValue(102, 256).getValue());

            AcAirCleanManager clean = (AcAirCleanManager) manager.getServiceManager(BydAcManager.AC_AIR_CLEAN_SERVICE);
            clean.setAirCleanData(new PropertyValue(306, 0, 1));
            System.out.println("Air clean, quick clean state: " + clean.getQuickCleanAirState());

            AcFragranceManager fragrance = (AcFragranceManager) manager.getServiceManager(BydAcManager.AC_FRAGRANCE_SERVICE);
            fragrance.setFragranceData(new PropertyValue(3, -1, 2));
            System.out.println("Fragrance item selection: " + fragrance.getFragranceItemSelection());

            AcSeatVentilationHeatingManager seat = (AcSeatVentilationHeatingManager) manager.getServiceManager(BydAcManager.AC_SEAT_VENTILATION_HEATING_SERVICE);
            // Seat 1 here is the same index the two getters in the next line read.
            seat.setVentHeatLevel(1, 2, 1);
            System.out.println("Seat 1 ventilation / heating level: " + seat.getVentLevel(1) + " / " + seat.getHeatLevel(1));

            AcSettingManager setting = (AcSettingManager) manager.getServiceManager(BydAcManager.AC_SETTING_SERVICE);
            setting.setAcSettingData(new PropertyValue(401, 0, 2));
            System.out.println("AC setting 401 (auto mode): " + setting.getAcSettingData(401));

            System.out.print("Stand-in car properties:\n" + car.dump());
        }
    }
}
