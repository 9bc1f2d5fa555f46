package com.google.android.gms.measurement.internal

import com.google.android.gms.internal.measurement.zzre
import com.google.android.gms.internal.measurement.zzrg
import com.google.android.gms.measurement.internal.zzbn

/**
 * A flag supplier of the measurement library, which the optimiser had merged into
 * kr.lorlaza.coordinate.CoordPoint.CoordRect; its lines as the first commit had them. A library's
 * internal: it stays out of the build.
 */
class zzbnFlag() : zzbn<Any>
{
    override fun zza(): Any {
        zzre.zza.zzb.instance as zzrg
        val booleanValue = zzrg.zza.zzd() as Boolean
        return booleanValue
    }
}
