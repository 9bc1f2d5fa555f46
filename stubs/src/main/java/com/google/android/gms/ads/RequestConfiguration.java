/*
 * Stand-in for Google Mobile Ads' RequestConfiguration (play-services-ads, not served by the
 * registry): the app builds it with no options set, or with its test devices.
 */
package com.google.android.gms.ads;

public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static final class Builder {
        /** Accepted and unused: no request leaves the device. */
        public Builder setTestDeviceIds(java.util.List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
