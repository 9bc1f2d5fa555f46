package dradatra.weather.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.launch
import dradatra.library.tools.BackPressPreventer
import dradatra.library.tools.Log
import dradatra.library.tools.PermissionLauncher
import dradatra.library.tools.getNavigationBarHeight
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.library.tools.setSystemBarInsets
import dradatra.weather.R
import dradatra.weather.activity.alarm.AlarmActivity
import dradatra.weather.tools.ad.BannerAd
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.viewmodel.FavoriteButtonViewModel
import dradatra.weather.viewmodel.WeatherViewModel

/**
 * Hosts the page pager and the navigation drawer, and serves as the PermissionLauncher that the
 * static helpers below look up through the activity.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main), PermissionLauncher {
    lateinit var drawerLayout: DrawerLayout
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: ViewPagerAdapter

    val log = Log("MainActivity")

    val bottomButtons = SparseArray<View>()

    /**
     * The permission callbacks read these ids when the result arrives, so they must be set before
     * the matching request is launched.
     */
    var nowWeatherNotifyFavoriteId: Int? = null
    var alarmFavoriteId: Int? = null
    var pendingFavoriteId: Int? = null

    val weatherViewModel by viewModels<WeatherViewModel>()
    val favoriteButtonViewModel by viewModels<FavoriteButtonViewModel>()

    // A visible navigation bar in the three-button navigation mode
    val is3ButtonsNavBar = { navigationBarHeight: Int ->
        navigationBarHeight > 0 && Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 0
    }
    val onNavigationItemSelectedListener = NavigationView.OnNavigationItemSelectedListener {
        drawerLayout.closeDrawer(GravityCompat.START)
        true
    }

    /**
     * Launchers must be registered before the activity is started, which property initialization
     * guarantees. An OK result jumps to the first page without animation.
     */
    val startAddressForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) viewPager.setCurrentItem(0, false)
    }
    val requestAlarmPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) startAlarmActivity(this, alarmFavoriteId)
    }
    val requestRestoredAlarmPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) startAlarmActivity(this, pendingFavoriteId)
    }
    val requestNowWeatherNotifyPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) nowWeatherNotifyFavoriteId?.let { setNowWeatherNotify(this, it) }
    }

    /**
     * Each message id maps to its own launcher, so every result resumes the right action. Any
     * other id throws IllegalStateException.
     */
    override fun getPermissionLauncher(messageId: Int): ActivityResultLauncher<String> {
        return when (messageId) {
            R.string.required_to_display_weather_alarm -> requestAlarmPermission
            R.string.required_to_display_restored_weather_alarm -> requestRestoredAlarmPermission
            R.string.required_to_display_weather_in_status_bar -> requestNowWeatherNotifyPermission
            else -> error("Wrong message.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode()
        setSystemBarIconColor(true)

        // Refresh the consent status and show the consent form when it is required
        val consentRequestParameters = ConsentRequestParameters.Builder().build()
        // The error callback is empty, so a failed consent update is ignored and startup
        // continues.
        UserMessagingPlatform.getConsentInformation(this).requestConsentInfoUpdate(
            this,
            consentRequestParameters,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { } },
            { }
        )

        BannerAd.register(this)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        val statusBarBackground = findViewById<View>(R.id.status_bar_background)
        // The lookup is lazy, so the navigation bar background is only fetched on API 35 and
        // above, where it is used.
        val navigationBarBackground by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.navigation_bar_background) }
        val mainContentLayout = findViewById<View>(R.id.main_content_layout)
        // From API 35 the content is drawn edge to edge, so the system bars get their own backgrounds
        if (Build.VERSION.SDK_INT >= 35) {
            setSystemBarInsets(mainContentLayout, statusBarBackground, { navigationBarBackground })
        } else {
            mainContentLayout.fitsSystemWindows = true
            statusBarBackground.visibility = View.GONE
        }
        // Color 0 is transparent. Only the three-button bar gets the panel color.
        val navigationBarColor = if (is3ButtonsNavBar(getNavigationBarHeight())) getColor(R.color.background_panel) else 0
        if (Build.VERSION.SDK_INT >= 35) {
            navigationBarBackground.setBackgroundColor(navigationBarColor)
        } else {
            window.navigationBarColor = navigationBarColor
        }

        val backPressPreventer = BackPressPreventer(this)
        val finishActivity = { finish() }
        // Back closes an open drawer first. Otherwise the BackPressPreventer decides whether
        // finish runs.
        onBackPressedDispatcher.addCallback {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
            else backPressPreventer.onBackPressed(finishActivity)
        }

        // drawerLayout and viewPager are lateinit. Code that touches them before this block has
        // run throws UninitializedPropertyAccessException.
        lifecycleScope.launch {
            drawerLayout = findViewById(R.id.drawer_layout)
            viewPager = findViewById(R.id.view_pager)
            findViewById<NavigationView>(R.id.navigation_view).setNavigationItemSelectedListener(onNavigationItemSelectedListener)
        }
    }

    /**
     * Only the button stored under buttonId ends up selected. An id that is not present deselects
     * all of them.
     */
    fun selectBottomButton(buttonId: Int) {
        bottomButtons.forEach { id, view ->
            view.isSelected = buttonId == id
        }
    }

    companion object {
        @JvmStatic
        fun setNowWeatherNotify(activity: FragmentActivity, favoriteId: Int) {
            val sharedPreferences_weather =
                activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
            // -1 means no id is stored yet. The notification is refreshed only when the id
            // changes, but the permission check below runs on every call.
            if (sharedPreferences_weather.getInt("setting_now_weather_notify_favorite_id", -1) != favoriteId) {
                val editor = sharedPreferences_weather.edit()
                editor.putInt("setting_now_weather_notify_favorite_id", favoriteId)
                editor.apply()
                NowWeatherNotify.notifyAsync(favoriteId, activity)
            }
            // On API 33 and above without POST_NOTIFICATIONS, permission is requested through the
            // activity's launcher. An activity that is not a PermissionLauncher requests nothing.
            activity.lifecycleScope.launch {
                if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    (activity as? PermissionLauncher)
                        ?.getPermissionLauncher(R.string.required_to_display_weather_in_status_bar)
                        ?.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }

        @JvmStatic
        fun startAlarmActivity(context: Context, favoriteId: Int?) {
            val intent = Intent(context, AlarmActivity::class.java)
            // A null id leaves KEY_FAVORITE_ID absent from the intent.
            favoriteId?.let { intent.putExtra("KEY_FAVORITE_ID", it) }
            context.startActivity(intent)
        }

        @JvmStatic
        fun initWeatherBackgroundDraw(backgroundView: View, backgroundOldView: View, drawable: Drawable) {
            // The first drawable is set directly, and the same drawable does nothing. Otherwise
            // the old background moves to the back view while the new one fades in over 250 ms
            // after an 80 ms delay.
            if (backgroundView.background == null) backgroundView.background = drawable
            else if (backgroundView.background != drawable) {
                backgroundOldView.background = backgroundView.background

                backgroundView.alpha = 0.0f
                backgroundView.background = drawable
                backgroundView.animate().alpha(1.0f).setDuration(250).setStartDelay(80).start()
            }
        }
    }
}
