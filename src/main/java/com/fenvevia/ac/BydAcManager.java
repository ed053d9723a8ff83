/*
 * Gives app code access to a remote AC service through an IBydAcService binder, which is either
 * passed in by the caller or obtained by binding an explicit component. On connection the callback
 * links an AcClient death recipient and moves mCurrentState to CONNECTED if the binder is alive.
 * It then either informs the caller's ServiceConnection or refreshes the cached sub-managers.
 * Sub-managers are built lazily per service name from binders that getService returns, and are
 * kept in mServiceManagerMap. When the remote binder dies, AcClient marks the next connection as a
 * rebind and calls connect(), after which updateServiceManagerBinder gives every cached manager a
 * fresh binder.
 */
package com.fenvevia.ac;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvevia.ac.manager.AcAirCleanManager;
import com.fenvevia.ac.manager.AcAirConditionerManager;
import com.fenvevia.ac.manager.AcFragranceManager;
import com.fenvevia.ac.manager.AcSeatVentilationHeatingManager;
import com.fenvevia.ac.manager.AcSettingManager;
import com.fenvevia.ac.manager.BydAcBaseManager;
import com.fenvevia.ac.util.LogUtils;

import java.util.HashMap;

public class BydAcManager {
    public static final String AC_AIRCONDITIONER_SERVICE = "AC_AIRCONDITIONER_SERVICE";
    public static final String AC_AIR_CLEAN_SERVICE = "AC_AIR_CLEAN_SERVICE";
    public static final String AC_FRAGRANCE_SERVICE = "AC_FRAGRANCE_SERVICE";
    public static final String AC_SEAT_VENTILATION_HEATING_SERVICE = "AC_SEAT_VENTILATION_HEATING_SERVICE";
    public static final String AC_SETTING_SERVICE = "AC_SETTING_SERVICE";
    public static final String TAG = "BydAcManager";
    private static final ComponentName COMPONENT_NAME = new ComponentName("com.fenvevia.acservice", "com.fenvevia.acservice.BydAcService");
    /**
     * Built once for the class and shared by every instance; this explicit component is what
     * connect() binds to.
     */
    private static final Intent SERVICE_INTENT = new Intent().setComponent(COMPONENT_NAME);
    private final Context mContext;
    private final ServiceConnection mServiceConnection;
    /**
     * Holds the last car mode the service reported, so a failed remote call returns that value,
     * which is 0 before any success.
     */
    private int mCarModeId;
    /**
     * Set only by the ServiceConnection constructor; with the binder constructor it stays null, so
     * connections go straight to refreshing the cached managers.
     */
    private ServiceConnection mServiceConnectionClient;
    private IBydAcService mIAcService;
    /**
     * Goes from DISCONNECTED to BINDING in connect(), and to CONNECTED only when
     * onServiceConnected finds the binder alive; onServiceDisconnected leaves it unchanged.
     */
    private ServiceState mCurrentState = ServiceState.DISCONNECTED;
    /**
     * Set by AcClient.binderDied and read on the next connection to skip the client callback; it
     * is cleared there only when a client connection exists.
     */
    private boolean isReBind = false;
    private HashMap<String, BydAcBaseManager> mServiceManagerMap = new HashMap<>();
    /**
     * 0 means not fetched yet: getDeviceType keeps the first non-zero answer, and a service that
     * answers 0 is asked again on each call.
     */
    private int mDeviceType = 0;
    /**
     * Returned unchanged when the remote call fails, so callers see 3 until the service first
     * answers.
     */
    private int mSeatDistributionStyle = 3;
    private final int RETRY_CONNECT_WAIT_TIME = 3000;

