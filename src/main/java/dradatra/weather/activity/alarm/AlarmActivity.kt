/*
 * Hosts the alarm list screen for one favorite. It sets up the system bars and toolbar, adds
 * AlarmFragment once, and shows the favorite's name as the toolbar title. The favorite id comes
 * from the launching intent. The intent's extras are also handed whole to the fragment as its
 * arguments, so the fragment and the activity read the same KEY_FAVORITE_ID. The toolbar's up
 * button is routed back through the back-pressed dispatcher.
 */
package dradatra.weather.activity.alarm

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.library.tools.setSystemBarInsets
import dradatra.weather.R
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.ad.BannerAd

class AlarmActivity : AppCompatActivity(R.layout.activity_alarm) {

    private val log = Log("AlarmActivity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode()
        setSystemBarIconColor(null)

        // The container is looked up only when the first inset callback asks for it. NONE drops
        // the lock, so the value must only be read from one thread.
        val adContainer = lazy(LazyThreadSafetyMode.NONE) {
            findViewById<View>(R.id.ad_container)
        }
        // The third argument takes the reported insets and applies their bottom value as the ad
        // container's bottom padding.
        setSystemBarInsets(
            findViewById<View>(R.id.root_view),
            findViewById(R.id.status_bar_background),
            { insets -> adContainer.value.updatePadding(bottom = insets.bottom) },
        )

        BannerAd.register(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The favorite's alarms are listed by AlarmFragment, which reads KEY_FAVORITE_ID from its
        // arguments (favorite 1 when absent).
        val favoriteId = intent.getIntExtra("KEY_FAVORITE_ID", 1)
        // After a configuration change the fragment manager restores the tagged fragment. On
        // rotation, for example, this lookup finds the restored AlarmFragment and no second one is
        // added.
        if (supportFragmentManager.findFragmentByTag("AlarmFragment") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, AlarmFragment().apply { arguments = intent.extras ?: Bundle() }, "AlarmFragment")
                .commit()
        }

        lifecycleScope.launch {
            // The query runs on Dispatchers.IO and the title is set back on lifecycleScope's main
            // dispatcher. If the activity is destroyed first, the coroutine is cancelled.
            val name = withContext(Dispatchers.IO) { FavoriteDatabase.getInstance(this@AlarmActivity).favoriteDao().getName(favoriteId) }
            toolbar.title = name
        }

        val alarmDao = FavoriteDatabase.getInstance(this).alarmDao()
        // The observer is tied to the activity's lifecycle and only logs the size of each list it
        // receives.
        alarmDao.getAll(favoriteId).observe(this) {
            log.d("alarm list flow ${it.size}")
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up button behaves like the system back action.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
