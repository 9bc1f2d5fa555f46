/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served by the registry): a
 * request that carries nothing, since nothing is fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
