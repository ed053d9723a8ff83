/*
 * Wraps the remote air-cleaning service behind int getters and one setter, turning each
 * RemoteException into a log line and a fixed fallback value. The constructor first builds a
 * handler on the main looper, then passes the binder to updateBinder, which stores the service
 * proxy and registers one listener stub with it. Property changes reach that stub on a binder
 * thread. It posts them as a message carrying the received list, and AcAirCleanManagerHandler then
 * passes that list to every callback in mCallbacks on the main thread.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.IAcAirClean;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyIds;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

/**
 * @Description: 空调空气净化服务 {@link IAcAirClean} 的客户端
 */
public class AcAirCleanManager extends BydAcBaseManager {

    /**
     * The constant TAG.
     */
    public static final String TAG = "AcAirCleanManager";

    /**
     * Replaced on each updateBinder call; every getter and the setter go through whichever proxy
     * was stored last.
     */
    private IAcAirClean acAirClean;

    /**
     * Package-visible so AcAirCleanManagerHandler can walk it when a change message arrives.
     * ArraySet is not synchronized, so adds and removes belong on the main thread, where that walk
     * happens. Adding the same callback twice keeps one entry.
     */
    ArraySet<Callback> mCallbacks = new ArraySet<>();

    /**
     * Registered with the service in updateBinder and called on a binder thread, so it only posts
     * the list to the main-looper handler rather than calling callbacks itself.
     */
    private IPropertyListener.Stub mPropertyListener = new IPropertyListener.Stub() {
        @Override
        public void onPropertyChange(List<PropertyValue> values) {
            LogUtils.i(TAG, "onPropertyChange. " + Thread.currentThread());

            // The message's obj is the list exactly as received; the handler casts msg.obj back to
            // a List.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROPERTY_CHANGE, values));
        }
    };

    /**
     * The handler never checks the message code; every message it receives is treated as a
     * property change.
     */
    private static final int MSG_PROPERTY_CHANGE = 0;
    private Handler mHandler;

    public AcAirCleanManager(IBinder binder) {
        // Created before updateBinder registers the listener, because a change arriving right
        // after registration calls mHandler; in the reverse order that call would find the field
        // still null.
        mHandler = new AcAirCleanManagerHandler(this, Looper.getMainLooper());
        updateBinder(binder);
    }


