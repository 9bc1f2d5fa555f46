/*
 * Returns a new Google Mobile Ads RequestConfiguration with no builder options set, so library
 * defaults apply.
 */
package dradatra.library.ad

import com.google.android.gms.ads.RequestConfiguration

object AdmobRequestConfiguration {
    fun getNewInstance(): RequestConfiguration {
        val iRequestConfiguration = RequestConfiguration.Builder()
            .build()
        return iRequestConfiguration
    }
}
