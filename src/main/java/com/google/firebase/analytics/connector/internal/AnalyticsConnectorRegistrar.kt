package com.google.firebase.analytics.connector.internal

import androidx.lifecycle.ViewModelLazy
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentFactory

/**
 * The component factory of Firebase's AnalyticsConnectorRegistrar, which the optimiser had merged
 * into kr.lorlaza.coordinate.CoordPoint.CoordRect; its lines as the first commit had them. A
 * library's internal: it stays out of the build.
 */
class AnalyticsConnectorRegistrarFactory() : ComponentFactory<Any>
{
    override fun create(lazy: ViewModelLazy<*>): Any {
        return AnalyticsConnectorRegistrar.zza(lazy)
    }
}
