package handlers;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.assistant.ui.AcCommandHelper;

/**
 * Kind 3: asks provider for location updates to listener on looper (getLastLocation's fresh
 * fix); posted to the main looper.
 */
public final class LocationProbe implements Runnable {
    public final AcCommandHelper helper;
    public final LocationManager locationManager;
    public final String provider;
    public final LocationListener listener;
    public final Looper looper;
    public final int kind;

    public LocationProbe(AcCommandHelper helper, LocationManager locationManager, String provider, LocationListener listener, Looper looper, int kind) {
        this.helper = helper;
        this.locationManager = locationManager;
        this.provider = provider;
        this.listener = listener;
        this.looper = looper;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            this.locationManager.requestLocationUpdates(this.provider, 0L, 0.0f, this.listener, this.looper);
        } catch (SecurityException ignored) {
            // coarse permission only: no fix from this provider, the wait times out
        }
    }
}
