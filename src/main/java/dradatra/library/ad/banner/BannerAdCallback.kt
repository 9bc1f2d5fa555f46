/*
 * Declares one no-argument method, so implementers receive no error details.
 */
package dradatra.library.ad.banner

interface BannerAdCallback {
    fun failedToLoad()
}
