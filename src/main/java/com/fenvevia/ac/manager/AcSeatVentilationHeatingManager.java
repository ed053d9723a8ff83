/*
 * Wraps the seat ventilation and heating part of the AC service and relays its property changes to
 * Callbacks on the main thread. Reads go straight to the binder proxy. When a RemoteException is
 * thrown they fall back to LEVEL_OFF, false or an empty array. The constructor only builds the
 * handler and the proxy; updateBinder registers mPropertyListener with the service, and so does
 * each registerCallback call. The listener posts change lists to SeatVentilationHandler, which
 * passes them to every entry in mCallbacks.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.IAcSeatVentilationHeating;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

public class AcSeatVentilationHeatingManager extends BydAcBaseManager {

    /**
     * Package-private so SeatVentilationHandler can read it; duplicate callbacks collapse to one
     * entry.
     */
    ArraySet<Callback> mCallbacks = new ArraySet<>();
    private IAcSeatVentilationHeating mSeatVentilationHeatingService;
    private static final int MSG_PROPERTY_CHANGE = 0x00;
    private Handler mHandler;
    /**
     * Fallback level that getHeatLevel and getVentLevel return when the remote call throws.
     */
    private int LEVEL_OFF = 0;
    public static final String TAG = "AcSeatVentilationHeatingManager";

    public AcSeatVentilationHeatingManager(IBinder acService) {
        mHandler = new SeatVentilationHandler(this, Looper.getMainLooper());
        mSeatVentilationHeatingService = IAcSeatVentilationHeating.Stub.asInterface(acService);
    }

    //获取所有座椅的通风和加热状态
    public int[] getAllVentilationHeatStatus() {
        // A successful call fills six entries. If any of the six reads throws, the values already
        // read are dropped and this length-0 array is returned; for example, a failure in
        // getHeatStatus(3) also discards the two values read for seat 2.
        int[] ventilationHeatStatus = new int[0];
        try {
            //获取主驾的通风座椅状态
            int vent_FD = mSeatVentilationHeatingService.getVentilationStatus(2);
            //获取主驾的加热状态
            int heat_FD = mSeatVentilationHeatingService.getHeatStatus(2);
            //获取副驾的通风座椅状态
            int vent_AD = mSeatVentilationHeatingService.getVentilationStatus(3);
            //获取副驾的加热状态
            int heat_AD = mSeatVentilationHeatingService.getHeatStatus(3);
            //获取中后的通风座椅状态
            int vent_MDR = mSeatVentilationHeatingService.getVentilationStatus(4);
            //获取中后的加热状态
            int heat_MDR = mSeatVentilationHeatingService.getHeatStatus(4);
            //数组中的index 含义是 0:主驾通风 1:主驾加热 2：副驾通风 3：副驾加热 4:中后通风 5:中后加热
            ventilationHeatStatus = new int[]{vent_FD, heat_FD, vent_AD, heat_AD, vent_MDR, heat_MDR};
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ventilationHeatStatus;

    }

    //获取加热等级
    public int getHeatLevel(int driveType) {
        try {
            return mSeatVentilationHeatingService.getHeatLevel(driveType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return LEVEL_OFF;
    }

    //获取通风等级
    public int getVentLevel(int driveType) {
        try {
            return mSeatVentilationHeatingService.getVentLevel(driveType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return LEVEL_OFF;
    }

    //通风和加热等级
    public boolean isPowerLevelOn() {
        try {
            return mSeatVentilationHeatingService.isPowerLevelOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setVentHeatLevel(int driveType, int ventLevel, int heatLevel) {
        try {
            // Only driveType is logged; both levels are passed to the service unchanged.
            LogUtils.i(TAG,"setVentHeatLevel:" + driveType);
            mSeatVentilationHeatingService.setVentHeatLevel(driveType, ventLevel, heatLevel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Although it appears after the constructor, this field is initialised before the constructor
     * body runs, so updateBinder and registerCallback always have a listener to register.
     */
    private IPropertyListener.Stub mPropertyListener = new IPropertyListener.Stub() {
        @Override
        public void onPropertyChange(List<PropertyValue> values) {
            LogUtils.i(TAG,"onPropertyChange. " + Thread.currentThread());
            // Moves the change list from the calling thread onto the main looper, where
            // SeatVentilationHandler delivers it.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROPERTY_CHANGE, values));
        }

    };

    @Override
    public void updateBinder(IBinder acService) {
        mSeatVentilationHeatingService = IAcSeatVentilationHeating.Stub.asInterface(acService);
        try {
            mSeatVentilationHeatingService.registerListener(mPropertyListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerCallback(Callback callback) {
        try {
            // Registration is repeated here, before the callback is stored, so changes reach
            // callbacks even when updateBinder has not been called after construction.
            mSeatVentilationHeatingService.registerListener(mPropertyListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mCallbacks.add(callback);
    }
}
