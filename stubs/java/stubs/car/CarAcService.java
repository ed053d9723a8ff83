/*
 * Every setter, however many values it carries, goes through store(). store() writes each key
 * first, then copies the listener list for that service name under the object's lock, and calls
 * each listener outside that lock with the full list of values. A listener registered twice for
 * one service is kept once. The getters read through number() and flag(), so a stored value of the
 * wrong type reads the same as a missing one. getService() hands out the five per-area binders
 * built in the constructor, looked up by their fixed names; any other name gives null.
 */
package stubs.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvevia.ac.IAcAirClean;
import com.fenvevia.ac.IAcAirConditioner;
import com.fenvevia.ac.IAcFragrance;
import com.fenvevia.ac.IAcSeatVentilationHeating;
import com.fenvevia.ac.IAcSetting;
import com.fenvevia.ac.IBydAcService;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for the car's AC service (com.fenvevia.acservice/.BydAcService), which exists only on
 * the car. It holds the car's properties in memory under keys "service:name" ("ac:102@256",
 * "clean:308", "fragrance:3@-1", "setting:401", "seat:vent@1", "car:deviceType", ...); every
 * setter stores and notifies the listeners registered with that service, every getter reads what
 * is stored (nothing stored reads as 0, false or null). register() makes Robolectric bind it
 * for that component.
 */
public class CarAcService extends IBydAcService.Stub {
    public static final ComponentName COMPONENT = new ComponentName("com.fenvevia.acservice", "com.fenvevia.acservice.BydAcService");

    private final Map<String, Object> properties = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, List<IPropertyListener>> listeners = new HashMap<>();
    private final Map<String, IBinder> services = new HashMap<>();

    public CarAcService() {
        services.put("AC_AIRCONDITIONER_SERVICE", new AirConditioner());
        services.put("AC_AIR_CLEAN_SERVICE", new AirClean());
        services.put("AC_FRAGRANCE_SERVICE", new Fragrance());
        services.put("AC_SEAT_VENTILATION_HEATING_SERVICE", new Seat());
        services.put("AC_SETTING_SERVICE", new Setting());
    }

    /** Creates the stand-in and makes bindService for its component connect to it. */
    public static CarAcService register(Application app) {
        CarAcService service = new CarAcService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(COMPONENT), COMPONENT, service);
        return service;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public void set(String key, Object value) {
        properties.put(key, value);
    }

