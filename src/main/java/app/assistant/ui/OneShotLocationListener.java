/*
 * Hands a location fix from a LocationListener callback to a waiting thread. Each fix is stored in
 * the caller's one-element array and the latch is counted down, so a thread blocked on the latch
 * can read holder[0] once it returns.
 */
package app.assistant.ui;

import android.location.Location;
import android.location.LocationListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CountDownLatch;

public final class OneShotLocationListener implements LocationListener {
    public final Location[] holder;
    public final CountDownLatch latch;

    public OneShotLocationListener(Location[] holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Location[] holder = this.holder;
        CountDownLatch latch = this.latch;
        Intrinsics.checkNotNullParameter(location, "loc");
        // Later fixes overwrite slot 0, and countDown on a latch already at zero has no effect, so
        // the holder ends up with the most recent fix.
        holder[0] = location;
        latch.countDown();
    }
}
