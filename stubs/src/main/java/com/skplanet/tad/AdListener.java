/*
 * Stand-in for T ad's AdListener (SK planet, not served by the registry): the callbacks the app's
 * banner overrides. The stand-in only ever calls onAdFailed.
 */
package com.skplanet.tad;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(AdRequest.ErrorCode errorCode);

    void onAdClicked();

    void onAdExpandClosed();

    void onAdResizeClosed();

    void onAdExpanded();

    void onAdResized();

    void onAdLeaveApplication();

    void onAdPresentScreen();

    void onAdDismissScreen();

    void onAdWillLoad();
}
