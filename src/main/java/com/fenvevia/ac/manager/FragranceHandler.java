/*
 * Delivers the change lists that AcFragranceManager posts to its callbacks, on the looper passed
 * in, which is the main looper there. Every message is handled as a property change without
 * reading msg.what. The same list instance is passed to each callback in turn.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

class FragranceHandler extends Handler {

    final AcFragranceManager outer;

    public FragranceHandler(AcFragranceManager acFragranceManager, Looper looper) {
        super(looper);
        outer = acFragranceManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The manager's set is read at delivery time, so a callback registered after the post but
        // before handling still receives the list.
        for (com.fenvevia.ac.Callback callback : outer.mCallbacks) {
            LogUtils.i(AcFragranceManager.TAG, "send onChange to callback. " + Thread.currentThread());
            callback.onChange((List<PropertyValue>) msg.obj);
        }
    }
}
