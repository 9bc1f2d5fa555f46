/*
 * Hosts the settings screen. It applies the library's window styling, installs the toolbar as the
 * action bar and adds a single SettingsFragment under a fixed tag. The toolbar's up arrow is
 * mapped to normal back navigation.
 */
package dradatra.weather.activity.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.library.tools.setSystemBarInsets
import dradatra.weather.R
import dradatra.weather.tools.ad.BannerAd

class SettingsActivity : AppCompatActivity(R.layout.activity_simple_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode()
        setSystemBarIconColor(null)
        setSystemBarInsets(findViewById(R.id.root_view), findViewById(R.id.status_bar_background))

        setSupportActionBar(findViewById(R.id.toolbar))

        BannerAd.register(this)

        // check fragment is created
        if (supportFragmentManager.findFragmentByTag("SettingsFragment") == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment, SettingsFragment(), "SettingsFragment")
                commit()
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // when the back arrow on the tool bar clicked
        if (item.itemId == android.R.id.home) {
            // Routing through the dispatcher means registered back callbacks and the fragment back
            // stack are handled the same way as for a system back press.
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
