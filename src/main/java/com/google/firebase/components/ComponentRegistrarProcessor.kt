package com.google.firebase.components

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar

/**
 * Firebase's default component registrar processor, which the optimiser had merged into
 * kr.lorlaza.coordinate.CoordPoint.CoordRect; its lines as the first commit had them. A library's
 * internal: it stays out of the build.
 */
class DefaultComponentRegistrarProcessor()
{
    /**
     * Copies into a new list, so changes to the result leave the registrar's components
     * untouched.
     */
    fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val list = ArrayList<Component<*>>()
        for (component in registrar.components) {
            list.add(component)
        }
        return list
    }
}
