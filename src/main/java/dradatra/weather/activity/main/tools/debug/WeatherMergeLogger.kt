/*
 * Groups the merge-logging calls ready and put; put receives its log as a lambda.
 */
package dradatra.weather.activity.main.tools.debug

import android.content.Context

object WeatherMergeLogger {
    fun ready(context: Context, id: Int) {
    }

    fun put(log: () -> Any?) {
    }
}
