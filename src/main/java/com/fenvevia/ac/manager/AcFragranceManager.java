/*
 * Wraps the fragrance part of the AC service in plain Java calls and turns its pushed property
 * changes into main-thread callbacks. Each getter calls the binder proxy. When the remote call
 * throws RemoteException, the getter prints the trace and returns a fixed fallback instead of
 * passing the exception on. updateBinder installs a new proxy and registers mPropertyListener with
 * it. The listener posts each change list to FragranceHandler, which walks mCallbacks on the main
 * looper and hands the list to every registered Callback.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.IAcFragrance;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

public class AcFragranceManager extends BydAcBaseManager {

    private static final int MSG_PROPERTY_CHANGE = 0x00;
    /**
     * Package-private so FragranceHandler can iterate it; because it is a set, adding the same
     * Callback twice keeps one entry.
     */
    ArraySet<Callback> mCallbacks = new ArraySet<>();
    public static final String TAG = "AcFragranceManager";
    private IAcFragrance acFragrance;
    private Handler mHandler;
    /**
     * Binder-side listener that only forwards the list to mHandler, so Callback.onChange runs on
     * the main looper rather than on the calling thread.
     */
    private IPropertyListener.Stub mPropertyListener = new IPropertyListener.Stub() {
        @Override
        public void onPropertyChange(List<PropertyValue> values) {
            LogUtils.i(TAG, "onPropertyChange. " + Thread.currentThread());
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROPERTY_CHANGE, values));
        }
    };

    public AcFragranceManager(IBinder acService) {
        // The handler must exist before updateBinder registers the listener, because a change
        // pushed right after registration is posted through mHandler.
        mHandler = new FragranceHandler(this, Looper.getMainLooper());
        updateBinder(acService);
    }

    @Override
    public void updateBinder(IBinder acService) {
        acFragrance = IAcFragrance.Stub.asInterface(acService);
        try {
            acFragrance.registerListener(mPropertyListener);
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

    /**
     * Returns 0 if the remote call throws.
     */
    public int fragranceOnlineState() {
        try {
            return acFragrance.getFragranceOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Falls back to 1 when the remote call throws, so a caller cannot tell that fallback from a
     * real 1.
     */
    public int getFragranceItemSelection() {
        try {
            return acFragrance.getFragranceData(3, -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Falls back to 4 when the remote call throws.
     */
    public int getFragranceSwitchSelection() {
        try {
            return acFragrance.getFragranceData(2, -1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 4;
    }

    public void setFragranceData(PropertyValue data) {
        try {
            acFragrance.setFragranceData(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int[] getFragranceInstallation() {
        // Stays empty on failure: if any of the three reads throws, results already read are
        // discarded and a length-0 array is returned instead of the usual length 3.
        int[] installationStatus = new int[0];
        try {
            int fragranceInstall_1 = acFragrance.getFragranceData(1, 1);
            int fragranceInstall_2 = acFragrance.getFragranceData(1, 2);
            int fragranceInstall_3 = acFragrance.getFragranceData(1, 3);
            installationStatus = new int[]{fragranceInstall_1, fragranceInstall_2, fragranceInstall_3};
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return installationStatus;
    }

    public int[] getFragranceName() {
        int[] fragranceNames = new int[0];
        try {
            int fragranceName_1 = acFragrance.getFragranceData(4, 1);
            int fragranceName_2 = acFragrance.getFragranceData(4, 2);
            int fragranceName_3 = acFragrance.getFragranceData(4, 3);
            fragranceNames = new int[]{fragranceName_1, fragranceName_2, fragranceName_3};
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return fragranceNames;
    }

    /**
     * Returns null when the remote call throws, so callers must check for null before reading the
     * array.
     */
    public int[] getFragranceSurplus() {
        try {
            LogUtils.i(TAG, "getFragranceSurplus");
            return acFragrance.getFragranceSurplus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getFragranceAutoStudyStatus() {
        try {
            LogUtils.i(TAG, "getFragranceSurplus");
            return acFragrance.getFragranceAutoStudyStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // 0 is also the fallback when the remote call throws.
        return 0;
    }

}