    /** One "key = value" line per stored property. */
    public String dump() {
        StringBuilder text = new StringBuilder();
        synchronized (properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
            }
        }
        return text.toString();
    }

    private int number(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private boolean flag(String key) {
        return Boolean.TRUE.equals(properties.get(key));
    }

    private synchronized void listen(String service, IPropertyListener listener) {
        List<IPropertyListener> list = listeners.computeIfAbsent(service, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Stores each value under service:key and tells the service's listeners. */
    private void store(String service, List<String> keys, List<PropertyValue> values) throws RemoteException {
        for (int i = 0; i < keys.size(); i++) {
            properties.put(service + ":" + keys.get(i), values.get(i).getValue());
        }
        List<IPropertyListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(service, Collections.emptyList()));
        }
        for (IPropertyListener listener : targets) {
            listener.onPropertyChange(values);
        }
    }

    private void store(String service, String key, PropertyValue value) throws RemoteException {
        store(service, Collections.singletonList(key), Collections.singletonList(value));
    }

    @Override
    public IBinder getService(String name) {
        return services.get(name);
    }

    @Override
    public int getCarModeId() {
        return number("car:carModeId");
    }

    @Override
    public int getDeviceType() {
        return number("car:deviceType");
    }

    @Override
    public int getSeatDistributionStyle() {
        return number("car:seatDistributionStyle");
    }

    @Override
    public boolean isFeaturesEnable(String feature) {
        return flag("car:" + feature);
    }

    private class AirConditioner extends IAcAirConditioner.Stub {
        public String changeTemp(PropertyValue value, boolean decreased) throws RemoteException {
            int temperature = number("ac:" + value.getId() + "@" + value.getArea()) + (decreased ? -1 : 1);
            store("ac", value.getId() + "@" + value.getArea(), new PropertyValue(value.getId(), value.getArea(), temperature));
            return getTempStringValue(temperature);
        }

        public PropertyValue getBydAutoAcValue(int id, int area) {
            String key = "ac:" + id + "@" + area;
            return properties.containsKey(key) ? new PropertyValue(id, area, properties.get(key)) : null;
        }

        public void setBydAutoAcValue(PropertyValue value) throws RemoteException {
            store("ac", value.getId() + "@" + value.getArea(), value);
        }

        public int getDriveWindSignal(int signal) {
            return number("ac:windSignal@" + signal);
        }

        public int[] getDriveWindSignals(int area) {
            return new int[]{number("ac:windHorizontal@" + area), number("ac:windVertical@" + area)};
        }

        public void setDriveWindSignal(int signal, int value, int windStyle, int front) throws RemoteException {
            store("ac", "windSignal@" + signal, new PropertyValue(signal, front, value));
        }

        public void setWindAngleSignal(int area, int horizontal, int vertical) throws RemoteException {
            store("ac", List.of("windHorizontal@" + area, "windVertical@" + area),
                    List.of(new PropertyValue(area, 0, horizontal), new PropertyValue(area, 1, vertical)));
        }

        public void registerListener(IPropertyListener listener) {
            listen("ac", listener);
        }

        public String getTempStringValue(int temperature) {
            return String.valueOf(temperature);
        }

        public int getTempIntValue(String temperature) {
            return Integer.parseInt(temperature);
        }

        public int getAreaType() {
            return number("ac:areaType");
        }

        public int fetchAirConditionType() {
            return number("ac:airConditionType");
        }

        public int getTempUnitType() {
            return number("ac:tempUnitType");
        }

        public int getAnionStatus() {
            return number("ac:anionStatus");
        }

        public boolean getAnionVisible() {
            return flag("ac:anionVisible");
        }

        public boolean getRearLockVisible() {
            return flag("ac:rearLockVisible");
        }

        public boolean getMaxHotVisible() {
            return flag("ac:maxHotVisible");
        }

        public int getMinWindLevel() {
            return number("ac:minWindLevel");
        }

        public boolean hasAcCompressHeating() {
            return flag("ac:compressHeating");
        }

        public boolean isEnergyTypeEV() {
            return flag("ac:energyTypeEV");
        }

        public boolean isEnergyTypeHEV() {
            return flag("ac:energyTypeHEV");
        }

        public int getFaultNumber() {
            return number("ac:faultNumber");
        }

        public int getWadingPatternStatus() {
            return number("ac:wadingPattern");
        }

        public boolean isDoubleOpenOutletEnable() {
            return flag("ac:doubleOpenOutlet");
        }

        public boolean isAcOnline() {
            return flag("ac:online");
        }

        public boolean isRearAcOnline() {
            return flag("ac:rearOnline");
        }

        public int getStepBrakeTipState() {
            return number("ac:stepBrakeTip");
        }

        public boolean isMultiArea() {
            return flag("ac:multiArea");
        }

        public int getAcType() {
            return number("ac:acType");
        }

        public int getFrontAcTypeConfig() {
            return number("ac:frontAcTypeConfig");
        }
    }

    private class AirClean extends IAcAirClean.Stub {
        public int getAirCleanData(int id) {
            return number("clean:" + id);
        }

        public int getAirCleanType() {
            return number("clean:type");
        }

        public int getPowerLevel() {
            return number("clean:powerLevel");
        }

        public void setAirCleanData(PropertyValue value) throws RemoteException {
            store("clean", String.valueOf(value.getId()), value);
        }

        public void registerListener(IPropertyListener listener) {
            listen("clean", listener);
        }
    }

    private class Fragrance extends IAcFragrance.Stub {
        public int getFragranceOnline() {
            return number("fragrance:online");
        }

        public int getFragranceData(int id, int area) {
            return number("fragrance:" + id + "@" + area);
        }

        public void setFragranceData(PropertyValue value) throws RemoteException {
            store("fragrance", value.getId() + "@" + value.getArea(), value);
        }

        public int[] getFragranceSurplus() {
            return new int[]{number("fragrance:surplus@1"), number("fragrance:surplus@2"), number("fragrance:surplus@3")};
        }

        public int getFragranceAutoStudyStatus() {
            return number("fragrance:autoStudy");
        }

        public void registerListener(IPropertyListener listener) {
            listen("fragrance", listener);
        }
    }

    /** Ventilation and heating are stored per seat; a change reports id 1 (ventilation) and 2 (heating). */
    private class Seat extends IAcSeatVentilationHeating.Stub {
        public int getVentilationStatus(int seat) {
            return number("seat:vent@" + seat);
        }

        public int getHeatStatus(int seat) {
            return number("seat:heat@" + seat);
        }

        public int getHeatLevel(int seat) {
            return number("seat:heat@" + seat);
        }

        public int getVentLevel(int seat) {
            return number("seat:vent@" + seat);
        }

        public boolean isPowerLevelOn() {
            return flag("seat:powerLevelOn");
        }

        public void setVentHeatLevel(int seat, int ventLevel, int heatLevel) throws RemoteException {
            store("seat", List.of("vent@" + seat, "heat@" + seat),
                    List.of(new PropertyValue(1, seat, ventLevel), new PropertyValue(2, seat, heatLevel)));
        }

        public void registerListener(IPropertyListener listener) {
            listen("seat", listener);
        }
    }

    private class Setting extends IAcSetting.Stub {
        public int getAcSettingData(int id) {
            return number("setting:" + id);
        }

        public void setAcSettingData(PropertyValue value) throws RemoteException {
            store("setting", String.valueOf(value.getId()), value);
        }

        public Map getAllAcSettingsStatus() {
            Map<Integer, Integer> status = new TreeMap<>();
            synchronized (properties) {
                for (String key : properties.keySet()) {
                    if (key.startsWith("setting:")) {
                        status.put(Integer.valueOf(key.substring(8)), number(key));
                    }
                }
            }
            return status;
        }

        public void registerListener(IPropertyListener listener) {
            listen("setting", listener);
        }
    }
}
