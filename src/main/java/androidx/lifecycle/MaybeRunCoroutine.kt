/*
 * Runs one of many unrelated coroutine bodies, chosen by classId, behind a single suspend function
 * object. The bodies cover LiveData builder runs, Room transaction and invalidation steps,
 * WorkManager constraint tracking, flow collection and forwarding, and app tasks such as
 * main-screen setup, deletes, backup, restore and dust display state. Each instance is built with
 * its branch number plus the capture, owner and number values that branch casts and reads. The
 * invoke argument carries what the caller supplies: a coroutine scope, a producer channel, a value
 * to emit or a file. Branches can build further instances: 15 launches 14, and 22 hands a 21
 * instance to the restore step.
 */
package androidx.lifecycle

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.PopupMenu
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures
import androidx.room.TransactionElement
import androidx.room.TriggerBasedInvalidationTracker
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.TAG as WORK_CONSTRAINTS_TAG
import androidx.work.impl.constraints.controllers.BaseConstraintController
import androidx.work.impl.constraints.controllers.`BaseConstraintController$track$1$listener$1`
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.constraints.trackers.TAG as CONSTRAINT_TRACKER_TAG
import androidx.work.impl.model.`WorkSpecDao_Impl$$ExternalSyntheticLambda13`
import com.google.android.gms.signin.zaa
import com.google.android.material.navigation.NavigationView
import com.google.firebase.components.`OptionalProvider$$ExternalSyntheticLambda0`
import com.kakao.adfit.xcga.`NV$$ExternalSyntheticLambda0`
import com.kakao.adfit.xcga.`qko$xcga$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.WeatherUpdateWorker
import okhttp3.Dispatcher
import okhttp3.internal.connection.Exchange
import okio.`Buffer$$ExternalSyntheticBUOutline4`
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.base.Event
import dradatra.library.tools.`DatabaseUtils$backup$2`
import dradatra.library.tools.`DatabaseUtils$restore$2`
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.navigationBarHeight
import dradatra.library.tools.random
import dradatra.library.tools.setCustomAnimations
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda0`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda13`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda22`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda3`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda4`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda5`
import dradatra.weather.activity.`MainActivity$$ExternalSyntheticLambda6`
import dradatra.weather.activity.`MainActivity$init$1$1`
import dradatra.weather.activity.`MainActivity$init$2`
import dradatra.weather.activity.`MainActivity$initNavigationView$3`
import dradatra.weather.activity.`MainActivity$initViewPager$1$1`
import dradatra.weather.activity.alarm.dialog.DeleteConfirmDialogFragment
import dradatra.weather.activity.main.DustFigureFragment
import dradatra.weather.activity.main.NoticeFragment
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.activity.settings.SettingsFragment
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.database.favorite.AlarmDao_Impl
import dradatra.weather.database.favorite.`AlarmDao_Impl$$ExternalSyntheticLambda13`
import dradatra.weather.database.favorite.FavoriteDao_Impl
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.Widget
import dradatra.weather.tools.TimeAlarmRegister
import dradatra.weather.tools.ad.`NativeAd$destroyWith$1`
import dradatra.weather.tools.migrate.`AddressUpdater$update$2`
import dradatra.weather.update.temp.`KeyLoader$$ExternalSyntheticLambda0`
import dradatra.weather.update.temp.`KeyLoader$$ExternalSyntheticLambda1`
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.backup.BackupUtils
import dradatra.weather.util.backup.RestoreUtils
import dradatra.weather.util.database.AlarmUtils
import dradatra.weather.util.database.`AlarmUtils$delete$2`
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.util.database.`FavoriteUtils$delete$2`
import dradatra.weather.util.database.`WidgetUtils$add$2`
import dradatra.weather.util.toAirPollutionState
import dradatra.weather.viewmodel.DustViewModel
import dradatra.weather.viewmodel.EventViewModel
import dradatra.weather.widget.WidgetUpdater
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

/**
 * One suspend block per [classId]; [capture] and [owner] hold the values the block works on,
 * [number] an extra int argument.
 */
@Suppress("UNCHECKED_CAST")
public class MaybeRunCoroutine(
  private val classId: Int,
  private val capture: Any? = null,
  private val owner: Any? = null,
  private val number: Int = 0,
) : suspend (Any?) -> Any? {

  /**
   * The casts on capture, owner and input in each branch are the contract for that classId, so a
   * wrongly built instance fails with ClassCastException only when invoked. Most branches return
   * Unit. Branches 3, 5 to 7, 21 and 22 return whatever their delegated call returns, branch 15
   * can return null early, and the else branch returns the updated Dust.
   */
  public override suspend fun invoke(input: Any?): Any? {
    return when (classId) {
      0 -> {
        val runner = owner as BlockRunner<Any?>
        // The builder block receives a scope bound to the runner's live data and to the context of
        // the coroutine running this branch. onDone runs only after the block returns normally,
        // because an exception from the block skips it.
        val scope = LiveDataScopeImpl(
          runner.liveData as CoroutineLiveData<Any?>,
          (input as CoroutineScope).coroutineContext,
        )
        (runner.block as suspend (Any?) -> Any?).invoke(scope)
        (runner.onDone as () -> Any?).invoke()
        Unit
      }
      1 -> {
        // Detaches the target's current source before setting capture directly as its value.
        val target = (owner as LiveDataScopeImpl<Any?>).target
        target.clearSource()
        target.setValue(capture)
        Unit
      }
      2 -> {
        // capture must be the API 33 ext 5 implementation; owner is the Uri passed to
        // registerTrigger on its measurement manager.
        val measurementManager = (capture as MeasurementManagerFutures.Api33Ext5JavaImpl).mMeasurementManager
        measurementManager.registerTrigger(owner as Uri)
        Unit
      }
      3 -> {
        // owner runs only when the caller's coroutine context carries a TransactionElement;
        // otherwise the message goes to the helper and the branch yields null.
        if ((input as CoroutineScope).coroutineContext[TransactionElement.Key] != null) {
          (owner as suspend () -> Any?).invoke()
        } else {
          `Buffer$$ExternalSyntheticBUOutline4`.m("Expected a TransactionElement in the CoroutineContext but none was found.")
          null
        }
      }
      4 -> {
        // finally runs owner's callback whether notifyInvalidation returns or throws; an exception
        // still propagates after the callback.
        val onDone = owner as () -> Any?
        try {
          (capture as TriggerBasedInvalidationTracker).notifyInvalidation()
        } finally {
          onDone.invoke()
        }
        Unit
      }
      // Branches 5 and 7 pass owner unchanged to the capture function.
      5, 7 -> (capture as suspend (Any?) -> Any?).invoke(owner)
      // The Ref is read at call time, so the function sees whatever element was stored in it
      // before invoke, not the value it held when this instance was built.
      6 -> (capture as suspend (Any?) -> Any?).invoke((owner as Ref.ObjectRef<*>).element)
      8 -> {
        // If the coroutine is still active after one second, it logs and offers ConstraintsNotMet
        // on owner's channel. trySend does not suspend, so a closed channel simply drops the
        // value.
        delay(1000L)
        Logger.LogcatLogger.get().debug(
          WORK_CONSTRAINTS_TAG,
          "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms",
        )
        (owner as ProducerScope<ConstraintsState>).trySend(ConstraintsState.ConstraintsNotMet(7))
        Unit
      }
      9 -> {
        // Registers a listener for this controller on its tracker and sends an initial constraint
        // state. The producer then stays alive until its channel closes.
        val channel = input as ProducerScope<ConstraintsState>
        val controller = owner as BaseConstraintController<Any?>
        val listener = `BaseConstraintController$track$1$listener$1`(controller, channel)
        val tracker = controller.tracker as ConstraintTracker<Any?>
        // Holding the tracker lock keeps the first-listener check, the currentState read and
        // startTracking together, so other code using the same lock cannot interleave with them.
        synchronized(tracker.lock) {
          // Nothing is started or sent unless add reports the listener as newly added.
          if (tracker.listeners.add(listener)) {
            // The first listener starts tracking from the current system state.
            if (tracker.listeners.size == 1) {
              // currentState is read before startTracking, so the check below already has a fresh
              // value for this first listener.
              tracker.currentState = tracker.readSystemState()
              Logger.LogcatLogger.get().debug(
                CONSTRAINT_TRACKER_TAG,
                tracker.javaClass.simpleName + ": initial state = " + tracker.currentState,
              )
              tracker.startTracking()
            }
            // isConstrained true maps to ConstraintsNotMet with the controller's reason, and false
            // maps to ConstraintsMet. Example: the first listener triggers readSystemState and
            // gets a result from that fresh state, while a second listener reuses the stored
            // currentState without a new read.
            val state = if (controller.isConstrained(tracker.currentState)) {
              ConstraintsState.ConstraintsNotMet(controller.reason)
            } else {
              ConstraintsState.ConstraintsMet
            }
            channel.trySend(state)
          }
        }
        // awaitClose suspends until the channel is closed or the collector cancels, then runs the
        // block built from controller and listener.
        channel.awaitClose(`NV$$ExternalSyntheticLambda0`(2, controller, listener) as () -> Unit)
        Unit
      }
      10 -> {
        (owner as ChannelFlow<Any?>).collectTo(input as ProducerScope<Any?>)
        Unit
      }
      11 -> {
        ((owner as ChannelFlowOperatorImpl<Any?>).flow as Flow<Any?>).collect(input as FlowCollector<Any?>)
        Unit
      }
      12 -> {
        (capture as Flow<Any?>).collect(owner as FlowCollector<Any?>)
        Unit
      }
      13 -> {
        (owner as FlowCollector<Any?>).emit(input)
        Unit
      }
      14 -> {
        val activity = owner as FragmentActivity
        // The init task runs on the IO dispatcher, and its Boolean result decides whether a
        // permission check comes before the update worker starts.
        val restored = withContext(
          Dispatchers.IO,
          `MainActivity$init$1$1`(activity, null, 0) as suspend CoroutineScope.() -> Boolean,
        )
        if (restored) {
          val mainActivity = capture as MainActivity
          // The worker starts only when the check returns 0; any other result leaves it unstarted
          // in this branch. When the init task returns false, the worker starts without a check.
          if (HtmlParser.`checkAndRequest$default`(
              mainActivity,
              arrayOf("android.permission.POST_NOTIFICATIONS"),
              R.string.required_to_display_restored_weather_alarm,
            ) == 0
          ) {
            WeatherUpdateWorker.beginUnique(activity, 2)
          }
        } else {
          WeatherUpdateWorker.beginUnique(activity, 2)
        }
        Unit
      }
      15 -> {
        val activity = capture as MainActivity
        // The address update runs on IO only when the stored version differs from 63. The version
        // is written after the update finishes, so an update that throws leaves the old number in
        // place and runs again on the next call.
        if (activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), 0)
            .getInt("record_address_db_version", 0) != 63
        ) {
          withContext(
            Dispatchers.IO,
            `AddressUpdater$update$2`(activity, null) as suspend CoroutineScope.() -> Any?,
          )
          val sharedPreferences = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), 0)
          val editor = sharedPreferences.edit()
          editor.putInt("record_address_db_version", 63)
          editor.apply()
        }
        // capture supplies the activity used for views, preferences and lifecycle, and owner the
        // MainActivity whose fields this branch fills in.
        val mainActivity = owner as MainActivity
        // Five favorite buttons in layout order; list index 0 becomes position 1 below.
        val favoriteButtons = listOf<TextView>(
          activity.findViewById(R.id.favorite_button_1),
          activity.findViewById(R.id.favorite_button_2),
          activity.findViewById(R.id.favorite_button_3),
          activity.findViewById(R.id.favorite_button_4),
          activity.findViewById(R.id.favorite_button_5),
        )
        // If the view model class has no qualified name, viewModelOf yields null and the whole
        // branch returns null, skipping all remaining setup.
        val dustViewModel = viewModelOf(activity, DustViewModel::class) ?: return null
        // Both observers use the activity as lifecycle owner, so they receive values only while it
        // is active and are dropped when it is destroyed.
        mainActivity.favoriteButtonViewModel._currentId.observe(
          activity,
          `Transformations$sam$androidx_lifecycle_Observer$0`(
            `qko$xcga$$ExternalSyntheticLambda0`(mainActivity, favoriteButtons, dustViewModel, 3),
            1,
          ),
        )
        mainActivity.favoriteButtonViewModel.favoriteButtons.observe(
          activity,
          `Transformations$sam$androidx_lifecycle_Observer$0`(
            `qko$xcga$$ExternalSyntheticLambda0`(mainActivity, activity, favoriteButtons, 5),
            1,
          ),
        )
        val menuAction = `MainActivity$$ExternalSyntheticLambda3`(activity, mainActivity)
        // Each button gets a click action and its own popup menu, both keyed by the 1-based
        // position.
        favoriteButtons.forEachIndexed { index, button ->
          val position = index + 1
          button.setOnClickListener(`MainActivity$$ExternalSyntheticLambda4`(mainActivity, position, activity))
          val context = button.context
          val menu = PopupMenu(context, button, 0, R.attr.popupMenuStyle, 0)
          val menuBuilder = menu.mMenu
          SupportMenuInflater(context).inflate(R.menu.activity_main_favorite_button, menuBuilder)
          // The first button's menu hides the delete item, so slot 1 cannot be deleted through
          // this menu.
          if (position == 1) {
            menuBuilder.findItem(R.id.favorite_menu_delete).isVisible = false
          }
          // menuAction is shared by all menus; each menu's click listener carries its own
          // position.
          menu.mMenuItemClickListener = `MainActivity$$ExternalSyntheticLambda5`(position, menuAction)
          button.setOnLongClickListener(`MainActivity$$ExternalSyntheticLambda6`(mainActivity, index, menu))
        }

        // The pager shows pages 0 to 3, and offscreenPageLimit is set to the size of the adapter's
        // bottomButtons. Swiping is disabled, so only code or button clicks change the page.
        mainActivity.viewPagerAdapter = MainActivity.ViewPagerAdapter(activity, listOf(0, 1, 2, 3), 0)
        val pager = activity.findViewById<View>(R.id.view_pager) as ViewPager2
        pager.adapter = mainActivity.viewPagerAdapter
        pager.offscreenPageLimit = mainActivity.viewPagerAdapter.bottomButtons.size
        pager.isUserInputEnabled = false
        (pager.mExternalPageChangeCallbacks.`this$0` as ArrayList<Any?>)
          .add(`MainActivity$initViewPager$1$1`(0, mainActivity))
        mainActivity.viewPager = pager

        val arbiter = AnimationArbiter(activity, activity, "WeatherUpdateWorker", "OneTimeWeatherUpdateWorker")
        val backgroundLower = activity.findViewById<View>(R.id.main_background_lower)
        val backgroundUpper = activity.findViewById<View>(R.id.main_background_upper)
        mainActivity.weatherViewModel.weatherBackground.observe(
          activity,
          `Transformations$sam$androidx_lifecycle_Observer$0`(
            `MainActivity$$ExternalSyntheticLambda0`(mainActivity, arbiter, backgroundUpper, backgroundLower, 0),
            1,
          ),
        )

        // Each bottom button gets click index 0 to 3, an icon and a label, and is stored under
        // that same key in bottomButtons.
        val bottomButtons = mainActivity.bottomButtons
        val bottomButtonImage = SelectorUtils.bottomButtonImage
        val hourButton = activity.findViewById<View>(R.id.bottom_button_hour)
        hourButton.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 0))
        hourButton.findViewById<ImageView>(R.id.bottom_button_image)
          .setImageDrawable(bottomButtonImage.invoke(activity, R.drawable.ic_bottom_hour) as Drawable?)
        hourButton.findViewById<TextView>(R.id.bottom_button_text).setText(R.string.hourly_forecast)
        bottomButtons.put(0, hourButton)
        val weekButton = activity.findViewById<View>(R.id.bottom_button_week)
        weekButton.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 1))
        weekButton.findViewById<ImageView>(R.id.bottom_button_image)
          .setImageDrawable(bottomButtonImage.invoke(activity, R.drawable.ic_bottom_week) as Drawable?)
        weekButton.findViewById<TextView>(R.id.bottom_button_text).setText(R.string.weekly_forecast)
        bottomButtons.put(1, weekButton)
        val wholeCountryButton = activity.findViewById<View>(R.id.bottom_button_whole_country)
        wholeCountryButton.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 2))
        wholeCountryButton.findViewById<ImageView>(R.id.bottom_button_image)
          .setImageDrawable(bottomButtonImage.invoke(activity, R.drawable.ic_bottom_whole_country) as Drawable?)
        wholeCountryButton.findViewById<TextView>(R.id.bottom_button_text).setText(R.string.whole_country_weather)
        bottomButtons.put(2, wholeCountryButton)
        val dustButton = activity.findViewById<View>(R.id.bottom_button_dust)
        dustButton.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 3))
        dustButton.findViewById<ImageView>(R.id.bottom_button_image)
          .setImageDrawable(bottomButtonImage.invoke(activity, R.drawable.ic_bottom_dust) as Drawable?)
        dustButton.findViewById<TextView>(R.id.bottom_button_text).setText(R.string.fine_dust)
        bottomButtons.put(3, dustButton)

        mainActivity.drawerLayout = activity.findViewById<View>(R.id.drawer_layout) as DrawerLayout
        activity.findViewById<View>(R.id.menu_button)
          .setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 4))
        val navigationView = activity.findViewById<NavigationView>(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener(mainActivity.onNavigationItemSelectedListener)
        val header = navigationView.presenter.headerLayout.getChildAt(0)
        val background = header.findViewById<ImageView>(R.id.background)
        val appIcon = header.findViewById<View>(R.id.app_icon)
        val appName = header.findViewById<View>(R.id.app_name)
        val appVersion = header.findViewById<TextView>(R.id.app_version)
        val params = appIcon.layoutParams as ViewGroup.MarginLayoutParams
        val topMargin = params.topMargin
        val sdkInt = Build.VERSION.SDK_INT
        // From API 30 the status bar height comes from the window insets. Earlier versions use the
        // platform dimen resource, or 28 dp scaled by display density if that resource is missing;
        // for example, density 3.0 gives 84 px.
        val statusBarHeight = if (sdkInt >= 30) {
          activity.windowManager.currentWindowMetrics.windowInsets
            .getInsets(WindowInsets.Type.statusBars()).top
        } else {
          val resources = activity.resources
          val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
          if (identifier > 0) {
            resources.getDimensionPixelSize(identifier)
          } else {
            (28 * resources.displayMetrics.density).toInt()
          }
        }
        // The header icon moves down by the status bar height, added to its existing layout
        // margin.
        params.topMargin = topMargin + statusBarHeight
        appIcon.layoutParams = params
        activity.lifecycleScope.launch(
          block = `MainActivity$initNavigationView$3`(background, mainActivity, activity, null, 0)
            as suspend CoroutineScope.() -> Unit,
        )
        appVersion.text = String.format("%s v%s", "2026-02-06", "4.5.11")
        // From API 35 a panel is added when is3ButtonsNavBar holds. It is full width (-1 is
        // MATCH_PARENT), navigationBarHeight tall and bottom-aligned (80 is Gravity.BOTTOM).
        if (sdkInt >= 35) {
          val navigationBarHeight = activity.navigationBarHeight
          if (mainActivity.is3ButtonsNavBar(navigationBarHeight)) {
            // Fills the area behind a three-button navigation bar.
            val panel = View(activity)
            panel.setBackgroundColor(activity.getColor(R.color.background_panel))
            navigationView.addView(panel, FrameLayout.LayoutParams(-1, navigationBarHeight, 80))
          }
        }
        background.setOnClickListener(`MainActivity$$ExternalSyntheticLambda22`(activity, 0))
        appIcon.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 5))
        appName.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 6))
        appVersion.setOnClickListener(`MainActivity$$ExternalSyntheticLambda13`(mainActivity, 7))

        val applicationContext = activity.applicationContext
        // Both native ads load against the application context, while the observer added next is
        // tied to this activity's lifecycle.
        NativeAdLoader.load(applicationContext, "YOUR_NATIVE_AD_UNIT_ID_1")
        NativeAdLoader.load(applicationContext, "YOUR_NATIVE_AD_UNIT_ID_2")
        activity.lifecycle.addObserver(`NativeAd$destroyWith$1`())
        Exchange(activity)

        val intent = activity.intent
        val data = intent.data
        // A data Uri takes priority over the extra, and its whole string must parse as a decimal
        // int or parseInt throws NumberFormatException. Without data, the extra defaults to
        // favorite 1.
        val favoriteId = if (data != null) {
          Integer.parseInt(data.toString())
        } else {
          intent.getIntExtra("KEY_FAVORITE_ID", 1)
        }
        mainActivity.favoriteButtonViewModel.setCurrentId(favoriteId)
        var bottomButton = intent.getIntExtra("KEY_BOTTOM_BUTTON", 0)
        val wholeCountryPage = intent.getIntExtra("KEY_WHOLE_COUNTRY", -1)
        // A whole-country page in the extras is posted as a one-shot Event and forces bottom
        // button 2, overriding KEY_BOTTOM_BUTTON. Example: KEY_BOTTOM_BUTTON 3 with
        // KEY_WHOLE_COUNTRY 1 opens button 2.
        if (wholeCountryPage != -1) {
          val pageViewModel = viewModelOf(activity, EventViewModel.WholeCountryPage::class) ?: return null
          pageViewModel._page.setValue(Event(wholeCountryPage))
          bottomButton = 2
        }
        // indexOf turns the button key into a pager position through the adapter's list, and false
        // makes the jump without smooth scrolling. A key missing from that list yields -1.
        mainActivity.viewPager.setCurrentItem(mainActivity.viewPagerAdapter.bottomButtons.indexOf(bottomButton), false)
        mainActivity.selectBottomButton(bottomButton)
        if (intent.getBooleanExtra("KEY_VISIBLE_YESTERDAY", false)) {
          val yesterdayViewModel = viewModelOf(activity, EventViewModel.YesterdayVisible::class) ?: return null
          yesterdayViewModel._visible.setValue(Event(true))
        }
        if (intent.getBooleanExtra("KEY_RESTORED_FAVORITE", false)) {
          // POST_NOTIFICATIONS is a runtime permission only from API 33, so only there does the
          // start go through branch 14 and its check; below 33 the worker starts at once.
          if (sdkInt >= 33) {
            activity.lifecycleScope.launch(
              block = MaybeRunCoroutine(14, mainActivity, activity) as suspend CoroutineScope.() -> Unit,
            )
          } else {
            WeatherUpdateWorker.beginUnique(activity, 2)
          }
        } else {
          val autoUpdateKey = activity.getString(R.string.auto_update_key)
          val autoUpdateDefault = activity.getString(R.string.auto_update_default).toBoolean()
          // Otherwise periodic updates are enqueued only when the auto-update preference is true.
          // Its default is the resource string parsed with toBoolean, which is true only for
          // "true" in any letter case.
          if (activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), 0)
              .getBoolean(autoUpdateKey, autoUpdateDefault)
          ) {
            WeatherUpdateWorker.enqueuePeriodic(activity)
          }
        }
        TimeAlarmRegister.set(activity.applicationContext)
        activity.lifecycleScope.launch(
          block = `MainActivity$init$2`(activity, null, 0) as suspend CoroutineScope.() -> Unit,
        )

        // The notice fragment is shown only while the stored notice version is below 88.
        if (88 > activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), 0)
            .getInt("record_notice_version", 0)
        ) {
          val fragmentManager = mainActivity.supportFragmentManager
          val record = BackStackRecord(fragmentManager)
          // The stub is inflated first, then the transaction replaces the container with an
          // existing NoticeFragment found by tag, or a new one.
          activity.findViewById<ViewStub>(R.id.notice_fragment_stub).inflate()
          record.setCustomAnimations()
          val fragment = fragmentManager.findFragmentByTag("NoticeFragment")
          record.replace(R.id.stub_fragment, fragment ?: NoticeFragment(), "NoticeFragment")
          // Only a newly created fragment is added to the back stack, so running this again does
          // not stack another entry.
          if (fragment == null) {
            record.addToBackStack("NoticeFragment")
          }
          record.commitInternal(true, true)
        }

        // A missing timestamp falls back to emptyCalendar's time. Example: a check recorded at
        // 09:00 allows the next one only after 12:00 on the kstCalendar clock.
        val lastChecked = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), 0)
          .getLong("record_app_update_last_checked_time", emptyCalendar.timeInMillis)
          .toCalendar()
        // Checks for an app update at most every three hours.
        if (kstCalendar.timeInMillis > lastChecked.timeInMillis + 10800000L) {
          activity.lifecycleScope.launch(
            block = `MainActivity$init$2`(activity, null, 1) as suspend CoroutineScope.() -> Unit,
          )
        }
        Unit
      }
      16 -> {
        val activity = capture as FragmentActivity
        // The alarm id comes from the dialog's arguments; requireArguments throws if the dialog
        // has none.
        val id = (owner as DeleteConfirmDialogFragment).requireArguments().getInt("KEY_ID")
        withContext(
          Dispatchers.IO,
          `AlarmUtils$delete$2`(id, 0, activity, null) as suspend CoroutineScope.() -> Any?,
        )
        Unit
      }
      17 -> {
        val fragment = owner as DustFigureFragment
        val activity = capture as FragmentActivity
        // When no refresh is due, the current dust value is redrawn if present and a short toast
        // (0 is LENGTH_SHORT) is shown.
        if (TimeChecker.shouldUpdateDustFigure(activity)) {
          DustFigureUpdateWorker.beginUnique(-1, activity)
        } else {
          val value = fragment.viewModel.dust.value
          if (value != null) {
            fragment.updateUiAnimate(value)
          }
          Toast.makeText(activity, R.string.this_is_the_latest_data, 0).show()
        }
        Unit
      }
      18 -> {
        val activity = capture as FragmentActivity
        // toIntArray makes a new array before the IO work starts, so later changes to the list do
        // not reach the delete.
        val ids = (owner as ArrayList<Int>).toIntArray()
        withContext(
          Dispatchers.IO,
          `FavoriteUtils$delete$2`(activity, ids, null) as suspend CoroutineScope.() -> Any?,
        )
        Unit
      }
      19 -> {
        val context = (owner as SettingsFragment).requireContext()
        // The backup result must be a String, or the cast throws; it is shown in a long toast (1
        // is LENGTH_LONG).
        val message = withContext(
          Dispatchers.IO,
          `DatabaseUtils$backup$2`(
            context,
            `KeyLoader$$ExternalSyntheticLambda1`(24),
            BackupUtils.backupFileName,
            null,
            0,
          ) as suspend CoroutineScope.() -> Any?,
        )
        Toast.makeText(context, message as String, 1).show()
        Unit
      }
      20 -> {
        val widget = owner as Widget
        val activity = capture as FragmentActivity
        // The widget is saved on IO first, and updateAsync runs only after that save completes.
        withContext(
          Dispatchers.IO,
          `WidgetUtils$add$2`(activity, widget, null, 0) as suspend CoroutineScope.() -> Any?,
        )
        WidgetUpdater.updateAsync(activity, widget)
        Unit
      }
      21 -> {
        // Expects a File as input and passes its absolute path, together with owner's Context, to
        // the restore step.
        val file = input as File
        RestoreUtils.restore(owner as Context, file.absolutePath)
      }
      22 -> {
        val context = capture as Context
        val uri = owner as Uri
        // Builds a branch 21 instance with this context as owner and passes it to the restore task
        // as its restore callback.
        val restore = MaybeRunCoroutine(21, owner = context)
        withContext(
          Dispatchers.IO,
          `DatabaseUtils$restore$2`(uri, context, BackupUtils.backupFileName, restore, null)
            as suspend CoroutineScope.() -> Any?,
        )
      }
      23 -> {
        // number is the alarm id. The first blocking call writes the calendar for that id through
        // the DAO.
        val dao = AlarmUtils.dao.invoke(capture as Context) as AlarmDao_Impl
        val id = number
        val calendar = owner as Calendar
        val database = dao.__db
        zaa.performBlocking(database, false, true, `AlarmDao_Impl$$ExternalSyntheticLambda13`(dao, calendar, id))
        // The second call's Boolean result decides whether setEnabled(id, true) runs: it runs only
        // when that result is false.
        if (!(zaa.performBlocking(database, true, false, `WorkSpecDao_Impl$$ExternalSyntheticLambda13`(id, 3)) as Boolean)) {
          dao.setEnabled(id, true)
        }
        Unit
      }
      24 -> {
        // number is the favorite id, and owner is the text passed with it to the blocking write on
        // the favorite database.
        val dao = FavoriteUtils.dao.invoke(capture as Context) as FavoriteDao_Impl
        val id = number
        val text = owner as String
        zaa.performBlocking(dao.__db, false, true, `KeyLoader$$ExternalSyntheticLambda0`(text, id, 4))
        Unit
      }
      else -> {
        // Recomputes the display state of capture's Dust in place and returns that same object.
        val model = owner as DustViewModel
        System.currentTimeMillis()
        val dust = capture as Dust
        // updateLevel receives number, and the worst level it leaves behind drives every field set
        // below.
        dust.updateLevel(number, true)
        dust.uiState = dust.worstLevel.toAirPollutionState()
        val worstLevel = dust.worstLevel
        // Levels 0 to 3 get their own drawable. Any other value, including -1, falls back to gray.
        dust.uiStateBackground = when (worstLevel) {
          0 -> R.drawable.level_rectangle_blue
          1 -> R.drawable.level_rectangle_green_dark
          2 -> R.drawable.level_rectangle_yellow_dark
          3 -> R.drawable.level_rectangle_red_dark
          else -> R.drawable.level_rectangle_gray
        }
        // Level -1 shows no_data. Any other level picks a random string resource from stateGuides
        // for that level, so each level reached here needs a non-empty list, or the cast or
        // nextInt(0) throws.
        dust.uiStateGuide = if (worstLevel == -1) {
          R.string.no_data
        } else {
          val guides = model.stateGuides.get(worstLevel) as List<*>
          (guides[random.nextInt(guides.size)] as Number).toInt()
        }
        // SimpleDateFormat is not thread safe, so a copy formats the time.
        val format = ANNOUNCED_TIME_FORMAT.clone() as SimpleDateFormat
        // The announced time is formatted with a cloned formatter, not the shared
        // ANNOUNCED_TIME_FORMAT.
        dust.uiAnnouncedTime = format.format(dust.announcedTime.time)
        dust
      }
    }
  }

  /**
   * Builds a provider from the activity's store, factory and creation extras. It fetches the model
   * under the default-key prefix plus the class's qualified name, the key ViewModelProvider uses
   * for a plain lookup by class, so other lookups of that class in this activity get the same
   * instance.
   */
  private fun <T : ViewModel> viewModelOf(activity: MainActivity, modelClass: KClass<T>): T? {
    val provider = Dispatcher(
      activity.viewModelStore,
      activity.defaultViewModelProviderFactory,
      activity.defaultViewModelCreationExtras,
    )
    val qualifiedName = modelClass.qualifiedName
    // Local and anonymous classes have no qualified name; the message goes to the helper and null
    // is returned, which makes branch 15 stop.
    if (qualifiedName == null) {
      `OptionalProvider$$ExternalSyntheticLambda0`.`m$3`("Local and anonymous classes can not be ViewModels")
      return null
    }
    return provider.`getViewModel$lifecycle_viewmodel`(
      modelClass,
      "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName,
    ) as T
  }
}
