package dradatra.weather.activity

import android.view.View
import androidx.appcompat.widget.PopupMenu
import dradatra.weather.database.favorite.pojo.FavoriteButton

/**
 * Shows the favorite button's menu on a long press. index must lie within the favorite button list; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
class FavoriteButtonLongClickListener(
    @JvmField val mainActivity: MainActivity,
    @JvmField val index: Int,
    @JvmField val popupMenu: PopupMenu
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val value: List<FavoriteButton>? = mainActivity.favoriteButtonViewModel.favoriteButtons.value
        // The long click stays unhandled while buttons are not loaded or the slot is disabled.
        if (value == null || !value[index].enabled) {
            return false
        }
        // Throws IllegalStateException when the popup has no anchor.
        popupMenu.show()
        return true
    }
}