    /**
     * A given binder is used directly and never bound, which leaves mCurrentState DISCONNECTED. A
     * null binder binds at once through connect().
     */
    public BydAcManager(Context context, IBinder iBinder) {
        this.mCarModeId = 0;
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName componentName) {
                LogUtils.i(BydAcManager.TAG, "onBindingDied:" + componentName);
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtils.i(BydAcManager.TAG, "onServiceConnected:" + iBinder);
                BydAcManager.this.mIAcService = IBydAcService.Stub.asInterface(iBinder);
                try {
                    if (BydAcManager.this.mIAcService != null) {
                        LogUtils.i(BydAcManager.TAG, "onServiceConnected:linkToDeath");
                        // Registers a new AcClient on this binder so that its death triggers a
                        // rebind; if linking throws, the binder is gone and the alive check below
                        // returns early, leaving mCurrentState at BINDING.
                        BydAcManager.this.mIAcService.asBinder().linkToDeath(new AcClient(), 0);
                    }
                } catch (RemoteException e) {
                    LogUtils.e(BydAcManager.TAG, "linkToDeath:" + e.getMessage());
                }
                if (!BydAcManager.this.mIAcService.asBinder().isBinderAlive()) {
                    LogUtils.i(BydAcManager.TAG, "onServiceConnected:isBinderAlive = false");
                    return;
                }
                BydAcManager.this.mCurrentState = ServiceState.CONNECTED;
                LogUtils.i(BydAcManager.TAG, "onServiceConnected:mCurrentState = " + BydAcManager.this.mCurrentState);
                if (BydAcManager.this.mServiceConnectionClient != null) {
                    // A first connection is handed to the caller's callback; after a death the
                    // caller is not told again, and the cached managers are rebound instead.
                    if (!BydAcManager.this.isReBind) {
                        BydAcManager.this.mServiceConnectionClient.onServiceConnected(componentName, iBinder);
                    } else {
                        LogUtils.i(BydAcManager.TAG, "updateServiceManager");
                        BydAcManager.this.updateServiceManagerBinder();
                    }
                    BydAcManager.this.isReBind = false;
                    return;
                }
                // Without a client callback, every connection refreshes the cache; on the first
                // one the map is empty, because getServiceManager caches nothing while mIAcService
                // is null.
                BydAcManager.this.updateServiceManagerBinder();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtils.i(BydAcManager.TAG, "onServiceDisconnected:" + componentName);
            }
        };
        // Keeps the application context, so the manager does not hold the caller's own context
        // alive.
        this.mContext = context.getApplicationContext();
        if (iBinder == null) {
            LogUtils.i(TAG, "iBinder = null, context = " + context.getPackageName());
            // Binds before the constructor returns; mServiceConnectionClient is still null, so
            // later connections take the manager-refresh path.
            connect();
        } else {
            this.mIAcService = IBydAcService.Stub.asInterface(iBinder);
            try {
                // If this binder dies, AcClient calls connect(), so a manager built from a given
                // binder starts binding only after that death.
                iBinder.linkToDeath(new AcClient(), 0);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "linkToDeath:" + e.getMessage());
            }
        }
        LogUtils.i(TAG, "iBydAcService :" + this.mIAcService);
    }

    /**
     * Does not bind: the caller must call connect(), and mIAcService stays null until the callback
     * runs, so methods that use it need that connection first.
     */
    public BydAcManager(Context context, ServiceConnection serviceConnection) {
        this.mCarModeId = 0;
        // Same connection callback as in the other constructor, but here mServiceConnectionClient
        // is set, so the first connection goes to the caller.
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName componentName) {
                LogUtils.i(BydAcManager.TAG, "onBindingDied:" + componentName);
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtils.i(BydAcManager.TAG, "onServiceConnected:" + iBinder);
                BydAcManager.this.mIAcService = IBydAcService.Stub.asInterface(iBinder);
                try {
                    if (BydAcManager.this.mIAcService != null) {
                        LogUtils.i(BydAcManager.TAG, "onServiceConnected:linkToDeath");
                        BydAcManager.this.mIAcService.asBinder().linkToDeath(new AcClient(), 0);
                    }
                } catch (RemoteException e) {
                    LogUtils.e(BydAcManager.TAG, "linkToDeath:" + e.getMessage());
                }
                if (!BydAcManager.this.mIAcService.asBinder().isBinderAlive()) {
                    LogUtils.i(BydAcManager.TAG, "onServiceConnected:isBinderAlive = false");
                    return;
                }
                BydAcManager.this.mCurrentState = ServiceState.CONNECTED;
                LogUtils.i(BydAcManager.TAG, "onServiceConnected:mCurrentState = " + BydAcManager.this.mCurrentState);
                if (BydAcManager.this.mServiceConnectionClient != null) {
                    if (!BydAcManager.this.isReBind) {
                        BydAcManager.this.mServiceConnectionClient.onServiceConnected(componentName, iBinder);
                    } else {
                        LogUtils.i(BydAcManager.TAG, "updateServiceManager");
                        BydAcManager.this.updateServiceManagerBinder();
                    }
                    BydAcManager.this.isReBind = false;
                    return;
                }
                BydAcManager.this.updateServiceManagerBinder();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtils.i(BydAcManager.TAG, "onServiceDisconnected:" + componentName);
            }
        };
        this.mContext = context.getApplicationContext();
        this.mServiceConnectionClient = serviceConnection;
    }

    /**
     * Maps a service name to an index and then to a manager class; unknown names return null.
     * Switching on a null String throws NullPointerException, so the name must not be null. For
     * example, AC_FRAGRANCE_SERVICE gives index 2 and an AcFragranceManager holding the binder
     * that getService returned.
     */
    private BydAcBaseManager createServiceManager(String serviceName, IBinder iBinder) {
        int c;
        switch (serviceName) {
            case AC_SETTING_SERVICE:
                c = 4;
                break;
            case AC_SEAT_VENTILATION_HEATING_SERVICE:
                c = 3;
                break;
            case AC_AIRCONDITIONER_SERVICE:
                c = 1;
                break;
            case AC_FRAGRANCE_SERVICE:
                c = 2;
                break;
            case AC_AIR_CLEAN_SERVICE:
                c = 0;
                break;
            default:
                c = -1;
                break;
        }
        if (c == 0) {
            return new AcAirCleanManager(iBinder);
        }
        if (c == 1) {
            return new AcAirConditionerManager(iBinder);
        }
        if (c == 2) {
            return new AcFragranceManager(iBinder);
        }
        if (c == 3) {
            return new AcSeatVentilationHeatingManager(iBinder);
        }
        if (c != 4) {
            return null;
        }
        return new AcSettingManager(iBinder);
    }

    public void connect() {
        LogUtils.i(TAG, "---connect---");
        // Does nothing once CONNECTED; from DISCONNECTED or BINDING it calls bindService again.
        // BIND_AUTO_CREATE starts the service if it is not running, and a false result is only
        // logged, leaving the state at BINDING.
        if (this.mCurrentState != ServiceState.CONNECTED) {
            this.mCurrentState = ServiceState.BINDING;
            Intent intent = SERVICE_INTENT;
            LogUtils.i(TAG, "intent:" + intent.getComponent().getPackageName());
            LogUtils.i(TAG, "bindService:" + this.mContext.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE));
        }
    }

    public void disConnect() {
        // Returns early when DISCONNECTED, which includes a manager built from a given binder that
        // never bound, so no unbind happens there.
        if (this.mCurrentState == ServiceState.DISCONNECTED) {
            return;
        }
        // Cached sub-managers stay in mServiceManagerMap with their old binders; only the
        // top-level service reference is dropped.
        this.mIAcService = null;
        this.mCurrentState = ServiceState.DISCONNECTED;
        this.mContext.unbindService(this.mServiceConnection);
    }

    public int getCarModeId() {
        try {
            // Asks the service on every call; a RemoteException leaves the previous value in
            // place.
            this.mCarModeId = this.mIAcService.getCarModeId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this.mCarModeId;
    }

    public int getDeviceType() {
        if (this.mDeviceType == 0) {
            try {
                this.mDeviceType = this.mIAcService.getDeviceType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return this.mDeviceType;
    }

    public IBydAcService getIAcService() {
        return this.mIAcService;
    }

    public int getSeatDistributionStyle() {
        try {
            this.mSeatDistributionStyle = this.mIAcService.getSeatDistributionStyle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this.mSeatDistributionStyle;
    }

    public BydAcBaseManager getServiceManager(String serviceName) {
        BydAcBaseManager serviceManager = this.mServiceManagerMap.get(serviceName);
        // Built once per name and reused. Nothing is cached while there is no service, nor for
        // unknown names, so the next call tries again.
        if (serviceManager == null) {
            try {
                IBydAcService service = this.mIAcService;
                if (service != null) {
                    serviceManager = createServiceManager(serviceName, service.getService(serviceName));
                    if (serviceManager != null) {
                        this.mServiceManagerMap.put(serviceName, serviceManager);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return serviceManager;
    }

    public boolean isFeatureEnable(String feature) {
        try {
            // A failed remote call counts as disabled.
            return this.mIAcService.isFeaturesEnable(feature);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void updateServiceManagerBinder() {
        // Replaces each cached manager's binder with a fresh one from the current service. A
        // RemoteException for one name is logged and the loop goes on, so that manager keeps its
        // old binder.
        for (String serviceName : this.mServiceManagerMap.keySet()) {
            try {
                this.mServiceManagerMap.get(serviceName).updateBinder(this.mIAcService.getService(serviceName));
            } catch (RemoteException e) {
                LogUtils.e(TAG, "updateServiceManagerBinder " + e.getMessage());
            }
        }
    }

    /**
     * Death recipient registered on each binder this manager links to; binderDied runs when the
     * process hosting that binder goes away.
     */
    public class AcClient implements IBinder.DeathRecipient {
        public AcClient() {
        }

        @Override
        public void binderDied() {
            LogUtils.i(BydAcManager.TAG, "binderDied");
            // If disConnect has already cleared mIAcService, the death is ignored and no reconnect
            // happens.
            if (BydAcManager.this.mIAcService != null) {
                // Unlinks from the dead binder; the next onServiceConnected links a new AcClient
                // to the new binder.
                BydAcManager.this.mIAcService.asBinder().unlinkToDeath(this, 0);
                // The next connection is a rebind: cached managers take its binders.
                BydAcManager.this.isReBind = true;
                BydAcManager.this.connect();
            }
        }
    }
}
