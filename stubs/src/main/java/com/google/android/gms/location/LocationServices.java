/*
 * Stand-in for Google Play services' LocationServices (play-services-location). The fused
 * location service lives in Play services on a device, which is not rebuilt here: the client
 * hands on to Android's LocationManager instead.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
