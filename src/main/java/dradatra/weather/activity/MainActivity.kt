/*
 * Runs the main weather screen: a pager of four pages driven by bottom buttons, five favorite slot
 * buttons, a navigation drawer, several dialogs and the scheduling of background weather work.
 * onCreate sets up the system bar backgrounds, the consent request and back handling, then
 * launches the suspend init. init migrates address records, links the view models to the buttons,
 * reads the launch intent to pick the favorite and page, and schedules updates, a notice and an
 * app update check. The current favorite id flows from FavoriteButtonViewModel into the weather
 * and dust view models. While a notification permission request is pending, the favorite id waits
 * in a field for the matching launcher callback.
 */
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
import android.view.ViewStub
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.base.Event
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.AppUpdateDialogFragment
import dradatra.library.tools.close
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.kstCalendar
import androidx.annotation.WorkerThread
import dradatra.weather.activity.address.AddressListActivity
import dradatra.weather.activity.alarm.AlarmActivity
import dradatra.weather.activity.main.AdFragment
import dradatra.weather.activity.main.DustForecastFragment
import dradatra.weather.activity.main.DustFigureFragment
import dradatra.weather.activity.main.WarningFragment
import dradatra.weather.activity.main.WholeCountryWeatherFragment
import dradatra.weather.activity.main.DustFragment
import dradatra.weather.activity.main.DustImageFragment
import dradatra.weather.activity.main.RadarFragment
import dradatra.weather.activity.main.SatelliteFragment
import dradatra.weather.activity.main.HourFragment
import dradatra.weather.activity.main.WholeCountryFragment
import dradatra.weather.activity.main.WeekFragment
import dradatra.weather.activity.main.NoticeFragment
import dradatra.weather.activity.main.dialog.DeleteFavoriteDialogFragment
import dradatra.weather.activity.main.dialog.DevInfoDialogFragment
import dradatra.weather.activity.main.dialog.FavoriteNicknameDialogFragment
import dradatra.weather.activity.main.dialog.NowWeatherNotifyDialogFragment
import dradatra.weather.activity.main.dialog.UpdateTimeDialogFragment
import dradatra.weather.activity.settings.SettingsActivity
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.util.RecordUtils
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.database.FavoriteUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.activity.main.tools.FavoritePopupMenu
import dradatra.weather.activity.main.tools.UpdateStateIndicator
import dradatra.weather.viewmodel.WeatherViewModel
import dradatra.weather.tools.migrate.AddressUpdater
import dradatra.weather.viewmodel.DustViewModel
import dradatra.weather.viewmodel.EventViewModel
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
import android.preference.PreferenceManager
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
import dradatra.weather.tools.ad.BannerAd
import dradatra.weather.viewmodel.FavoriteButtonViewModel

