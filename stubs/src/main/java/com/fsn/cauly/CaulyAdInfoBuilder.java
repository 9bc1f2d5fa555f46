/*
 * Stand-in for Cauly's CaulyAdInfoBuilder (not served by the registry): takes the banner settings
 * the app gives; with no ad service they are accepted and not read.
 */
package com.fsn.cauly;

public final class CaulyAdInfoBuilder {

    public CaulyAdInfoBuilder(String appCode) {
    }

    public CaulyAdInfoBuilder effect(String effect) {
        return this;
    }

    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
        return this;
    }

    public CaulyAdInfoBuilder setBannerSize(int width, int height) {
        return this;
    }

    public CaulyAdInfoBuilder reloadInterval(int seconds) {
        return this;
    }

    public CaulyAdInfoBuilder enableDefaultBannerAd(boolean enable) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
