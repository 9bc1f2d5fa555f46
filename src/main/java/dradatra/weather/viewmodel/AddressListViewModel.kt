package dradatra.weather.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.R
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.favorite.pojo.AddressList

/** The address screen: its title, the list shown (mode 0 시·도, 1 시·군·구, 2 읍·면·동, 3 search) and the rows of each. */
class AddressListViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = FavoriteDatabase.getInstance(application).addressDao()

    val title = MutableLiveData<String>()

    val _mode = MutableLiveData<Int>()
    val mode: LiveData<Int> = _mode
    /** The mode the search list was opened from, which it returns to when closed. */
    var modeBeforeSearch = 0

    val searchKeyword = MutableLiveData<String>()

    private val loc1Id = MutableLiveData<Int>()
    private val loc2Id = MutableLiveData<Int>()

    val loc1List: LiveData<List<AddressList>> = liveData(Dispatchers.IO) { emit(dao.getLoc1s()) }
    val loc2List = loc1Id.switchMap { id -> liveData(Dispatchers.IO) { emit(dao.getLoc2s(id)) } }
    val loc3List = loc2Id.switchMap { id -> liveData(Dispatchers.IO) { emit(dao.getLoc3s(id)) } }
    val searchList = searchKeyword.switchMap { keyword -> liveData(Dispatchers.IO) { emit(dao.search(keyword)) } }

    fun setMode(mode: Int) {
        if (mode == 3 && _mode.value != 3) modeBeforeSearch = _mode.value ?: 0
        _mode.value = mode
    }

    fun selectLoc1(addressId: Int) {
        loc1Id.value = addressId
        setMode(1)
    }

    fun selectLoc2(addressId: Int) {
        loc2Id.value = addressId
        setMode(2)
    }

    /** The favorite's present name, or the add label for an empty slot. */
    suspend fun loadTitle(context: Context, favoriteId: Int) {
        title.value = withContext(Dispatchers.IO) { FavoriteDatabase.getInstance(context).favoriteDao().getFullName(favoriteId) }
            ?: context.getString(R.string.add_favorite)
    }
}
