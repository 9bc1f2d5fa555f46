/*
 * Returns the activity's localized typhoon string as a title each time it is invoked, and never
 * returns null.
 */
package dradatra.weather.activity.main.dialog

import androidx.appcompat.app.AppCompatActivity
import dradatra.weather.R

class TyphoonTitleProvider(
    private val activity: AppCompatActivity,
): () -> String? {
    override fun invoke(): String? {
        return activity
            .getString(R.string.typhoon)
    }
}