/**
 * Implements PermissionLauncher so that shared helpers, such as setNowWeatherNotify, can get the
 * launcher that belongs to a rationale message id.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main), PermissionLauncher {
    /**
     * These three are assigned only inside init, which runs in a coroutine after onCreate. Any
     * code that reads them must run after init has reached their assignment.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: ViewPagerAdapter

    val log = Log("MainActivity")

    /**
     * Maps each bottom-button key (0 to 3) to its view. init fills it, and selectBottomButton
     * walks it.
     */
    val bottomButtons = SparseArray<View>()

    /**
     * Favorite ids kept while a notification permission request is pending. Null means the request
     * came from the drawer rather than from a favorite's menu, so the callback shows the chooser
     * dialog or opens the alarm screen without a favorite.
     */
    var nowWeatherNotifyFavoriteId: Int? = null
    var alarmFavoriteId: Int? = null

    /**
     * Scoped to this activity, so the same instances survive configuration changes.
     */
    val weatherViewModel by viewModels<WeatherViewModel>()
    val favoriteButtonViewModel by viewModels<FavoriteButtonViewModel>()

    // A visible navigation bar in the three-button navigation mode
    val is3ButtonsNavBar = { navigationBarHeight: Int ->
        navigationBarHeight > 0 && Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 0
    }
    /**
     * Returns true for every item, so each selection counts as handled. Any id not listed here
     * only closes the drawer.
     */
    val onNavigationItemSelectedListener = NavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_menu_alarm -> close(drawerLayout) {
                alarmFavoriteId = null
                // Before API 33 there is no runtime notification permission, so the alarm screen
                // opens at once. Otherwise it opens only when checkAndRequest returns 0.
                // alarmFavoriteId was cleared above, so a later grant opens the screen without a
                // favorite.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || HtmlParser.checkAndRequest(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), R.string.required_to_display_weather_alarm) == 0) {
                    startAlarmActivity(this, null)
                }
            }
            R.id.navigation_menu_now_weather_notify -> {
                nowWeatherNotifyFavoriteId = null
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || HtmlParser.checkAndRequest(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), R.string.required_to_display_weather_in_status_bar) == 0) {
                    // Runs in a coroutine because showNowWeatherNotifyDialogFragment suspends
                    // while it loads the favorite names.
                    lifecycleScope.launch { showNowWeatherNotifyDialogFragment() }
                }
            }
            // Falls back to favorite 1 when no current id has been set yet.
            R.id.navigation_menu_update_time -> UpdateTimeDialogFragment.show(this, favoriteButtonViewModel.currentId.value ?: 1, false)
            R.id.navigation_menu_setting -> close(drawerLayout) {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.navigation_menu_delete_favorite -> DeleteFavoriteDialogFragment.showIfPossible(this)
            R.id.navigation_menu_change_favorite -> DeleteFavoriteDialogFragment.showChangeDialog(this)
            R.id.navigation_menu_set_favorite_nickname -> DeleteFavoriteDialogFragment.showNicknamePreDialog(this)
            R.id.navigation_menu_inquiry_to_mail -> {
                val subjectString = getString(R.string.inquiry_dradatra_weather)
                startActivity(Intent(Intent.ACTION_SENDTO, "mailto:support@mail.example?subject=$subjectString".toUri()).apply {
                    putExtra(Intent.EXTRA_SUBJECT, subjectString)
                })
            }
            R.id.navigation_menu_blog -> startActivity(Intent(Intent.ACTION_VIEW, "https://blog.example/m/".toUri()))
            R.id.navigation_menu_faq -> startActivity(Intent(Intent.ACTION_VIEW, "https://blog.example/m/38".toUri()))
            R.id.navigation_menu_dev_other_apps -> startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID".toUri()
                setPackage("com.android.vending")
            })
            // showDialog reuses a fragment that already has this tag, so repeated taps do not
            // stack copies of the dialog.
            R.id.navigation_menu_dev_info -> showDialog("DevInfoDialogFragment") { DevInfoDialogFragment() }
            else -> drawerLayout.closeDrawer(GravityCompat.START)
        }
        true
    }

    /**
     * All result launchers are created as fields because registerForActivityResult must be called
     * before the activity is started. A successful address pick returns the pager to position 0
     * without animation.
     */
    val startAddressForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) viewPager.setCurrentItem(0, false)
    }
    /**
     * Reached after checkAndRequest launched it for the alarm message id. It opens the alarm
     * screen for the favorite saved in alarmFavoriteId, which may be null.
     */
    val requestAlarmPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (HtmlParser.isRequestGranted(this, result)) startAlarmActivity(this, alarmFavoriteId)
    }
    /**
     * On a grant, starts the unique weather work with argument 2, the same call used for a restore
     * without a permission prompt.
     */
    val requestRestoredAlarmPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (HtmlParser.isRequestGranted(this, result)) WeatherUpdateWorker.beginUnique(this, 2)
    }
    /**
     * With a pending favorite, the notification is set for that favorite directly. A drawer
     * request (null) reopens the chooser dialog instead. When setNowWeatherNotify runs here, the
     * permission is already granted, so it does not request it again.
     */
    val requestNowWeatherNotifyPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (HtmlParser.isRequestGranted(this, result)) {
            val favoriteId = nowWeatherNotifyFavoriteId
            if (favoriteId != null) setNowWeatherNotify(this, favoriteId) else lifecycleScope.launch { showNowWeatherNotifyDialogFragment() }
        }
    }

    /**
     * Maps the rationale string passed to checkAndRequest onto its launcher. Any other message id
     * throws IllegalStateException through error.
     */
    override fun getPermissionLauncher(messageId: Int): ActivityResultLauncher<Array<String>> {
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
        // Both callbacks ignore the outcome. On success the form is loaded and shown only when the
        // consent library says it is required, and a failure is dropped.
        UserMessagingPlatform.getConsentInformation(this).requestConsentInfoUpdate(
            this,
            consentRequestParameters,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { } },
            { }
        )

        BannerAd.register(this)

        // From here the content draws behind the system bars. Below API 35 fitsSystemWindows on
        // the content layout adds the bar padding back, and the separate status bar background is
        // hidden.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val statusBarBackground = findViewById<View>(R.id.status_bar_background)
        // Looked up lazily, so below API 35, where neither branch touches it, the view is never
        // searched for.
        val navigationBarBackground by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.navigation_bar_background) }
        val mainContentLayout = findViewById<View>(R.id.main_content_layout)
        // From API 35 the content is drawn edge to edge, so the system bars get their own backgrounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setSystemBarInsets(mainContentLayout, statusBarBackground, { insets ->
                navigationBarBackground.updateLayoutParams { height = insets.bottom }
            })
        } else {
            mainContentLayout.fitsSystemWindows = true
            statusBarBackground.visibility = View.GONE
        }
        // A three-button bar gets the panel color. Otherwise the color is 0, which is fully
        // transparent.
        val navigationBarColor = if (is3ButtonsNavBar(getNavigationBarHeight())) getColor(R.color.background_panel) else 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            navigationBarBackground.setBackgroundColor(navigationBarColor)
        } else {
            window.navigationBarColor = navigationBarColor
        }

        val backPressPreventer = BackPressPreventer(this)
        // Back closes an open drawer first, then pops a panel from a back stack. Otherwise the
        // BackPressPreventer decides whether finish runs. Added with this activity's lifecycle, so
        // it comes after the FragmentManager's own callback and goes first.
        onBackPressedDispatcher.addCallback(this) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
            else if (!popBackStack()) backPressPreventer.handleOnBackPressed()
        }

        // init is a suspend function, so it runs in the lifecycle scope and is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch { init() }
    }

    // Pops the activity's back stack first, otherwise the first resumed child back stack that has entries.
    private fun popBackStack(): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
            return true
        }
        for (fragment in supportFragmentManager.fragments) {
            val childFragmentManager = fragment.childFragmentManager
            // Only a resumed fragment counts, so a back stack inside a page that is not resumed is
            // left alone.
            if (childFragmentManager.backStackEntryCount > 0 && fragment.isResumed) {
                childFragmentManager.popBackStackImmediate()
                return true
            }
        }
        return false
    }

    /**
     * Fields and views used by click listeners are assigned here. The order matters: viewPager and
     * viewPagerAdapter are set before the page selection from the intent at the end.
     */
    private suspend fun init() {
        val activity = this
        // Any stored value other than 63, including the default 0 on a first run, runs
        // AddressUpdater.update first. Only after that is 63 stored. If the update throws, nothing
        // is stored and the next launch runs it again.
        if (getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
                .getInt("record_address_db_version", 0) != 63
        ) {
            AddressUpdater.update(activity)
            getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit {
                putInt("record_address_db_version", 63)
            }
        }
        // The button at index i stands for favorite id i + 1. For example, favorite_button_3 is
        // favorite 3.
        val favoriteButtons = listOf<TextView>(
            findViewById(R.id.favorite_button_1),
            findViewById(R.id.favorite_button_2),
            findViewById(R.id.favorite_button_3),
            findViewById(R.id.favorite_button_4),
            findViewById(R.id.favorite_button_5),
        )
        val dustViewModel = ViewModelProvider(activity)[DustViewModel::class.java]
        // Selects exactly the button whose position equals the id: id 3 selects index 2 and clears
        // the others. It then passes the id to the dust and weather view models.
        favoriteButtonViewModel.currentId.observe(activity) { currentId ->
            favoriteButtons.forEachIndexed { index, button -> button.isSelected = index + 1 == currentId }
            dustViewModel.favoriteId.value = currentId
            weatherViewModel.favoriteId.value = currentId
        }
        // Indexed against the five views, so the emitted list must hold at most five entries. A
        // disabled slot shows the add-favorite label instead of a name.
        favoriteButtonViewModel.favoriteButtons.observe(activity) { buttons ->
            buttons.forEachIndexed { index, favoriteButton ->
                favoriteButtons[index].text = if (favoriteButton.enabled) favoriteButton.name else getString(R.string.add_favorite)
            }
        }
        favoriteButtons.forEachIndexed { index, button ->
            val position = index + 1
            button.setOnClickListener {
                // Opens the address list when the favorite slot cannot be selected.
                if (!favoriteButtonViewModel.setCurrentId(position)) {
                    startAddressForResult.launch(addressListIntent(position))
                }
            }
            // The popup menu reports the slot position together with the chosen item to
            // onFavoriteMenuItemClick.
            val menu = FavoritePopupMenu(position, button, ::onFavoriteMenuItemClick)
            button.setOnLongClickListener(FavoriteButtonLongClickListener(activity, index, menu.popupMenu))
        }

        // Type 0 with keys 0 to 3 in order, so here a page position equals its bottom-button key.
        // The offscreen limit of 4 keeps every page alive. User swiping is off, so pages change
        // only through the buttons and code.
        viewPagerAdapter = ViewPagerAdapter(activity, listOf(0, 1, 2, 3), 0)
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        pager.adapter = viewPagerAdapter
        pager.offscreenPageLimit = viewPagerAdapter.bottomButtons.size
        pager.isUserInputEnabled = false
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Translates the selected position back into its key before marking the button.
            override fun onPageSelected(position: Int) = selectBottomButton(viewPagerAdapter.bottomButtons[position])
        })
        viewPager = pager

        val arbiter = AnimationArbiter(activity, activity, "WeatherUpdateWorker", WeatherUpdateWorker.ONE_TIME_WORK_NAME)
        weatherViewModel.weatherBackground.observe(activity, arbiter.checkImmediately(findViewById(R.id.main_background_upper), findViewById(R.id.main_background_lower)))

        // These three lists and the key loop are indexed by the same key 0 to 3, which is also the
        // action passed to MainActivityClickListener. Keep them the same length and order.
        val bottomButtonIds = listOf(R.id.bottom_button_hour, R.id.bottom_button_week, R.id.bottom_button_whole_country, R.id.bottom_button_dust)
        val bottomButtonImages = listOf(R.drawable.ic_bottom_hour, R.drawable.ic_bottom_week, R.drawable.ic_bottom_whole_country, R.drawable.ic_bottom_dust)
        val bottomButtonTexts = listOf(R.string.hourly_forecast, R.string.weekly_forecast, R.string.whole_country_weather, R.string.fine_dust)
        for (key in 0..3) {
            val button = findViewById<View>(bottomButtonIds[key])
            button.setOnClickListener(MainActivityClickListener(activity, key))
            button.findViewById<ImageView>(R.id.bottom_button_image).setImageDrawable(SelectorUtils.bottomButtonImage(activity, bottomButtonImages[key]))
            button.findViewById<TextView>(R.id.bottom_button_text).setText(bottomButtonTexts[key])
            bottomButtons.put(key, button)
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        // Action 4 opens the drawer.
        findViewById<View>(R.id.menu_button).setOnClickListener(MainActivityClickListener(activity, 4))
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener(onNavigationItemSelectedListener)
        val header = navigationView.getHeaderView(0)
        val background = header.findViewById<ImageView>(R.id.background)
        val appIcon = header.findViewById<View>(R.id.app_icon)
        val appName = header.findViewById<View>(R.id.app_name)
        val appVersion = header.findViewById<TextView>(R.id.app_version)
        // Pushes the header icon below the status bar. API 30 and later read the current window
        // insets. Older versions use the system status_bar_height dimension, or 28 dp when that is
        // missing: at density 3.0 that is 84 px.
        appIcon.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin += if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowManager.currentWindowMetrics.windowInsets.getInsets(WindowInsets.Type.statusBars()).top
            } else {
                val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (identifier > 0) resources.getDimensionPixelSize(identifier) else (28 * resources.displayMetrics.density).toInt()
            }
        }
        appVersion.text = String.format("%s v%s", "2026-02-06", "4.5.11")
        // Only from API 35, where the drawer also draws behind the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val navigationBarHeight = getNavigationBarHeight()
            if (is3ButtonsNavBar(navigationBarHeight)) {
                // Fills the area behind a three-button navigation bar.
                val panel = View(activity)
                panel.setBackgroundColor(getColor(R.color.background_panel))
                navigationView.addView(panel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navigationBarHeight, Gravity.BOTTOM))
            }
        }
        background.setOnClickListener { Toast.makeText(activity, R.string.love, Toast.LENGTH_SHORT).show() }
        // Actions 5, 6 and 7 show the three header dialogs.
        appIcon.setOnClickListener(MainActivityClickListener(activity, 5))
        appName.setOnClickListener(MainActivityClickListener(activity, 6))
        appVersion.setOnClickListener(MainActivityClickListener(activity, 7))

        // Loading with the application context keeps the activity out of the loaders; the ids are the ad pages' own.
        NativeAdLoader.load(applicationContext, "YOUR_WHOLE_COUNTRY_AD_UNIT_ID")
        NativeAdLoader.load(applicationContext, "YOUR_DUST_AD_UNIT_ID")
        // The cached ads go with the main screen.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = NativeAdLoader.destroy()
        })
        UpdateStateIndicator(activity)

        // A data URI is read as a plain integer favorite id. Otherwise the extra is used, with a
        // default of 1.
        val data = intent.data
        val favoriteId = if (data != null) Integer.parseInt(data.toString()) else intent.getIntExtra("KEY_FAVORITE_ID", 1)
        favoriteButtonViewModel.setCurrentId(favoriteId)
        // A whole-country page in the intent posts an Event for that page and forces bottom button
        // 2.
        var bottomButton = intent.getIntExtra("KEY_BOTTOM_BUTTON", 0)
        val wholeCountryPage = intent.getIntExtra("KEY_WHOLE_COUNTRY", -1)
        if (wholeCountryPage != -1) {
            ViewModelProvider(activity)[EventViewModel.WholeCountryPage::class.java]._page.value = Event(wholeCountryPage)
            bottomButton = 2
        }
        // indexOf maps the bottom-button key (0 to 3) to its page position in the adapter list.
        viewPager.setCurrentItem(viewPagerAdapter.bottomButtons.indexOf(bottomButton), false)
        // Also selected directly, so the button is marked even when the pager stays on its current
        // page and reports no change.
        selectBottomButton(bottomButton)
        // Wrapping in Event lets the observer handle the request once.
        if (intent.getBooleanExtra("KEY_VISIBLE_YESTERDAY", false)) {
            ViewModelProvider(activity)[EventViewModel.YesterdayVisible::class.java]._visible.value = Event(true)
        }
        if (intent.getBooleanExtra("KEY_RESTORED_FAVORITE", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                lifecycleScope.launch {
                    // After a restore with alarms the notification permission is requested first.
                    // The work starts when the helper returns 0, or else once the guide's request
                    // is granted.
                    val restored = withContext(Dispatchers.IO) { FavoriteDatabase.getInstance(activity).alarmDao().hasAlarm() }
                    // A restore without alarms needs no prompt. With alarms, the work starts here
                    // only when checkAndRequest returns 0.
                    if (!restored || HtmlParser.checkAndRequest(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), R.string.required_to_display_restored_weather_alarm) == 0) {
                        WeatherUpdateWorker.beginUnique(activity, 2)
                    }
                }
            } else {
                WeatherUpdateWorker.beginUnique(activity, 2)
            }
        } else if (getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.auto_update_key), getString(R.string.auto_update_default).toBoolean())
        ) {
            WeatherUpdateWorker.enqueuePeriodic(activity)
        }
        TimeAlarmRegister.set(applicationContext)

        // The notice appears only while RecordUtils.noticeVersion is below 88.
        if (88 > RecordUtils.noticeVersion(activity)) {
            findViewById<ViewStub>(R.id.notice_fragment_stub).inflate()
            // After recreation the existing NoticeFragment is reused. Only a new one adds a back
            // stack entry, which lets popBackStack and the back button remove it.
            // commitAllowingStateLoss is used because init can resume after the state was saved,
            // where commit would throw.
            val fragment = supportFragmentManager.findFragmentByTag("NoticeFragment")
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.stub_fragment, fragment ?: NoticeFragment(), "NoticeFragment")
                if (fragment == null) addToBackStack("NoticeFragment")
            }.commitAllowingStateLoss()
        }

        // When nothing is stored, the time of emptyCalendar is the baseline.
        val lastChecked = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
            .getLong("record_app_update_last_checked_time", emptyCalendar.timeInMillis)
        // Checks for an app update at most every three hours.
        if (kstCalendar.timeInMillis > lastChecked + 10800000L) {
            // showAppUpdateDialogFragment catches its own exceptions, so a failed check does not
            // end init.
            lifecycleScope.launch { showAppUpdateDialogFragment() }
        }
    }

    /**
     * AddressListActivity receives the favorite slot to fill or change.
     */
    private fun addressListIntent(favoriteId: Int) =
        Intent(this, AddressListActivity::class.java).putExtra("KEY_FAVORITE_ID", favoriteId)

    /**
     * Creates the dialog only when no fragment with the tag exists. It is shown only when not
     * already added.
     */
    private fun showDialog(tag: String, create: () -> DialogFragment) {
        val dialog = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment ?: create()
        if (!dialog.isAdded) dialog.show(supportFragmentManager, tag)
    }

    // Handles a favorite's popup menu item; true when the item is one of the favorite menu entries.
    private fun onFavoriteMenuItemClick(favoriteId: Int, item: MenuItem): Boolean {
        when (item.itemId) {
            // Both helpers suspend, so they run in the lifecycle scope.
            R.id.favorite_menu_delete -> lifecycleScope.launch { FavoriteNicknameDialogFragment.confirmDelete(this@MainActivity, favoriteId) }
            R.id.favorite_menu_set_nickname -> lifecycleScope.launch { FavoriteNicknameDialogFragment.show(this@MainActivity, favoriteId) }
            R.id.favorite_menu_change -> startAddressForResult.launch(addressListIntent(favoriteId))
            R.id.favorite_menu_weather_alarm -> {
                // Same gate as the drawer entry. Here the favorite id is known and goes to the
                // alarm screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || HtmlParser.checkAndRequest(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), R.string.required_to_display_weather_alarm) == 0) {
                    startAlarmActivity(this, favoriteId)
                } else {
                    // The id is kept for the permission result.
                    alarmFavoriteId = favoriteId
                }
            }
            R.id.favorite_menu_now_weather_notify -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || HtmlParser.checkAndRequest(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), R.string.required_to_display_weather_in_status_bar) == 0) {
                    setNowWeatherNotify(this, favoriteId)
                } else {
                    // Kept for requestNowWeatherNotifyPermission, which sets the notification for
                    // this favorite once granted.
                    nowWeatherNotifyFavoriteId = favoriteId
                }
            }
            else -> return false
        }
        return true
    }

    /** The pages of the main pager (type 0), of the whole-country page (1) and of the fine-dust page (2), by page key. */
    class ViewPagerAdapter private constructor(
        fragmentManager: FragmentManager, lifecycle: Lifecycle, val bottomButtons: List<Int>, private val type: Int
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * An activity uses its own fragment manager. The fragment constructors use the child
         * fragment manager and the fragment's lifecycle, with type 1 or, for the dust pages, type
         * 2 with keys 0 to 4.
         */
        constructor(activity: FragmentActivity, bottomButtons: List<Int>, type: Int) :
            this(activity.supportFragmentManager, activity.lifecycle, bottomButtons, type)
        constructor(fragment: Fragment, bottomButtons: List<Int>) :
            this(fragment.childFragmentManager, fragment.lifecycle, bottomButtons, 1)
        constructor(fragment: Fragment) : this(fragment.childFragmentManager, fragment.lifecycle, listOf(0, 1, 2, 3, 4), 2)

        /**
         * Positions index into bottomButtons, so a page's key depends on the list's order and
         * content, not on its position.
         */
        override fun getItemCount() = bottomButtons.size

        /**
         * Chooses by the pair (type, key). For example, type 2 with key 3 gives DustImageFragment
         * with KEY_AIR_POLLUTION_SUBSTANCE 3 - 2 = 1, while key 2 gives the same class with 0. Any
         * pair not listed becomes AdFragment, but only (1, 4) and (2, 4) get an ad unit id.
         */
        override fun createFragment(position: Int): Fragment = when (type to bottomButtons[position]) {
            0 to 0 -> HourFragment()
            0 to 1 -> WeekFragment()
            0 to 2 -> WholeCountryFragment()
            0 to 3 -> DustFragment()
            1 to 0 -> WholeCountryWeatherFragment()
            1 to 1 -> RadarFragment()
            1 to 2 -> SatelliteFragment()
            1 to 3 -> WarningFragment()
            2 to 0 -> DustFigureFragment()
            2 to 1 -> DustForecastFragment()
            2 to 2, 2 to 3 -> DustImageFragment()
            else -> AdFragment()
        }.apply {
            when (type to bottomButtons[position]) {
                1 to 4 -> arguments = bundleOf("KEY_AD_UNIT_ID" to "YOUR_WHOLE_COUNTRY_AD_UNIT_ID")
                2 to 2, 2 to 3 -> arguments = bundleOf("KEY_AIR_POLLUTION_SUBSTANCE" to bottomButtons[position] - 2)
                2 to 4 -> arguments = bundleOf("KEY_AD_UNIT_ID" to "YOUR_DUST_AD_UNIT_ID")
            }
        }
    }

    /** Re-enqueues the periodic weather work after the hourly forecast interval changed, as the settings do. */
    fun diffWithIntervalOption() = WeatherUpdateWorker.enqueuePeriodic(this)

    // By key; the preferences hold their listeners only weakly.
    private val updatingListeners = HashMap<String, SharedPreferences.OnSharedPreferenceChangeListener>()

    /** While this activity lives, a change of the preference [key] re-enqueues the periodic weather work; a key registers once. */
    fun registerOnSharePreferenceChangeUpdating(key: String) {
        // The map holds a strong reference to each listener and makes a second call for the same
        // key do nothing.
        if (updatingListeners.containsKey(key)) return
        val preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
        // The preferences report every changed key, so only a change of this key re-queues the
        // work.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed -> if (changed == key) diffWithIntervalOption() }
        updatingListeners[key] = listener
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Unregistered when the activity is destroyed. The map entry stays, but the map goes away
        // with the activity.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = preferences.unregisterOnSharedPreferenceChangeListener(listener)
        })
    }

    /**
     * Marks only the view whose key equals buttonId. An id outside 0 to 3 clears every button.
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
            if (sharedPreferences_weather.getInt("setting_now_weather_notify_favorite_id", -1) != favoriteId) {
                val editor = sharedPreferences_weather.edit()
                editor.putInt("setting_now_weather_notify_favorite_id", favoriteId)
                editor.apply()
                NowWeatherNotify.notifyAsync(favoriteId, activity)
            }
            activity.lifecycleScope.launch {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    (activity as? PermissionLauncher)
                        ?.getPermissionLauncher(R.string.required_to_display_weather_in_status_bar)
                        ?.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                }
            }
        }

        @JvmStatic
        fun startAlarmActivity(context: Context, favoriteId: Int?) {
            val intent = Intent(context, AlarmActivity::class.java)
            favoriteId?.let { intent.putExtra("KEY_FAVORITE_ID", it) }
            context.startActivity(intent)
        }

        @JvmStatic
        fun initWeatherBackgroundDraw(backgroundView: View, backgroundOldView: View, drawable: Drawable) {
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

/**
 * The favorite names are loaded before the tag lookup, so they are fetched even when an existing
 * dialog is reused and its arguments stay unchanged. Only a new dialog receives them as a
 * parcelable list.
 */
