/*
 * Common base whose updateBinder does nothing; subclasses override it to rebind to a new service
 * binder.
 */
package com.fenvevia.ac.manager;

import android.os.IBinder;

public class BydAcBaseManager {
    public static final String TAG = "BydAcBaseManager";

    public void updateBinder(IBinder acService) {
    }
}
