/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location): not
 * the Play services client, but a plain one over Android's LocationManager. A request listens to
 * the device's GPS and network providers and hands each fix to the callback on the given looper,
 * up to the request's maximum number of updates. Unless the request waits for an accurate
 * location, the newest fix the device already has comes first. Location permission is the
 * caller's to hold, as with LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** One live request per callback, whichever client it was made through. */
    private static final Map<LocationCallback, Updates> REQUESTS = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = context.getApplicationContext().getSystemService(LocationManager.class);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Updates updates = new Updates(callback, request.maxUpdates);
        synchronized (REQUESTS) {
            REQUESTS.put(callback, updates);
        }
        List<String> present = manager.getAllProviders();
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!present.contains(provider)) {
                continue;
            }
            LocationListener listener = updates::deliver;
            updates.listeners.add(listener);
            manager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null && !request.waitForAccurateLocation) {
            Location first = newest;
            new Handler(looper).post(() -> updates.deliver(first));
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Updates updates;
        synchronized (REQUESTS) {
            updates = REQUESTS.remove(callback);
        }
        if (updates != null) {
            for (LocationListener listener : updates.listeners) {
                manager.removeUpdates(listener);
            }
        }
    }

    private final class Updates {
        final List<LocationListener> listeners = new ArrayList<>();
        private final LocationCallback callback;
        private int left;

        Updates(LocationCallback callback, int maxUpdates) {
            this.callback = callback;
            left = maxUpdates;
        }

        void deliver(Location location) {
            synchronized (REQUESTS) {
                if (REQUESTS.get(callback) != this || left <= 0) {
                    return;
                }
                if (--left == 0) {
                    removeLocationUpdates(callback);
                }
            }
            callback.onLocationResult(new LocationResult(location));
        }
    }
}
