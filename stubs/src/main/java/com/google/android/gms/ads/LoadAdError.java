/*
 * Stand-in for Google Mobile Ads' LoadAdError (play-services-ads, not served by the registry):
 * the one failure the stand-in reports, that no ad service is present.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    static final LoadAdError NO_AD = new LoadAdError("No ad: no ad service in this build");

    private final String message;

    private LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** No mediation adapter answered. */
    public String getMediationAdapterClassName() {
        return "";
    }

    @Override
    public String toString() {
        return message;
    }
}
