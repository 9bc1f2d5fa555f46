/*
 * Stand-in for Google Mobile Ads' RequestConfiguration (play-services-ads, not served by the
 * registry): the app builds it with no options set.
 */
package com.google.android.gms.ads;

public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static final class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
