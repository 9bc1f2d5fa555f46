/*
 * Stand-in for Kakao AdFit's AdListener (not served by the registry): the callbacks the app's
 * banner overrides. The stand-in only ever calls onAdFailed.
 */
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
