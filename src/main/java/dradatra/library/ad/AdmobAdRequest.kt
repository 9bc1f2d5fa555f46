/*
 * Each call builds and returns a new Google Mobile Ads AdRequest with no options set.
 */
package dradatra.library.ad

import com.google.android.gms.ads.AdRequest

object AdmobAdRequest {
    fun getNewInstance(): AdRequest {
        val iAdRequest: AdRequest = AdRequest.Builder()
            .build()
        return iAdRequest
    }
}
