/*
 * Lets the user switch a home-screen widget to a different saved favorite. The activity parses the
 * widget id and current favorite id from its intent data, loads all favorite names, then picks a
 * path by count. With one favorite it reports there is nothing to change. With two it switches
 * straight to the other one. With more it shows a picker. The picker fragment gets its names and
 * ids through its arguments bundle, applies the choice through WidgetUtils, and finishes the host
 * activity once dismissed.
 */
package dradatra.weather.activity.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.getParcelableArrayListCompat
import dradatra.library.tools.setDarkMode
import dradatra.weather.R
import dradatra.weather.database.favorite.pojo.FavoriteName
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.util.database.WidgetUtils
import dradatra.weather.util.setTransparentActivity

/**
 * Both keys are shared by the activity, which writes the fragment's arguments, and the fragment,
 * which reads them back.
 */
private const val KEY_FAVORITE_NAMES = "KEY_FAVORITE_NAMES"
private const val KEY_FAVORITE_ID = "KEY_FAVORITE_ID"

class ChangeWidgetFavoriteActivity : AppCompatActivity() {

    class SelectionDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val arg = requireArguments()
            arg.getParcelableArrayListCompat<FavoriteName>(KEY_FAVORITE_NAMES)?.let { favoriteNames ->
                val appWidgetId = arg.getInt("appWidgetId")
                val favoriteId = arg.getInt(KEY_FAVORITE_ID)
                // Dropping the current favorite keeps names and favoriteIds index-aligned, so the
                // clicked position `which` maps directly to an id.
                val filteredNames = favoriteNames.filter { it.favoriteId != favoriteId }
                val names = filteredNames.map { it.name }.toTypedArray()
                val favoriteIds = filteredNames.map { it.favoriteId }.toIntArray()
                val activity = requireActivity()

                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.select_location)
                builder.setItems(names) { _, which ->
                    activity.lifecycleScope.launch {
                        // Picking an item dismisses the dialog, and onDismiss then finishes the
                        // activity, which cancels lifecycleScope; NonCancellable lets the change
                        // still complete.
                        withContext(NonCancellable) {
                            WidgetUtils.changeFavoriteId(activity, appWidgetId, favoriteIds[which])
                        }
                    }
                }
                builder.setNegativeButton(R.string.cancel, null)
                return builder.create()
            }
            // Without the list in the arguments, a plain default dialog is returned instead of the
            // picker.
            return super.onCreateDialog(savedInstanceState)
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // A recreation dismisses the dialog too; it comes back with the activity, which stays.
            if (!requireActivity().isChangingConfigurations) requireActivity().finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode()
        window.setTransparentActivity()

        intent.data?.let {
            // Data such as "7 42" yields appWidgetId 7 and favoriteId 42; fewer than two tokens or
            // a non-numeric token throws.
            val (appWidgetId, favoriteId) = it.toString().split(" ").take(2).map { str -> str.toInt() }

            lifecycleScope.launch {
                val favoriteNames = FavoriteUtils.getNames(this@ChangeWidgetFavoriteActivity)
                // A single name can only be the widget's current favorite, so there is no other
                // location to switch to.
                when (favoriteNames.size) {
                    1 -> {
                        Toast.makeText(this@ChangeWidgetFavoriteActivity, R.string.no_location_to_change, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    2 -> {
                        // Of the two favorites, the one whose id differs from the current one
                        // becomes the widget's new favorite.
                        favoriteNames.firstOrNull { it.favoriteId != favoriteId }?.favoriteId?.let { newFavoriteId ->
                            WidgetUtils.changeFavoriteId(this@ChangeWidgetFavoriteActivity, appWidgetId, newFavoriteId)

                            finish()
                        }
                    }
                    else -> {
                        val manager = supportFragmentManager
                        // After recreation the manager restores the fragment under this tag, so it
                        // is reused and no second dialog is created.
                        var dialogFragment = manager.findFragmentByTag(SelectionDialogFragment::class.java.simpleName) as? DialogFragment

                        if (dialogFragment == null) {
                            dialogFragment = SelectionDialogFragment().apply {
                                arguments = Bundle().apply {
                                    putParcelableArrayList(KEY_FAVORITE_NAMES, favoriteNames)
                                    putInt("appWidgetId", appWidgetId)
                                    putInt(KEY_FAVORITE_ID, favoriteId)
                                }
                            }
                        }

                        // The guard keeps a restored, already-showing dialog from being shown a
                        // second time.
                        if (!dialogFragment.isAdded) {
                            dialogFragment.show(manager, SelectionDialogFragment::class.java.simpleName)
                        }
                    }
                }
            }

        } ?: finish()


    }

}
