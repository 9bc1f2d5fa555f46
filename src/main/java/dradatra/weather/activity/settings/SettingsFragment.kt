/*
 * Builds the main settings screen from the settings XML and attaches behaviour to single
 * preferences: switching to external weather icons, refreshing widgets after appearance changes,
 * backing up and restoring the favorites database, and an optional privacy-options entry. Below
 * Android 10, the icon, backup and restore actions first go through HtmlParser.checkAndRequest for
 * storage access. When that call does not return 0, the work continues later in one of the three
 * permission launchers held as fields. The update and hourly-forecast intervals are captured in
 * onViewCreated and compared in onDestroy to decide whether WeatherUpdateWorker is rescheduled or
 * cancelled.
 */
package dradatra.weather.activity.settings

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.DatabaseUtils
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.PermissionLauncher
import dradatra.weather.R
import dradatra.weather.tools.image.WeatherIcon
import dradatra.weather.update.alarm.NowWeatherNotify
import dradatra.weather.widget.WidgetUpdater
import dradatra.weather.activity.MainActivity
import dradatra.weather.util.backup.BackupUtils
import dradatra.weather.util.backup.restore

class SettingsFragment : PreferenceFragmentCompat(), PermissionLauncher {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
    }

    /**
     * The listener asks WidgetUpdater to redraw the widgets and returns true so the new value is
     * still saved. A key missing from the XML is skipped without error.
     */
    private fun initWidgetUpdateAfterChange(keyId: Int) {
        findPreference<Preference>(getString(keyId))?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, _ ->
            WidgetUpdater.updateAsync(preference.context.applicationContext, null)
            true
        }
    }

    /**
     * Maps each of the three message ids this class passes to checkAndRequest onto its matching
     * launcher. Any other id throws IllegalArgumentException.
     */
    override fun getPermissionLauncher(messageId: Int): ActivityResultLauncher<*>? {
        return when (messageId) {
            R.string.required_to_load_image_on_external_storage -> requestCustomIconPermission
            R.string.required_to_backup_location -> requestBackupPermission
            R.string.required_to_restore_location -> requestRestorePermission
            else -> throw IllegalArgumentException("Wrong message.")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.setting)
        }

        // allow to use external images for weather icon
        findPreference<Preference>(getString(R.string.custom_icon_key))?.let {
            // Returning false from this listener rejects the checkbox change, so the stored value
            // stays as it was. This happens while storage permission is still pending or when the
            // external icons are not valid.
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                // change weather icon as it's checked status
                // returning true means value changes by SharedPreference.
                val context = preference.context.applicationContext
                val weatherIcon = WeatherIcon.getInstance(context)

                // newValue is the checkbox's proposed state. Parsing its string form gives true
                // only for "true", ignoring case.
                val checkedState = newValue.toString().toBoolean()

                // Below Android 10, a nonzero result from checkAndRequest rejects the change for
                // now. If the user then grants access, requestCustomIconPermission repeats the
                // switch and ticks the box itself.
                if (checkedState) {
                    // required below SDK 29
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // check external storage permission
                        if (HtmlParser.checkAndRequest(this,
                                arrayOf(WRITE_EXTERNAL_STORAGE),
                                R.string.required_to_load_image_on_external_storage) != 0) return@OnPreferenceChangeListener false
                    }

                    // use external images
                    if (weatherIcon.isValidExternalIcons) {
                        // The current set is released before the external images are loaded into
                        // the same shared WeatherIcon instance.
                        weatherIcon.release()
                        weatherIcon.loadExternal()
                    } else {
                        Toast.makeText(context, R.string.failed_icon_loading_and_refer_to_blog, Toast.LENGTH_SHORT).show()
                        // When the external images are not usable, a short toast is shown and a
                        // fixed web page is opened with ACTION_VIEW. The change is then rejected.
                        startActivity(Intent(Intent.ACTION_VIEW, "https://weather-blog.example/m/62".toUri()))

                        return@OnPreferenceChangeListener false
                    }
                } else {
                    // use internal images
                    weatherIcon.release()

                    context.getString(R.string.weather_icon_key).let { key ->
                        val index = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0)
                        // Falls back to the saved internal set index, which is 0 when none was
                        // chosen. WeatherIconFragment writes this same key.
                        weatherIcon.loadInternal(index)
                    }
                }

                // update
                NowWeatherNotify.notifyAsync(-1, context)
                // The current-weather notification and the widgets are refreshed so they redraw
                // with the newly loaded icons.
                WidgetUpdater.updateAsync(context, null)

                // restart main activity
                this.activity?.finishAffinity()

                // finishAffinity closes this task's activities, and MainActivity is started as a
                // new task so every screen is rebuilt with the new icons. The new value is still
                // saved because the listener returns true afterwards.
                startActivity(Intent(this.context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                })

                true
            }
        }

        // set listener to update widget after these preferences change
        initWidgetUpdateAfterChange(R.string.color_key)
        initWidgetUpdateAfterChange(R.string.transparency_key)
        initWidgetUpdateAfterChange(R.string.text_size_key)
        initWidgetUpdateAfterChange(R.string.touch_action_key)

        // backup
        findPreference<Preference>(getString(R.string.backup_key))?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // required below SDK 29
                // check external storage permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                    HtmlParser.checkAndRequest(this,
                        arrayOf(WRITE_EXTERNAL_STORAGE),
                        R.string.required_to_backup_location) == 0) {
                    lifecycleScope.launch {
                        // backup is a suspend function, so it runs in the fragment's
                        // lifecycleScope and is cancelled if the fragment is destroyed first.
                        backup(requireContext())
                    }
                }

                // Returning false leaves the click unhandled here, so the preference's own default
                // click handling still runs.
                false
            }
        }

        // restore
        findPreference<Preference>(getString(R.string.restore_key))?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // if sdk version is 29 or higher, launch chooser to select file
                // else check permission and restore
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Android 10, the backup in Downloads is read directly (null uri) after
                    // the same permission check. If access had to be requested,
                    // requestRestorePermission carries on from there.
                    if (HtmlParser.checkAndRequest(this,
                            arrayOf(WRITE_EXTERNAL_STORAGE),
                            R.string.required_to_restore_location) == 0) {
                        lifecycleScope.launch {
                            restore(requireContext(), null)
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.select_backup_file, Toast.LENGTH_SHORT).show()
                    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        type = "*/*"
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    // From Android 10 the user picks a file instead. Any MIME type is allowed but
                    // only openable content is offered, and the result arrives in
                    // startChooserForResult.
                    startChooserForResult.launch(Intent.createChooser(intent, null))
                }

                false
            }
        }

        // privacy options for GDPR
        if (UserMessagingPlatform.getConsentInformation(activity).privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            // category
            val category = PreferenceCategory(activity).apply {
                // The privacy section is added only when the consent SDK reports that privacy
                // options are required for this user.
                setTitle(R.string.gdpr)
                isIconSpaceReserved = false
            }

            // The category is appended at the end of the existing root screen, and the button
            // below is placed inside it.
            val screen = preferenceScreen.apply {
                addPreference(category)
            }

            // button
            Preference(activity).also {
                it.setTitle(R.string.change_privacy_options)
                it.isIconSpaceReserved = false
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // Opens the consent form. The empty callback ignores the result when the form
                    // is dismissed.
                    UserMessagingPlatform.showPrivacyOptionsForm(activity) {}
                    true
                }
                category.addPreference(it)
            }

            setPreferenceScreen(screen)
        }

        // read some values for listener
        activity.getString(R.string.update_interval_key).let { key ->
            initUpdateInterval = PreferenceManager.getDefaultSharedPreferences(activity).getString(key, 2.toString())?.toInt() ?: 2
        }

        // Both intervals are stored as strings and parsed to Int, with defaults 2 and 0. onDestroy
        // reads them the same way, so an unset key compares as equal to its snapshot.
        activity.getString(R.string.hourly_forecast_interval_key).let { key ->
            initHourInterval = PreferenceManager.getDefaultSharedPreferences(activity).getString(key, 0.toString())?.toInt() ?: 0
        }
    }


    override fun onDestroy() {
        val context = requireContext()

        // if update interval changes, then enqueue again or cancel
        context.getString(R.string.update_interval_key).let { key ->
            val interval = PreferenceManager.getDefaultSharedPreferences(context).getString(key, 2.toString())?.toInt() ?: 2
            // For example, a snapshot of 2 that is now 0 cancels the unique work named
            // WeatherUpdateWorker, while 2 changed to 6 enqueues it again. The hourly interval is
            // compared only when the update interval is unchanged: 2 stays 2 and hourly goes from
            // 0 to 3, which also enqueues. If both changed, the first branch's enqueue or cancel
            // covers it.
            if (initUpdateInterval != interval) {
                if (interval == 0) {
                    WorkManager.getInstance(context).cancelUniqueWork("WeatherUpdateWorker")
                } else {
                    WeatherUpdateWorker.enqueuePeriodic(context)
                }
            }
            // if hourly forecast interval changes, then enqueue again
            else {
                context.getString(R.string.hourly_forecast_interval_key).let { key ->
                    val hourInterval = PreferenceManager.getDefaultSharedPreferences(context).getString(key, 0.toString())?.toInt() ?: 0
                    if (initHourInterval != hourInterval) WeatherUpdateWorker.enqueuePeriodic(context)
                }
            }
        }

        super.onDestroy()
    }

    /**
     * Values seen when the view was created; onDestroy compares the stored settings against them.
     */
    private var initUpdateInterval = 0
    private var initHourInterval = 0

    /**
     * Runs after the storage permission dialog for custom icons. On a grant it repeats the
     * listener's enabling path, because that listener had returned false and left the box
     * unticked.
     */
    private val requestCustomIconPermission = registerForActivityResult(RequestMultiplePermissions()) { result ->
        if (HtmlParser.isRequestGranted(requireActivity(), result)) {
            val context = requireContext()
            val weatherIcon = WeatherIcon.getInstance(context)

            // check image validity
            if (weatherIcon.isValidExternalIcons) {
                // set preference to true for update as it's changed
                val preference = findPreference<CheckBoxPreference>(getString(R.string.custom_icon_key))
                // Setting isChecked from code saves the value without calling the change listener
                // again, so the icon switch is not run twice.
                preference?.isChecked = true

                // release and enroll external images to use
                weatherIcon.release()
                weatherIcon.loadExternal()

                // update
                NowWeatherNotify.notifyAsync(-1, context)
                WidgetUpdater.updateAsync(context, null)

                // restart main activity
                activity?.finishAffinity()

                startActivity(Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            } else {
                Toast.makeText(context, R.string.failed_icon_loading_and_refer_to_blog, Toast.LENGTH_SHORT).show()
                startActivity(Intent(Intent.ACTION_VIEW, "https://weather-blog.example/m/62".toUri()))
            }
        }
    }

    /**
     * The backup and restore launchers continue only when HtmlParser.isRequestGranted accepts the
     * result; after a denial nothing further happens.
     */
    private val requestBackupPermission = registerForActivityResult(RequestMultiplePermissions()) { result ->
        val activity = requireActivity()

        if (HtmlParser.isRequestGranted(activity, result)) {
            lifecycleScope.launch {
                backup(requireContext())
            }
        }
    }

    private val requestRestorePermission = registerForActivityResult(RequestMultiplePermissions()) { result ->
        val activity = requireActivity()

        if (HtmlParser.isRequestGranted(activity, result)) {
            lifecycleScope.launch {
                restore(requireContext(), null)
            }
        }
    }

    // Saves favorite.db to Downloads and shows where it went, or why it failed. No cleanup of the
    // copy is known, so it is saved whole.
    private suspend fun backup(context: Context) {
        val message = DatabaseUtils.backup(context, BackupUtils.backupFileName) { }
        // The toast shows whatever message DatabaseUtils.backup returns, whether success or
        // failure. The lambda passed to it is empty.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    // Restores favorites and alarms from the chosen file, or from the backup in Downloads (uri null),
    // then restarts the main screen, which fetches the restored favorites' weather.
    private suspend fun restore(context: Context, uri: Uri?) {
        // DatabaseUtils.restore runs on the IO dispatcher. Its callback passes the file's absolute
        // path to the imported restore(Context, String), not to this member, because the path is a
        // String and not a Uri. Only a true result restarts MainActivity, with the
        // KEY_RESTORED_FAVORITE extra set.
        if (withContext(Dispatchers.IO) { DatabaseUtils.restore(uri, context, BackupUtils.backupFileName) { restore(context, it.absolutePath) } }) {
            activity?.finishAffinity()
            startActivity(Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("KEY_RESTORED_FAVORITE", true)
            })
        }
    }

    /**
     * A cancelled pick, or a result with no data uri, is ignored. Otherwise the chosen uri is
     * restored in lifecycleScope.
     */
    private val startChooserForResult = registerForActivityResult(StartActivityForResult()) { activityResult ->
        // check result
        if (activityResult.resultCode == Activity.RESULT_OK) {
            // if input data is available, open file
            activityResult.data?.data?.also { uri ->
                lifecycleScope.launch {
                    restore(requireContext(), uri)
                }
            }
        }
    }

}
