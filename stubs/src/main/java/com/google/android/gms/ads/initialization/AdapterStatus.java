/*
 * Stand-in for Google Mobile Ads' AdapterStatus (play-services-ads, not served).
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
