/*
 * Runs property-change messages on the looper given at construction, which AcAirCleanManager sets
 * to the main looper. For each message, whatever its code, it passes msg.obj (the list from the
 * listener) to every callback in the outer manager's set.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

class AcAirCleanManagerHandler extends Handler {
    final AcAirCleanManager outer;

    public AcAirCleanManagerHandler(AcAirCleanManager outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        for (com.fenvevia.ac.Callback cb : outer.mCallbacks) {
            LogUtils.i(AcAirCleanManager.TAG, "send onChange to callback. " + Thread.currentThread());
            cb.onChange((List) msg.obj);
        }
    }
}
