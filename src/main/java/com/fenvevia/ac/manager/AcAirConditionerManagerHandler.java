/*
 * Runs property-change messages on the looper passed in, which AcAirConditionerManager sets to the
 * main looper. For each message, whatever its code, it hands msg.obj, the listener's list, to
 * every callback currently in the outer manager's set.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

class AcAirConditionerManagerHandler extends Handler {
    final AcAirConditionerManager outer;

    public AcAirConditionerManagerHandler(AcAirConditionerManager outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        for (com.fenvevia.ac.Callback cb : outer.mCallbacks) {
            LogUtils.i(AcAirConditionerManager.TAG, "send onChange to callback. " + Thread.currentThread());
            cb.onChange((List) msg.obj);
        }
    }
}
