/*
 * Hosts the weather icon picker: it applies MODE_NIGHT_YES through setDarkMode, sets the system
 * bar icon colour, registers a banner ad, then places WeatherIconFragment in the R.id.fragment
 * container. The toolbar's home button is sent to the back dispatcher, so it acts like the back
 * key.
 */
package dradatra.weather.activity.settings.icon

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.fragment.app.commit
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.weather.R
import dradatra.weather.tools.ad.BannerAd

class WeatherIconActivity : AppCompatActivity(R.layout.activity_simple_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode(MODE_NIGHT_YES)
        setSystemBarIconColor()

        BannerAd.register(this)

        supportFragmentManager.run {
            // The fragment manager restores an existing fragment under its tag after recreation.
            // Adding only when none is found stops a new instance from replacing the restored one
            // and loading again.
            if(findFragmentByTag(WeatherIconFragment.TAG) == null) {
                commit {
                    replace(R.id.fragment, WeatherIconFragment(), WeatherIconFragment.TAG)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if(item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
