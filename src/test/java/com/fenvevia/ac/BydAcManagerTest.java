/*
 * Robolectric tests of BydAcManager and the managers it hands out, against a CarAcService
 * registered in the app whose values tests set and read under keys such as ac:102@256.
 * BydAcManager reaches the service once the main looper is idled, and getServiceManager then
 * returns one cached manager per known name. Writes and reads go through the service binder, and
 * change callbacks are posted to the main looper. After disConnect and connect, or after the
 * service dies and is reconnected, the same cached managers work against the new service. With a
 * binder that throws on every call, the getters tested return fallback values.
 */
package com.fenvevia.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenvevia.ac.manager.AcAirCleanManager;
import com.fenvevia.ac.manager.AcAirConditionerManager;
import com.fenvevia.ac.manager.AcFragranceManager;
import com.fenvevia.ac.manager.AcSeatVentilationHeatingManager;
import com.fenvevia.ac.manager.AcSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.car.CarAcService;

@RunWith(RobolectricTestRunner.class)
public class BydAcManagerTest {
    private Application app;
    private CarAcService car;
    private BydAcManager manager;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        car = CarAcService.register(app);
        // With a null binder the manager connects to the registered service, and idling delivers
        // that connection before any manager is used.
        manager = new BydAcManager(app, (IBinder) null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AcAirConditionerManager ac() {
        return (AcAirConditionerManager) manager.getServiceManager(BydAcManager.AC_AIRCONDITIONER_SERVICE);
    }

    @Test
    public void acManagerSetsAndReadsTemperatureWindAndPower() {
        AcAirConditionerManager ac = ac();
        // Each write lands in the service under ac:<first>@<second>, as the rebinding test reads
        // it back, and the get returns the same value.
        ac.setBydAutoAcValue(new PropertyValue(102, 256, 24));
        ac.setBydAutoAcValue(new PropertyValue(103, 256, 5));
        ac.setBydAutoAcValue(new PropertyValue(101, 256, 1));
        assertEquals(24, ac.getBydAutoAcValue(102, 256).getValue());
        assertEquals(5, ac.getBydAutoAcValue(103, 256).getValue());
        assertEquals(1, ac.getBydAutoAcValue(101, 256).getValue());
        // Values are kept per pair, so the same first number with another second finds nothing and
        // returns null.
        assertNull(ac.getBydAutoAcValue(102, 272));
        // Type and online state come from whatever the service holds, set here directly.
        car.set("ac:acType", 2);
        car.set("ac:online", true);
        assertEquals(2, ac.getAcType());
        assertTrue(ac.isAcOnline());
        // One entry comes back for each requested area.
        assertEquals(2, ac.getWinDirections(new ArrayList<>(List.of(256, 272))).size());
    }

    @Test
    public void otherManagersSetAndRead() {
        AcAirCleanManager clean = (AcAirCleanManager) manager.getServiceManager(BydAcManager.AC_AIR_CLEAN_SERVICE);
        clean.setAirCleanData(new PropertyValue(306, 0, 1));
        assertEquals(1, clean.getQuickCleanAirState());

        AcFragranceManager fragrance = (AcFragranceManager) manager.getServiceManager(BydAcManager.AC_FRAGRANCE_SERVICE);
        fragrance.setFragranceData(new PropertyValue(3, -1, 2));
        car.set("fragrance:1@2", 1);
        assertEquals(2, fragrance.getFragranceItemSelection());
        // With only this key set, the installation array of three slots has slot 1 marked.
        assertArrayEquals(new int[]{0, 1, 0}, fragrance.getFragranceInstallation());

        AcSeatVentilationHeatingManager seat = (AcSeatVentilationHeatingManager) manager.getServiceManager(BydAcManager.AC_SEAT_VENTILATION_HEATING_SERVICE);
        // Seat 2 gets vent level 1 and heat level 3, and the six-slot status array holds them in
        // its first two slots.
        seat.setVentHeatLevel(2, 1, 3);
        assertEquals(1, seat.getVentLevel(2));
        assertEquals(3, seat.getHeatLevel(2));
        assertArrayEquals(new int[]{1, 3, 0, 0, 0, 0}, seat.getAllVentilationHeatStatus());

        AcSettingManager setting = (AcSettingManager) manager.getServiceManager(BydAcManager.AC_SETTING_SERVICE);
        setting.setAcSettingData(new PropertyValue(401, 0, 2));
        assertEquals(2, setting.getAcSettingData(401));
        // The full map holds exactly the one setting written.
        assertEquals(Map.of(401, 2), setting.getAllAcSettingsStatus());
    }

    @Test
    public void callbackReceivesChangeOnMainLooper() {
        List<PropertyValue> received = new ArrayList<>();
        ac().registerCallback(values -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            received.addAll(values);
        });
        ac().setBydAutoAcValue(new PropertyValue(102, 256, 20));
        // Delivery is posted to the main looper rather than made during the set, so nothing
        // arrives until the looper is idled, and the callback checks it runs on the main thread.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(20, received.get(0).getValue());
    }

