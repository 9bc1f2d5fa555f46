package dradatra.weather.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.FavoriteButton

/** The five favorite buttons and the favorite the screen shows. */
class FavoriteButtonViewModel(application: Application) : AndroidViewModel(application) {
    val _currentId = MutableLiveData<Int>()
    val currentId: LiveData<Int> = _currentId

    /** One button per slot 1 to 5; a slot without a favorite row is a disabled button. */
    val favoriteButtons: LiveData<List<FavoriteButton>> =
        FavoriteDatabase.getInstance(application).favoriteDao().loadAllFavoriteButtons().map { rows ->
            (1..5).map { id -> rows.find { it.favoriteId == id } ?: FavoriteButton(id, null, false) }
        }

    /** Shows the favorite of this slot; false, and nothing changes, when the slot is empty. */
    fun setCurrentId(id: Int): Boolean {
        val buttons = favoriteButtons.value
        if (buttons != null && buttons.none { it.favoriteId == id && it.enabled }) return false
        _currentId.value = id
        return true
    }
}
