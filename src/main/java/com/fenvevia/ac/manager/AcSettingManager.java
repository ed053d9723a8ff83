/*
 * Wraps the settings part of the AC service. Single features are read by id and written as a
 * PropertyValue, and getAllAcSettingsStatus returns the whole id-to-value map. The constructor
 * creates SettingHandler on the main looper before updateBinder registers mPropertyListener, so
 * pushed changes can be posted at once. SettingHandler then hands each change list to every
 * Callback in mCallbacks. Failed remote calls print a trace and return 0 or null.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.IAcSetting;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;
import java.util.Map;

public class AcSettingManager extends BydAcBaseManager {
    private static final int MSG_PROPERTY_CHANGE = 0x00;
    /**
     * Package-private so SettingHandler can iterate it.
     */
    ArraySet<Callback> mCallbacks = new ArraySet<>();
    public static final String TAG = "AcSettingManager";

    private IAcSetting acSetting;
    private Handler mHandler;
    /**
     * Forwards pushed changes to mHandler so Callback.onChange runs on the main looper.
     */
    private IPropertyListener.Stub mPropertyListener = new IPropertyListener.Stub() {
        @Override
        public void onPropertyChange(List<PropertyValue> values) {
            LogUtils.i(TAG, "onPropertyChange. " + Thread.currentThread());
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROPERTY_CHANGE, values));
        }
    };

    public AcSettingManager(IBinder acService) {
        mHandler = new SettingHandler(this, Looper.getMainLooper());
        updateBinder(acService);
    }

    @Override
    public void updateBinder(IBinder acService) {
        acSetting = IAcSetting.Stub.asInterface(acService);
        try {
            acSetting.registerListener(mPropertyListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public int getAcSettingData(int featureId) {
        try {
            return acSetting.getAcSettingData(featureId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Also the fallback on RemoteException, so it cannot be told apart from a real value of 0.
        return 0;
    }

    public void setAcSettingData(PropertyValue data) {
        try {
            acSetting.setAcSettingData(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Map<Integer, Integer> getAllAcSettingsStatus() {
        try {
            LogUtils.i(TAG, "getAllAcSettingsStatus");
            return acSetting.getAllAcSettingsStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Null on RemoteException, so callers must check for null before reading the map.
        return null;
    }
}
