package dradatra.weather.activity.main.dialog

import androidx.annotation.StringRes
import androidx.drawerlayout.widget.DrawerLayout
import dradatra.library.tools.close
import dradatra.weather.R

class ChangeFavoriteDialogFragment : FavoriteListDialogFragment() {

    @StringRes
    override val title = R.string.select_location_to_change

    override fun onItemSelected(favoriteId: Int) {
        val activity = requireActivity()
        // changeFavorite runs inside the callback given to close, not before the drawer call.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).close {
            changeFavorite(activity, favoriteId)
        }
    }
}
