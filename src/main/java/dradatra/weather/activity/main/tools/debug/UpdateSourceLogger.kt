/*
 * Holds a context and a key, so that d(source) can hand the source string to DebugPreference.put
 * as a lambda.
 */
package dradatra.weather.activity.main.tools.debug

import android.content.Context

class UpdateSourceLogger(private val context: Context, private val key: String, private val src: List<*>) {

    fun d(index: Int, isError: Boolean = false) {
    }

    fun d(source: String) {
        DebugPreference.put(context, key) { source }
    }

}
