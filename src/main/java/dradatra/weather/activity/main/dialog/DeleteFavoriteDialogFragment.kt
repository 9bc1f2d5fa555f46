/*
 * Entry points that load the saved favorite names off the activity's lifecycleScope and then
 * either act at once or show a tagged dialog that receives the names under KEY_FAVORITE_NAMES.
 * showIfPossible feeds the delete dialog. showChangeDialog and showNicknamePreDialog skip their
 * pickers when only one favorite exists. The delete dialog lists the names with checkboxes and
 * keeps a boolean mask in step with them. On Delete it hands the checked ids to
 * FavoriteNicknameDialogFragment.delete.
 */
package dradatra.weather.activity.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import dradatra.library.tools.Log
import dradatra.library.tools.close
import dradatra.library.tools.getParcelableArrayListCompat
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.database.favorite.pojo.FavoriteName
import dradatra.weather.util.database.FavoriteUtils

class DeleteFavoriteDialogFragment : DialogFragment() {

    companion object {

        private val log = Log(DeleteFavoriteDialogFragment::class.java.simpleName)

        /**
         * For example, names for ids 1 and 4 leave only 4, so the dialog lists one row. Names for
         * id 1 alone leave an empty list, so the toast shows instead.
         */
        fun showIfPossible(activity: MainActivity) {
            activity.lifecycleScope.launch {
                val favoriteNames = FavoriteUtils.getNames(activity)
                // The location with id 1 is never offered for deletion
                val iterator = favoriteNames.listIterator()
                while (iterator.hasNext()) {
                    val favoriteName = iterator.next()
                    if (favoriteName.favoriteId == 1) {
                        // Removing through the iterator edits favoriteNames in place, so the list
                        // later put in the bundle no longer holds that entry; break ends the scan
                        // at the first match.
                        iterator.remove()
                        break
                    }
                }

                if (favoriteNames.isEmpty()) {
                    Toast.makeText(
                        activity, R.string.there_must_be_at_least_one_location, Toast.LENGTH_SHORT
                    ).show()

                } else {
                    val tag = DeleteFavoriteDialogFragment::class.java.simpleName
                    val fragmentManager = activity.supportFragmentManager
                    // A fragment already registered under this tag is reused and keeps its earlier
                    // arguments, so the names just loaded go only into a new instance. The isAdded
                    // check stops a second show when the call repeats.
                    val fragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
                        ?: DeleteFavoriteDialogFragment().apply {
                            arguments = Bundle().apply {
                                putParcelableArrayList("KEY_FAVORITE_NAMES", favoriteNames)
                            }
                        }
                    if (!fragment.isAdded) {
                        fragment.show(fragmentManager, tag)
                    }
                }
            }
        }

        fun showChangeDialog(activity: MainActivity) {
            activity.lifecycleScope.launch {
                val favoriteNames = FavoriteUtils.getNames(activity)
                // With exactly one favorite there is nothing to choose, so the drawer closes and
                // that favorite becomes current directly. Zero or several favorites go to the
                // picker.
                if (favoriteNames.size == 1) {
                    val favoriteId = favoriteNames.first().favoriteId
                    activity.findViewById<DrawerLayout>(R.id.drawer_layout).close {
                        changeFavorite(activity, favoriteId)
                    }
                } else {
                    val tag = ChangeFavoriteDialogFragment::class.java.simpleName
                    val fragmentManager = activity.supportFragmentManager
                    val fragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
                        ?: ChangeFavoriteDialogFragment().apply {
                            arguments = Bundle().apply {
                                putParcelableArrayList("KEY_FAVORITE_NAMES", favoriteNames)
                            }
                        }
                    if (!fragment.isAdded) {
                        fragment.show(fragmentManager, tag)
                    }
                }
            }
        }

        fun showNicknamePreDialog(activity: MainActivity) {
            activity.lifecycleScope.launch {
                val favoriteNames = FavoriteUtils.getNames(activity)
                // With a single favorite the nickname editor opens straight away for it; otherwise
                // the user first picks a favorite in FavoriteNicknamePreDialogFragment.
                if (favoriteNames.size == 1) {
                    val favoriteId = favoriteNames.first().favoriteId
                    activity.lifecycleScope.launch {
                        FavoriteNicknameDialogFragment.show(activity, favoriteId)
                    }
                } else {
                    val tag = FavoriteNicknamePreDialogFragment::class.java.simpleName
                    val fragmentManager = activity.supportFragmentManager
                    val fragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
                        ?: FavoriteNicknamePreDialogFragment().apply {
                            arguments = Bundle().apply {
                                putParcelableArrayList("KEY_FAVORITE_NAMES", favoriteNames)
                            }
                        }
                    if (!fragment.isAdded) {
                        fragment.show(fragmentManager, tag)
                    }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        // Without the list in the arguments, the fragment falls back to DialogFragment's default
        // dialog rather than the chooser.
        val favoriteNames = arguments.getParcelableArrayListCompat("KEY_FAVORITE_NAMES", FavoriteName::class.java)
            ?: return super.onCreateDialog(savedInstanceState)

        val length = favoriteNames.size
        // mask[i] is true while row i is checked. It starts all false, is given to the builder as
        // the initial checked state, and the listener below keeps it current.
        val mask = BooleanArray(length)
        // Rows keep the order of favoriteNames, so row index i maps to favoriteNames[i].
        val names = Array<CharSequence?>(length) { i -> favoriteNames[i].name }

        val activity = requireActivity()
        return AlertDialog.Builder(activity).apply {
                setTitle(R.string.select_location_to_delete)
                setMultiChoiceItems(names, mask) { _, i, b ->
                    mask[i] = b
                }
                setPositiveButton(R.string.delete) { _, _ ->
                    val list = mutableListOf<Int>()
                    // Collects the ids of checked rows in row order; for example, rows 0 and 2
                    // checked over ids [3, 5, 7] give [3, 7].
                    for ((i, m) in mask.withIndex()) {
                        if (m) {
                            list += favoriteNames[i].favoriteId
                        }
                    }
                    // Pressing Delete with nothing checked deletes nothing.
                    if (list.isNotEmpty()) {
                        // The work runs in the activity's scope, which outlives this dialog once
                        // the button click has closed it.
                        activity.lifecycleScope.launch {
                            FavoriteNicknameDialogFragment.delete(activity, *list.toIntArray())
                        }
                    }
                }
                setNegativeButton(R.string.cancel, null)
            }
            .create()
    }
}
