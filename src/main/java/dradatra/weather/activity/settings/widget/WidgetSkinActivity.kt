/*
 * Hosts the widget skin picker screen. On first creation it places a WidgetSkinFragment in the
 * R.id.fragment container under its TAG, and it sends the toolbar's home button to the back
 * dispatcher.
 */
package dradatra.weather.activity.settings.widget

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.weather.R
import dradatra.weather.tools.ad.BannerAd

class WidgetSkinActivity : AppCompatActivity(R.layout.activity_simple_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode(2)
        setSystemBarIconColor()
        BannerAd.register(this)

        // The tag lookup keeps a second fragment from being added when the activity is recreated,
        // because the fragment manager restores the earlier one itself.
        if (supportFragmentManager.findFragmentByTag(WidgetSkinFragment.TAG) == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment, WidgetSkinFragment(), WidgetSkinFragment.TAG)
                commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as a back press, so it closes this screen the same way system back
        // does. Other items go to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
