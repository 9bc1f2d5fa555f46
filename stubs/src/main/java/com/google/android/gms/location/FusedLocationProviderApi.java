/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), the
 * GoogleApiClient form of fused location: a request goes through the stand-in
 * FusedLocationProviderClient of the client's LocationServices.API connection, and each fix
 * reaches the listener on the calling thread's looper.
 */
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.getClient(LocationServices.CLIENT_KEY).request(request, listener, Looper.myLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.getClient(LocationServices.CLIENT_KEY).remove(listener);
    }
}
