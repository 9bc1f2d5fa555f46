/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served by the registry).
 * An ad service is not rebuilt here: initialisation reports no adapters and no ad is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {

    private MobileAds() {
    }

    /** Completes on the main thread, as the SDK does, with an empty adapter status map. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = Collections::emptyMap;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** The older SDK's form, with the app id; no adapter is there to start. */
    public static void initialize(Context context, String applicationId) {
    }

    /** No ad is requested, so there is nothing for the configuration to apply to. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
