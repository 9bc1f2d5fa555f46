/*
 * Stand-in for Google Mobile Ads' VideoOptions (play-services-ads, not served by the registry):
 * accepted and unused, as no video ad is ever loaded.
 */
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
