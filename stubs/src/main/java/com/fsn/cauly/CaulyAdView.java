/*
 * Stand-in for Cauly's CaulyAdView banner (not served by the registry). An ad service is not
 * rebuilt here: the view stays empty, and the load it starts once it is shown in a window fetches
 * nothing and reports its failure to the listener on the main thread.
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class CaulyAdView extends FrameLayout {

    /** The stand-in's failure code: no ad service in this build. */
    public static final int NO_AD = -1;

    private CaulyAdViewListener adViewListener;

    public CaulyAdView(Context context) {
        super(context);
    }

    /** Accepted: no ad service is asked. */
    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    /** Accepted: no ad is shown. */
    public void setShowPreExpandableAd(boolean show) {
    }

    public void setAdViewListener(CaulyAdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CaulyAdViewListener listener = adViewListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onFailedToReceiveAd(this, NO_AD, "No ad: no ad service in this build"));
        }
    }

    public void destroy() {
        adViewListener = null;
    }
}
