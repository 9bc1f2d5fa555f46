/*
 * Shows a dialog telling when a favorite's stored weather was last updated and when each part was
 * announced, and can finish the activity once the dialog is dismissed. The companion show reads
 * the database on the IO dispatcher, packs the title, the message and the finish flag into the
 * fragment's arguments, and shows the fragment under a fixed tag. onCreateDialog reads those
 * arguments back, so the fragment has to be created through show or given the same keys.
 */
package dradatra.weather.activity.main.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.weather.R
import dradatra.weather.constant.ANNOUNCED_TIME_FORMAT
import dradatra.weather.database.weather.WeatherDatabase

class UpdateTimeDialogFragment : DialogFragment() {
    /**
     * This is set from the arguments in onCreateDialog and read in onDismiss, so a value assigned
     * before the dialog is built gets overwritten.
     */
    var finishActivityIfDismiss = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        finishActivityIfDismiss = args.getBoolean(KEY_FINISH_ACTIVITY_IF_DISMISS)

        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(args.getString(KEY_TITLE))
            .setMessage(args.getString(KEY_MESSAGE))
            .setNegativeButton(R.string.close, null)

        return builder.create()
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)

        // This runs on every dismissal, including the close button and back. A recreation
        // dismisses the dialog too, and then the activity stays.
        if (finishActivityIfDismiss && !requireActivity().isChangingConfigurations) {
            requireActivity().finish()
        }
    }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_FINISH_ACTIVITY_IF_DISMISS = "KEY_FINISH_ACTIVITY_IF_DISMISS"

        fun show(activity: AppCompatActivity, favoriteId: Int, finishActivityIfDismiss: Boolean) {
            // The launch is tied to the activity's lifecycle, so if the activity is destroyed
            // during the database read, the dialog is never shown.
            activity.lifecycleScope.launch {
                // Title and message are loaded off the main thread
                val titleAndMessage = withContext(Dispatchers.IO) {
                    getUpdateTime(activity, favoriteId)
                }

                val fragmentManager = activity.supportFragmentManager

                // A fragment already registered under TAG is reused with its old arguments, so the
                // title and message just loaded are dropped in that case.
                val dialog = fragmentManager.findFragmentByTag(TAG) as? DialogFragment
                    ?: UpdateTimeDialogFragment().also {
                    to ->
                        to.arguments = Bundle()
                            .also { bundle ->
                                bundle.putString(KEY_TITLE, titleAndMessage.first)
                                bundle.putString(KEY_MESSAGE, titleAndMessage.second)

                                bundle.putBoolean(KEY_FINISH_ACTIVITY_IF_DISMISS, finishActivityIfDismiss)
                            }
                }
                // Skips showing when the found fragment is already added, so repeated calls don't
                // stack dialogs.
                if (dialog.isAdded.not()) {
                    dialog.show(fragmentManager, TAG)
                }
            }
        }

        private const val TAG = "UpdateTimeDialogFragment"

        /**
         * The title tells when the favorite's weather was last updated, the message when each
         * stored part was announced; a part not stored yet is left out.
         */
        private fun getUpdateTime(context: Context, favoriteId: Int): Pair<String, String> {
            val database = WeatherDatabase.getInstance(context)
            val now = database.nowDao().get(favoriteId)
            // With no stored current-weather row, the title's second line is a dash.
            val title = context.getString(R.string.update_time) + "\n" +
                    (now?.let { ANNOUNCED_TIME_FORMAT.format(it.updatedTime.time) } ?: "-")
            val announcement = context.getString(R.string.announcement)
            // Hourly and weekly use only the announced time of the first row returned. If all four
            // parts are missing, the message is an empty string.
            val message = listOf(
                R.string.current_weather to now?.announcedTime,
                R.string.hourly_forecast to database.hourDao().get(favoriteId).firstOrNull()?.announcedTime,
                R.string.weekly_forecast to database.weekDao().get(favoriteId).firstOrNull()?.announcedTime,
                R.string.fine_dust to database.dustDao().get(favoriteId)?.announcedTime
            ).mapNotNull { (name, time) ->
                time?.let { "${context.getString(name)} ${ANNOUNCED_TIME_FORMAT.format(it.time)} $announcement" }
            }.joinToString("\n")
            return title to message
        }
    }
}
