/*
 * Stand-in for Kakao AdFit's BannerAdView (not served by the registry). An ad service is not
 * rebuilt here: the view stays empty, and a load fetches nothing and reports its failure to the
 * listener on the main thread.
 */
package com.kakao.adfit.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {

    /** The stand-in's failure code: no ad service in this build. */
    public static final int NO_AD = -1;

    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
    }

    /** Accepted: no ad service is asked. */
    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(NO_AD));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
