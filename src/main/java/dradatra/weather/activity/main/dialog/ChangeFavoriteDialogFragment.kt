/*
 * Lets the user choose a favorite location from a list dialog and makes it the current one. The
 * chosen id is passed, inside the block given to the drawer's close extension, to changeFavorite,
 * which sets it on MainActivity's favoriteButtonViewModel.
 */
package dradatra.weather.activity.main.dialog

import androidx.annotation.StringRes
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import dradatra.library.tools.close
import dradatra.weather.R
import dradatra.weather.activity.MainActivity

class ChangeFavoriteDialogFragment : FavoriteListDialogFragment() {

    @StringRes
    override fun getTitle() = R.string.select_location_to_change

    override fun onItemSelected(favoriteId: Int) {
        // requireActivity throws if the fragment is no longer attached to an activity.
        val activity = requireActivity()
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).close {
            changeFavorite(activity, favoriteId)
        }
    }
}

/** Makes the favorite the current one, as its favorite button does. */
fun changeFavorite(activity: FragmentActivity, favoriteId: Int) {
    (activity as MainActivity).favoriteButtonViewModel.setCurrentId(favoriteId)
}
