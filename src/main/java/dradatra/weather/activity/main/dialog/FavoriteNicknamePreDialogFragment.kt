/*
 * Lists the favorites and opens the nickname editor for the one picked.
 * FavoriteNicknameDialogFragment.show suspends while it reads the location, so it is launched in
 * the activity's lifecycleScope, with this@run being that activity.
 */
package dradatra.weather.activity.main.dialog

import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import dradatra.weather.R

class FavoriteNicknamePreDialogFragment : FavoriteListDialogFragment() {

    @StringRes
    override fun getTitle() = R.string.select_location_to_set_nickname

    override fun onItemSelected(favoriteId: Int) {
        requireActivity().run {
            lifecycleScope.launch {
                FavoriteNicknameDialogFragment.show(this@run, favoriteId)
            }
        }
    }
}
