/*
 * Supplies the background drawable for a weather condition code and a day-or-night flag, through
 * one shared instance. get() maps the code to a drawable resource id, decodes that resource on its
 * first request, and caches the result by resource id, so later calls for the same id return the
 * same Drawable object.
 */
package dradatra.weather.tools.image

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.SparseArray

import java.lang.ref.WeakReference

import dradatra.library.tools.Log
import dradatra.weather.R

class WeatherBackground private constructor(context: Context) {

    companion object {
        @Volatile private var instance: WeatherBackground? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance is set, and
         * the second check inside synchronized stops two first callers from each building one.
         */
        fun getInstance(context: Context): WeatherBackground {
            return instance ?: synchronized(this) {
                instance ?: WeatherBackground(context.applicationContext).also { instance = it }
            }
        }
    }

    private val log = Log(WeatherBackground::class.java.simpleName)

    private val context = WeakReference<Context>(context.applicationContext)

    /**
     * Keyed by resource id, so codes that share an image (e.g. 8 and 9, both rain) share one
     * entry; entries are never removed.
     */
    private val backgrounds = SparseArray<Drawable>()

    fun get(weatherConditions: Int, isDaytime: Boolean): Drawable {
        // Codes 0 to 5 pick a day or night variant, codes 6 to 12 ignore isDaytime, and any other
        // code throws.
        val id = when(weatherConditions) {
            0    -> if (isDaytime) R.drawable.weather_background_1_sunny_daytime                     else R.drawable.weather_background_1_sunny_night
            1, 4, 5 -> if (isDaytime) R.drawable.weather_background_2_cloud_little_daytime          else R.drawable.weather_background_2_cloud_little_night
            2, 3 -> if (isDaytime) R.drawable.weather_background_3_cloud_many_daytime   else R.drawable.weather_background_3_cloud_many_night
            6 -> R.drawable.weather_background_8_yellow_dust
            7 -> R.drawable.weather_background_7_fog
            8, 9 -> R.drawable.weather_background_4_rain
            10   -> R.drawable.weather_background_6_thunder
            11, 12 -> R.drawable.weather_background_5_snow
            else -> throw IllegalStateException("Wrong weather conditions.")
        }
        // Throws if the weakly held application context has been cleared.
        val resource = context.get()?.resources ?: throw IllegalStateException("Null context.")

        // On a miss the resource is decoded into a new BitmapDrawable and stored; on a hit the
        // cached object itself is returned, so every caller holds the same instance.
        val background = backgrounds[id] ?: BitmapFactory.decodeResource(resource, id).let {
            BitmapDrawable(resource, it)
        }.also {
            backgrounds.put(id, it)
        }

        log.d { "get() - weatherConditions: $weatherConditions, isDaytime: $isDaytime, background: $background" }

        return background
    }
}
