/*
 * Stand-in for Cauly's CaulyAdViewListener (not served by the registry): the callbacks the app's
 * banner overrides. The stand-in only ever calls onFailedToReceiveAd.
 */
package com.fsn.cauly;

public interface CaulyAdViewListener {

    void onReceiveAd(CaulyAdView adView, boolean isChargeableAd);

    void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg);

    void onShowLandingScreen(CaulyAdView adView);

    void onCloseLandingScreen(CaulyAdView adView);
}
