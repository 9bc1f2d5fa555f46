/*
 * Shows a transparent activity with an action menu for a tapped widget. The intent data carries
 * the widget id and the favorite id separated by a space. onCreate parses them, looks up the
 * favorite's title and the favorite count in a coroutine, and passes both to
 * SelectionDialogFragment through its arguments. The menu offers a forecast update, the update
 * time, and opening the app, plus changing the location when more than one favorite exists.
 * Dismissal finishes the activity unless it is being recreated.
 */
package dradatra.weather.activity.widget

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import dradatra.library.tools.Log
import dradatra.library.tools.setDarkMode
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.database.AlarmUtils
import dradatra.weather.util.setTransparentActivity

class WidgetTouchActionActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkMode()
        window.setTransparentActivity()

        val data = intent.data

        // Without data there is no widget to act on.
        if (data == null) {
            finish()
            return
        }

        // Data has the form "<appWidgetId> <favoriteId>"
        val (appWidgetId, favoriteId) = data.toString().split(" ").let {
            // For example, data "12 3" splits into ["12", "3"], which gives appWidgetId 12 and
            // favoriteId 3.
            it[0].toInt() to it[1].toInt()
        }

        lifecycleScope.launch {
            // The pair supplies the dialog title and a count that decides whether the
            // change-location item appears.
            val (title, favoriteCount) = AlarmUtils.getFavoriteName(applicationContext, favoriteId)
            // Reuse an existing dialog if one is already attached
            val tag = "SelectionDialogFragment"
            // After recreation the fragment manager restores the dialog under this tag, so it is
            // looked up before a new one is created.
            var fragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
            if (fragment == null) {
                fragment = SelectionDialogFragment()
                fragment.arguments = Bundle().also {
                    it.putString("KEY_TITLE", title)
                    it.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    it.putInt("KEY_FAVORITE_ID", favoriteId)
                    it.putInt("KEY_FAVORITE_COUNT", favoriteCount)
                }
            }
            if (!fragment.isAdded) {
                fragment.show(supportFragmentManager, tag)
            }
        }
    }

    class SelectionDialogFragment : DialogFragment() {

        /**
         * Logger for the exception caught in show.
         */
        val log = Log("SelectionDialogFragment")

        /**
         * The menu is built only from arguments, so it can be rebuilt from saved fragment state
         * after recreation.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bundle = requireArguments()
            val appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
            val favoriteId = bundle.getInt("KEY_FAVORITE_ID")

            val itemIds : IntArray
            val items : Array<CharSequence>

            // Item ids: 0 update forecast, 1 check update time, 2 change location, 3 open app
            if (bundle.getInt("KEY_FAVORITE_COUNT") > 1) {
                itemIds = intArrayOf(0, 1, 2, 3)
                items = arrayOf(
                    getString(R.string.update_forecast),
                    getString(R.string.check_update_time),
                    getString(R.string.change_location),
                    getString(R.string.launch_dradatra_weather))
            }
            else {
                itemIds = intArrayOf(0, 1, 3)
                items = arrayOf(
                    getString(R.string.update_forecast),
                    getString(R.string.check_update_time),
                    getString(R.string.launch_dradatra_weather))
            }

            val activity = requireActivity()
            return AlertDialog.Builder(activity).apply {
                this.setTitle(bundle.getString("KEY_TITLE"))
                // which is the row index. Translating it through itemIds lets one when block serve
                // both list layouts.
                this.setItems(items) { _, which ->
                    when (itemIds[which]) {
                        0 -> {
                            WeatherUpdateWorker.enqueuePeriodic(activity.applicationContext)
                        }
                        1 -> {
                            activity.startActivity(Intent(activity, UpdateTimeActivity::class.java).also {
                                // UpdateTimeActivity receives only the favorite id, as the whole
                                // data string.
                                it.data = Uri.parse(favoriteId.toString())
                            })
                        }
                        2 -> {
                            activity.startActivity(Intent(activity, ChangeWidgetFavoriteActivity::class.java).also {
                                // The data uses the same "<appWidgetId> <favoriteId>" form that
                                // this activity parses.
                                it.data = Uri.parse("$appWidgetId $favoriteId")
                            })
                        }
                        3 -> {
                            activity.startActivity(Intent(activity, MainActivity::class.java).also {
                                // CLEAR_TOP removes any activities above an existing MainActivity
                                // in its task. The favorite id is passed under KEY_FAVORITE_ID.
                                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                it.putExtra("KEY_FAVORITE_ID", favoriteId)
                            })
                        }
                    }
                }
                // Close has no listener, so it only dismisses the dialog, and onDismiss then
                // finishes the activity.
                this.setNegativeButton(R.string.close, null)
            }.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // A recreation dismisses the dialog too; it comes back with the activity, which stays.
            if (!requireActivity().isChangingConfigurations) requireActivity().finish()
        }

        /**
         * super.show can throw IllegalStateException, for instance once the fragment manager has
         * saved its state. The exception is logged and the activity is finished rather than left
         * on screen with no dialog.
         */
        override fun show(manager: FragmentManager, tag: String?) {
            try {
                super.show(manager, tag)
            }
             catch (e: IllegalStateException) {
                 // The dialog could not be shown; close the activity instead
                 log.e(e)
                 activity?.finish()
            }
        }
    }
}
