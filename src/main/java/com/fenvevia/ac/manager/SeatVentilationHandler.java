/*
 * Runs on the looper passed in, which is the main looper when AcSeatVentilationHeatingManager
 * builds it. It hands each posted change list to every Callback in that manager's mCallbacks.
 * msg.obj is cast unchecked to List<PropertyValue>, relying on the listener posting only such
 * lists.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

class SeatVentilationHandler extends Handler {

    final AcSeatVentilationHeatingManager outer;

    public SeatVentilationHandler(AcSeatVentilationHeatingManager acSeatVentilationHeatingManager, Looper looper) {
        super(looper);
        outer = acSeatVentilationHeatingManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        for (com.fenvevia.ac.Callback callback : outer.mCallbacks) {
            LogUtils.i(AcSeatVentilationHeatingManager.TAG, "send onChange to callback. " + Thread.currentThread());
            callback.onChange((List<PropertyValue>) msg.obj);
        }
    }
}
