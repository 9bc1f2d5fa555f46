/*
 * Declares one operation: loading a banner ad, given a loader callback.
 */
package dradatra.library.ad.banner;

public interface BannerAd {
    void load(BannerAdLoaderCallback callback);
}
