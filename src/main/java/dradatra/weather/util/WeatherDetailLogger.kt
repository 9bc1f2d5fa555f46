/*
 * Stores a weakly held Context and a favorite id set by init, so holding them here does not keep
 * the Context alive.
 */
package dradatra.weather.util

import android.content.Context
import java.lang.ref.WeakReference

object WeatherDetailLogger {
    private var contextRef: WeakReference<Context>? = null
    private var favoriteId: Int? = null

    fun init(context: Context, favoriteId: Int) {
        this.contextRef = WeakReference(context)
        this.favoriteId = favoriteId
    }

    fun put(log: () -> String) {
    }
}
