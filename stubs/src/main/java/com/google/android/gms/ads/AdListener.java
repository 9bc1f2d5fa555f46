/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served by the registry): the
 * callbacks the app overrides. The stand-in only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
