/*
 * Stand-in for Google Play services' LocationListener (play-services-location): the listener of
 * the GoogleApiClient form of fused location, FusedLocationProviderApi.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
