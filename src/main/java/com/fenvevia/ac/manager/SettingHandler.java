/*
 * Main-looper end of AcSettingManager's change path: for each posted message it iterates the
 * manager's mCallbacks and calls onChange with msg.obj, the List<PropertyValue> the listener
 * received. A callback registered after a message is handled never sees that message.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.util.LogUtils;

import java.util.List;

class SettingHandler extends Handler {

    final AcSettingManager outer;

    public SettingHandler(AcSettingManager acSettingManager, Looper looper) {
        super(looper);
        outer = acSettingManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        for (com.fenvevia.ac.Callback callback : outer.mCallbacks) {
            LogUtils.i(AcSettingManager.TAG, "send onChange to callback. " + Thread.currentThread());
            callback.onChange((List<PropertyValue>) msg.obj);
        }
    }
}
