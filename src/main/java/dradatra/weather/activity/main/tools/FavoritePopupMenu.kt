/*
 * Wraps an AppCompat PopupMenu anchored to a view and built from the favorite-button menu, and
 * forwards each item click to the listener along with the menu type.
 */
package dradatra.weather.activity.main.tools

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import dradatra.weather.R

class FavoritePopupMenu(menuType: Int, anchor: View, listener: (Int, MenuItem) -> Boolean) {

    val popupMenu = PopupMenu(anchor.context, anchor).apply {
        inflate(
            R.menu.activity_main_favorite_button
        )
        // When the menu type is 1, the delete entry is hidden.
        if (menuType == 1) menu.findItem(R.id.favorite_menu_delete).isVisible = false
        setOnMenuItemClickListener { item -> listener(menuType, item) }
    }

    fun show() {
        popupMenu.show()
    }
}