internal suspend fun FragmentActivity.showNowWeatherNotifyDialogFragment() {
	// DialogFragment를 생성
	val argKeyFavoriteNames = "KEY_FAVORITE_NAMES"
	val tag = "NowWeatherNotifyDialogFragment"
	val favoriteNames = FavoriteUtils.getNames(this)
	supportFragmentManager
		.findFragmentByTag(tag)
		.let {
			it as? DialogFragment ?: NowWeatherNotifyDialogFragment().apply {
				arguments = Bundle().apply {
					putParcelableArrayList(argKeyFavoriteNames, favoriteNames)
				}
			}
		}
		.run {
			if (!isAdded) show(supportFragmentManager, tag)
		}
}

@WorkerThread
internal fun parseVersionInfo(url: String): Pair<String, String?>? {
	// 파싱을 시작
	val lines = HtmlParser.parse(url)
	val versionInfo: Pair<String?, String?> by lazy { HtmlParser.parseVersionV2(lines) }
	val strVersionParsed = versionInfo.first
	val changeLog = versionInfo.second
	return if (strVersionParsed != null) strVersionParsed to changeLog else null
}

/**
 * Any exception during fetch or parse is swallowed. putCheckedTime runs in finally, whether an
 * update was found, none was found or the check threw.
 */