    @Test
    public void managersAreCachedPerNameAndUnknownNamesGiveNull() {
        // The same instance comes back on each call.
        assertSame(ac(), ac());
        assertNull(manager.getServiceManager("NO_SUCH_SERVICE"));
        // Built with a ServiceConnection and never connected, the manager has no service, so even
        // a known name gives null.
        assertNull(new BydAcManager(app, (ServiceConnection) null).getServiceManager(BydAcManager.AC_SETTING_SERVICE));
    }

    @Test
    public void rebindingPointsCachedManagersAtTheNewService() {
        AcAirConditionerManager ac = ac();
        // A lookup that found nothing is made before rebinding and must not stop the known
        // managers from being repointed.
        manager.getServiceManager("NO_SUCH_SERVICE");
        manager.disConnect();
        CarAcService second = CarAcService.register(app);
        second.set("ac:102@256", 19);
        // After connect and idling, the cached manager reads the new service's 19, and its writes
        // land there and not in the first service.
        manager.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ac, ac());
        assertEquals(19, ac.getBydAutoAcValue(102, 256).getValue());
        ac.setBydAutoAcValue(new PropertyValue(103, 256, 4));
        assertEquals(4, second.get("ac:103@256"));
        assertNull(car.get("ac:103@256"));

        // With a client: it hears the first connection; after the service died, the system's
        // reconnection goes to the cached managers instead.
        int[] told = new int[1];
        BydAcManager client = new BydAcManager(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                told[0]++;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        AcAirConditionerManager clientAc = (AcAirConditionerManager) client.getServiceManager(BydAcManager.AC_AIRCONDITIONER_SERVICE);
        // Simulates the service dying through a new AcClient. The restart registered next is
        // delivered to the last bound connection, as the system would reconnect.
        client.new AcClient().binderDied();
        CarAcService restarted = CarAcService.register(app);
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceConnected(CarAcService.COMPONENT, restarted);
        // The client heard only its first connection. The reconnection went to the managers, whose
        // writes reach the restarted service.
        assertEquals(1, told[0]);
        clientAc.setBydAutoAcValue(new PropertyValue(103, 256, 2));
        assertEquals(2, restarted.get("ac:103@256"));
    }

    @Test
    public void managersFallBackWhenTheServiceThrows() {
        IBinder broken = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every transaction fails, so each manager call goes down its remote-error path.
                throw new RemoteException("car service gone");
            }
        };
        AcAirConditionerManager ac = new AcAirConditionerManager(broken);
        // Fallbacks checked: type 3, the default temperature string, -1, null for values and
        // settings, an empty installation array, seat style 3 and the feature off.
        assertEquals(3, ac.getAcType());
        assertEquals(AcAirConditionerManager.DEFAULT_TEMP_VALUE, ac.getTempStringValue(22));
        assertEquals(-1, ac.getTempIntValue("22"));
        assertNull(ac.getBydAutoAcValue(102, 256));
        assertNull(new AcSettingManager(broken).getAllAcSettingsStatus());
        assertEquals(0, new AcFragranceManager(broken).getFragranceInstallation().length);
        BydAcManager direct = new BydAcManager(app, broken);
        assertEquals(3, direct.getSeatDistributionStyle());
        assertFalse(direct.isFeatureEnable(BydAcFeatures.AC_FRAGRANCE_FEATURE));
        // Never bound, so nothing is unbound: the platform throws for a connection it does not hold.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The test passes only if no exception escapes disConnect, for a manager on a direct
        // binder and for a never-connected one alike.
        direct.disConnect();
        new BydAcManager(app, (ServiceConnection) null).disConnect();
    }
}
