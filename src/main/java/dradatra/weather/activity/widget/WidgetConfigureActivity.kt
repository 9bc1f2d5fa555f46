/*
 * Binds a newly placed home-screen widget to one saved favorite location and to a size code that
 * the concrete subclass supplies. onCreate first records RESULT_CANCELED for the widget id, then
 * loads the favorite names in a coroutine. With no favorites it shows a toast and finishes. With
 * exactly one favorite it saves and updates the widget at once. With several it passes the names,
 * widget id and size code to SelectionDialogFragment, whose item callback saves the choice and
 * whose dismissal, outside a configuration change, finishes the activity.
 */
package dradatra.weather.activity.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import dradatra.library.tools.setDarkMode
import dradatra.weather.R
import dradatra.weather.activity.main.dialog.FavoriteListDialogFragment
import dradatra.weather.database.weather.Widget
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.util.database.WidgetUtils
import dradatra.weather.util.setTransparentActivity
import dradatra.weather.widget.WidgetUpdater

abstract class WidgetConfigureActivity : AppCompatActivity() {

    /**
     * Size code stored in every saved Widget; each subclass below returns a different constant
     * between 0 and 11.
     */
    abstract val widgetSize: Int

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkMode()
        window.setTransparentActivity()

        val extras = intent.extras

        // When launched without extras there is no widget id to configure, so the activity closes.
        if (extras == null) {
            finish()
            return
        }

        val appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        // getInt falls back to INVALID_APPWIDGET_ID when the extra is absent, so a missing id and
        // an invalid id both end here.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // This is set before any async work, so backing out, or finishing before a choice is made,
        // reports a cancel for this id. The same Intent is reused later for RESULT_OK.
        setResult(RESULT_CANCELED, resultValue)

        lifecycleScope.launch {
            val names = FavoriteUtils.getNames(this@WidgetConfigureActivity)

            if (names.isEmpty()) {
                Toast.makeText(this@WidgetConfigureActivity, R.string.set_the_location_first, Toast.LENGTH_SHORT).show()
                finish()
            }
            else if (names.size == 1) {
                // With a single favorite there is nothing to choose, so it is bound directly and
                // no dialog is shown.
                setResult(RESULT_OK, resultValue)
                val widget = Widget().also {
                    it.favoriteId = names.first().favoriteId
                    it.appWidgetId = appWidgetId
                    it.widgetSize = widgetSize
                }
                // The widget row is added before the update is requested, and both calls get the
                // same Widget object.
                WidgetUtils.add(this@WidgetConfigureActivity, widget)
                WidgetUpdater.updateAsync(this@WidgetConfigureActivity, widget)
                finish()
            }
            else {
                // Reuse an existing dialog if one is already attached
                val tag = "WidgetConfigureActivity\$SelectionDialogFragment"
                // onCreate runs again after a configuration change, and the fragment manager
                // restores the dialog under this tag, so looking it up first avoids stacking a
                // second one.
                var fragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
                if (fragment == null) {
                    fragment = SelectionDialogFragment()
                    fragment.arguments = Bundle().also {
                        it.putParcelableArrayList("KEY_FAVORITE_NAMES", names)
                        it.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        it.putInt("KEY_WIDGET_SIZE", widgetSize)
                    }
                }
                // A restored fragment is already added, so show is only called for a newly created
                // one.
                if (!fragment.isAdded) {
                    fragment.show(supportFragmentManager, tag)
                }
            }
        }
    }

    /**
     * Reads the widget id and size code from its arguments instead of the activity, so the values
     * survive recreation.
     */
    class SelectionDialogFragment : FavoriteListDialogFragment() {
        override fun getTitle() = R.string.select_location

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // A recreation dismisses the dialog too; it comes back with the activity, which stays.
            if (!requireActivity().isChangingConfigurations) requireActivity().finish()
        }

        /**
         * The result is set to OK before saving, so the host sees success even though dismissing
         * the dialog finishes the activity.
         */
        override fun onItemSelected(favoriteId: Int) {
            val bundle = requireArguments()
            val appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
            val widgetSize = bundle.getInt("KEY_WIDGET_SIZE")

            val activity = requireActivity()
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            activity.setResult(Activity.RESULT_OK, resultValue)

            val widget = Widget().also {
                it.favoriteId = favoriteId
                it.appWidgetId = appWidgetId
                it.widgetSize = widgetSize
            }
            // The save runs in the activity's lifecycleScope and not in the fragment's own.
            activity.lifecycleScope.launch {
                WidgetUtils.add(activity, widget)
                WidgetUpdater.updateAsync(activity, widget)
            }
        }
    }

    /**
     * Per-widget entry points. Each one differs only in the size code it reports.
     */
    class Now1x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 0
    }

    class Now2x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 2
    }

    class Dust2x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 1
    }

    class Hour4x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 4
    }

    class Week4x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 5
    }

    class Clock4x1: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 3
    }

    class ClockHour4x2: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 6
    }

    class ClockWeek4x2: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 7
    }

    class Mix4x2: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 9
    }

    class Mix4x3: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 11
    }

    class ClockMix4x3: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 10
    }

    class Hour4x2: WidgetConfigureActivity() {
        override val widgetSize: Int
            get() = 8
    }


}