internal suspend fun FragmentActivity.showAppUpdateDialogFragment() {
	try {
		// 버전과 변경로그를 파싱해 옴
		val nowEpochMilliseconds = System.currentTimeMillis()
		val url = "https://play.google.com/store/apps/details?id=$packageName&hl=ko"
		val versionInfo = withContext(Dispatchers.IO) { parseVersionInfo(url) }

		if (versionInfo != null) {
			val (strVersionParsed, changeLog) = versionInfo

			// 새로운 버전이 업데이트되었는지 확인
			val isNumber = strVersionParsed.all { ch ->
				ch.isDigit() || ch == '.'
			}

			val isUpdatable = isNumber && HtmlParser.shouldUpdate(strVersionParsed)
			if (isUpdatable) {
				val title = getString(R.string.there_is_a_new_version)
				val tag = "AppUpdateDialogFragment"
				// An existing dialog with the tag is reused as it is. Only a new one gets the
				// title and the change log, which may be null.
				var dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
				if (dialogFragment == null) {
					dialogFragment = AppUpdateDialogFragment()
					val bundle = Bundle()
					bundle.putString("KEY_TITLE", title)
					bundle.putString("KEY_MESSAGE", changeLog)
					dialogFragment.arguments = bundle
				}
				if (!dialogFragment.isAdded) dialogFragment.show(supportFragmentManager, tag)
			}
		}
	} catch (e: Exception) {
		// 확인에 실패해도 무시
	} finally {
		HtmlParser.putCheckedTime(this@showAppUpdateDialogFragment)
	}
}