    /**
     * @Description 获取空调净化的AQS在线状态
     */
    public int getAQSOnlineState() {
        // Reads one property by id through the generic getAirCleanData call. Every getter here
        // except getAirCleanType and getPowerLevel follows this pattern, differing only in the id
        // and in the fallback returned after a RemoteException.
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_ONLINE_STATE_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getAQSOnlineState RemoteException");
        }
        // The fallback 0 cannot be told apart from a real reply of 0.
        return 0;
    }

    /**
     * Description 获取空调净化的类型
     */
    public int getAirCleanType() {
        try {
            // Uses a dedicated service call instead of a property id.
            return acAirClean.getAirCleanType();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getAirCleanType RemoteException");
        }
        // The fallback here is 2, not the 0 used by most getters in this class.
        return 2;
    }

    /**
     * @Description 获取负离子状态
     */
    public int getAnionStatus() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_ANION_DETECT_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getAnionStatus RemoteException");
        }
        // Falls back to 2 on RemoteException, like getAirCleanType.
        return 2;
    }

    /**
     * @Description 获取空气净化的二氧化碳的浓度
     */
    public int getCo2Concentration() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_CO2_CONCENTRATION_OUTSIDE_CHANGED_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getCo2Concentration RemoteException");
        }
        // Concentration readings fall back to -1 rather than 0, so a failed read stays distinct
        // from any non-negative reading.
        return -1;
    }

    /**
     * @Description 获取空气净化的二氧化碳的等级
     */
    public int getCo2Level() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_CO2_LEVEL_OUTSIDE_CHANGED_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getCo2Level RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取舱内净化的在线状态
     */
    public int getCockpitCleanOnlineState() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_COCKPIT_CLEAN_ONLINE_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getCockpitCleanOnlineState RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取舱内净化的状态
     */
    public int getCockpitCleanState() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_COCKPIT_CLEAN_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getCockpitCleanState RemoteException");
        }
        return 0;
    }


    /**
     * @Description 获取车内检测状态
     */
    public int getDetectionInCarStatus() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_DETECT_STATE_IN_CAR_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getDetectionInCarStatus RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取车外检测状态
     */
    public int getDetectionOutCarStatus() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_DETECT_STATE_OUT_CAR_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getDetectionOutCarStatus RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取双重空气检测状态
     */
    public int getDualDetectionStatus() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_DUAL_CHANNEL_DETECT_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getDualDetectionStatus RemoteException");
        }
        // Falls back to 2 on RemoteException.
        return 2;
    }


    /*************************************AQS Start****************************************/

    /**
     * @Description 获取AQS车内等级
     */
    public int getInCarAQSLevel() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_AIR_QUALITY_COMPREHENSIVE_LEVEL_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getInCarAQSLevel RemoteException");
        }
        return 0;
    }

    /**
     * Description 获取AQS车外等级
     */
    public int getOutCarAQSLevel() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.AQS_LEVEL_OUTSIDE_CHANGED_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getOutCarAQSLevel RemoteException");
        }
        return 0;
    }
    /*************************************AQS End****************************************/

    /*************************************PM2P5 Start****************************************/

    /**
     * @Description 获取PM2.5在线状态
     */
    public int getPM2p5OnlineState() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_ONLINE_STATE_CHANGED_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPM2p5OnlineState RemoteException");
        }
        return 0;
    }


    public int getPm25InCarLevel() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_LEVEL_IN_CAR_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPm25InCarLevel RemoteException");
        }
        return 0;
    }

    /**
     * Description
     * 获取车内PM2.5的浓度值
     */
    public int getPm25InCarValue() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_VALUE_IN_CAR_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPm25InCarValue RemoteException");
        }
        // Falls back to -1, like the other concentration values.
        return -1;
    }

    public int getPm25OutCarLevel() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_LEVEL_OUT_CAR_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPm25OutCarLevel RemoteException");
        }
        return 0;
    }

    public int getPm25OutCarValue() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_VALUE_OUT_CAR_ID);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPm25OutCarValue RemoteException");
        }
        // Falls back to -1 on RemoteException, matching getPm25InCarValue.
        return -1;
    }
    /*************************************PM2P5 End****************************************/


    public int getPowerLevel() {
        try {
            // Uses a dedicated service call rather than getAirCleanData.
            return acAirClean.getPowerLevel();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getPowerLevel RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取快速净化状态
     */
    public int getQuickCleanAirState() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_QUICK_CLEAN_AIR_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getQuickCleanAirState RemoteException");
        }
        return 0;
    }

    /**
     * @Description 获取快速净化在线状态
     */
    public int getQuickCleanOnlineState() {
        try {
            return acAirClean.getAirCleanData(PropertyIds.AirClean.PM25_QUICK_CLEAN_ONLINE_ID);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "etQuickCleanOnlineState RemoteException");
        }
        return 0;
    }


    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * @Description 设置空气净化数据
     */
    public void setAirCleanData(PropertyValue property) {
        try {
            // A RemoteException is only logged, so the caller gets no sign that the write did not
            // reach the service.
            acAirClean.setAirCleanData(property);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "setAirCleanData RemoteException");
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void updateBinder(IBinder binder) {
        // Each call replaces the proxy and registers the same listener stub with the new service;
        // nothing here unregisters it from an earlier service.
        acAirClean = IAcAirClean.Stub.asInterface(binder);
        try {
            acAirClean.registerListener(mPropertyListener);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "updateBinder RemoteException");
        }
    }
}
