/*
 * Stand-in for Google Play services' LocationRequest (play-services-location): what the stand-in
 * FusedLocationProviderClient asks of Android's LocationManager. Priority is accepted; the
 * stand-in always listens to both GPS and network.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;

    long intervalMillis;
    boolean waitForAccurateLocation;
    int maxUpdates = Integer.MAX_VALUE;

    /** The older, settable form (FusedLocationProviderApi's requests). */
    public LocationRequest() {
    }

    private LocationRequest(Builder builder) {
        intervalMillis = builder.intervalMillis;
        waitForAccurateLocation = builder.waitForAccurateLocation;
        maxUpdates = builder.maxUpdates;
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    /** Accepted; the stand-in hands on every fix the providers give. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public static final class Builder {
        private final long intervalMillis;
        private boolean waitForAccurateLocation;
        private int maxUpdates = Integer.MAX_VALUE;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            return this;
        }

        /** When true, no fix the device already had is handed on; only new ones. */
        public Builder setWaitForAccurateLocation(boolean wait) {
            waitForAccurateLocation = wait;
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
