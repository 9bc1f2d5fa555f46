package dradatra.weather.activity

import android.view.View
import androidx.appcompat.widget.PopupMenu
import dradatra.weather.database.favorite.pojo.FavoriteButton

/**
 * index must lie within the favorite button list; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
class MainActivityExternalSyntheticLambda6(
    @JvmField val mainActivity: MainActivity,
    @JvmField val index: Int,
    @JvmField val popupMenu: PopupMenu
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val mainActivity = this.mainActivity
        val i = this.index
        val popupMenu = this.popupMenu
        val value: List<FavoriteButton>? = mainActivity.favoriteButtonViewModel.favoriteButtons.value
        // The long click stays unhandled while buttons are not loaded or the slot is disabled.
        if (value == null || !value[i].enabled) {
            return false
        }
        // Throws IllegalStateException when the popup has no anchor.
        popupMenu.show()
        return true
    }
}
