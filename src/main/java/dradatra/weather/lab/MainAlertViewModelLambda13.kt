package dradatra.weather.lab

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.sqlite.SQLiteConnection
import java.io.File
import java.util.Calendar
import kotlin.getColumnIndexOrThrow
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.database.favorite.pojo.FavoriteButton
import dradatra.weather.database.favorite.pojo.FavoriteName
import dradatra.weather.database.favorite.pojo.UpdateInfo

/**
 * Shared lambda whose behaviour (level mapping, database query or icon directory lookup)
 * is selected by [classId].
 */
class MainAlertViewModelLambda13(val classId: Int) : (Any?) -> Any? {
    // The second argument is not used.
    constructor(classId: Int, o: Any?) : this(classId)

    /**
     * Each id casts param1 to the type its branch needs: an Int level, a SQLiteConnection or a
     * Context. Passing the wrong type throws ClassCastException. Any id without a branch here
     * (the weather queries now stand in their DAOs) falls through to the icon directory lookup.
     */
    override fun invoke(param1: Any?): Any? {
        when (this.classId) {
            // Level -1 maps to gray, 0 to 2 map to blue, green and yellow, and every other value,
            // including numbers below -1, maps to red.
            28 -> return levelRectangleGray(
                param1 as Int
            ) as Int
            // Levels 0 to 3 map to their own colours. Every other value, including negative ones,
            // maps to purple.
            27 -> {
                when (param1 as Int) {
                    0 -> return R.drawable.level_rectangle_blue as Int
                    1 -> return R.drawable.level_rectangle_green_dark as Int
                    2 -> return R.drawable.level_rectangle_yellow_dark as Int
                    3 -> return R.drawable.level_rectangle_red_dark as Int
                    else -> return R.drawable.level_rectangle_purple as Int
                }
            }
            18 -> {
                val _connection = param1 as SQLiteConnection
                // Same single-row read as the updated_time query: null for an empty table or a
                // NULL announced_time.
                val _sql = "SELECT announced_time FROM warning"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _result: Calendar?
                    if (_stmt.step()) {
                        val _tmp: Long?
                        if (_stmt.isNull(0)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getLong(0)
                        }
                        if (_tmp != null) {
                            _result = toCalendar(_tmp)
                        } else {
                            _result = null
                        }
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            13 -> {
                val _connection = param1 as SQLiteConnection
                // DISTINCT counts each favorite once, however many living_index rows it has.
                val _sql = "SELECT COUNT(DISTINCT favorite_id) FROM living_index"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    return _result as Int
                } finally {
                    _stmt.close()
                }
            }
            5 -> {
                val _connection = param1 as SQLiteConnection
                // This is an anti-join. LEFT JOIN keeps every enabled favorite, and "address.id IS
                // NULL" keeps only those with no matching address row, including favorites whose
                // address_id is NULL.
                val _sql = "SELECT favorite.id FROM favorite " +
                        "LEFT JOIN address ON favorite.address_id = address.id " +
                        "WHERE favorite.enabled = 1 AND address.id IS NULL"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _result = mutableListOf<Int>()
                    while (_stmt.step()) {
                        var _item: Int
                        _item = _stmt.getLong(0).toInt()
                        _result.add(_item)
                    }
                    return _result as List<Int?>?
                } finally {
                    _stmt.close()
                }
            }
            4 -> {
                val _connection = param1 as SQLiteConnection
                val _sql = "SELECT favorite.id AS favoriteId, " +
                        "address.loc1 AS loc1, " +
                        "address.loc2 AS loc2, " +
                        "address.loc3 AS loc3, " +
                        "address.now_temperature AS nowTemperature, " +
                        "address.now_state AS nowState, " +
                        "address.town AS town, " +
                        "address.latitude AS latitude, " +
                        "address.longitude AS longitude " +
                        "FROM favorite " +
                        "LEFT JOIN address ON address_id = address.id " +
                        "WHERE enabled = 1 " +
                        "ORDER BY favorite.id"
                val _stmt = _connection.prepare(_sql)
                try {
                    // These indices are positions in the SELECT list above, not looked up by name.
                    // Reordering, adding or removing a selected column shifts every later index
                    // and silently reads the wrong values.
                    val _columnIndexOfFavoriteId = 0
                    val _columnIndexOfLoc1 = 1
                    val _columnIndexOfLoc2 = 2
                    val _columnIndexOfLoc3 = 3
                    val _columnIndexOfNowTemperature = 4
                    val _columnIndexOfNowState = 5
                    val _columnIndexOfTown = 6
                    val _columnIndexOfLatitude = 7
                    val _columnIndexOfLongitude = 8
                    val _result = mutableListOf<UpdateInfo>()
                    while (_stmt.step()) {
                        val _item: UpdateInfo
                        val _tmpFavoriteId = _stmt.getLong(_columnIndexOfFavoriteId).toInt()
                        val _tmpLoc1: String?
                        _tmpLoc1 = _stmt.getText(_columnIndexOfLoc1)
                        val _tmpLoc2: String?
                        _tmpLoc2 = _stmt.getText(_columnIndexOfLoc2)
                        val _tmpLoc3: String?
                        _tmpLoc3 = _stmt.getText(_columnIndexOfLoc3)
                        val _tmpNowTemperature = _stmt.getLong(_columnIndexOfNowTemperature).toInt()
                        val _tmpNowState = _stmt.getLong(_columnIndexOfNowState).toInt()
                        // Town is kept as a Long and not narrowed to Int like the other integer
                        // columns.
                        val _tmpTown = _stmt.getLong(_columnIndexOfTown)
                        val _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude).toFloat()
                        val _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude).toFloat()
                        _item = UpdateInfo(
                            _tmpFavoriteId, _tmpLoc1, _tmpLoc2, _tmpLoc3,
                            _tmpNowTemperature, _tmpNowState, _tmpTown, _tmpLatitude, _tmpLongitude
                        )
                        _result.add(_item)
                    }
                    return _result as List<UpdateInfo?>?
                } finally {
                    _stmt.close()
                }
            }
            3 -> {
                val _connection = param1 as SQLiteConnection
                val _sql = "SELECT favorite.id AS favoriteId, " +
                        "enabled, " +
                        "CASE WHEN nickname IS NULL THEN loc3 ELSE nickname END AS name " +
                        "FROM favorite " +
                        "LEFT JOIN address ON address_id = address.id " +
                        "ORDER BY favorite.id"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfFavoriteId = 0
                    val _columnIndexOfEnabled = 1
                    val _columnIndexOfName = 2
                    val _result = mutableListOf<FavoriteButton>()
                    while (_stmt.step()) {
                        val _item: FavoriteButton
                        val _tmpFavoriteId = _stmt.getLong(_columnIndexOfFavoriteId).toInt()
                        // Any non-zero stored value counts as enabled, not only 1.
                        val _tmpEnabled = _stmt.getLong(_columnIndexOfEnabled).toInt() != 0
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        // The constructor takes the name before enabled, which is the reverse of
                        // the SELECT order.
                        _item = FavoriteButton(_tmpFavoriteId, _tmpName, _tmpEnabled)
                        _result.add(_item)
                    }
                    return _result as List<FavoriteButton?>?
                } finally {
                    _stmt.close()
                }
            }
            2 -> {
                val _connection = param1 as SQLiteConnection
                // The name is built in SQL. If loc1 equals loc2, only loc1 is kept. With loc1 "A",
                // loc2 "A" and loc3 "C", the name is "A C". With loc1 "A", loc2 "B" and loc3 "C",
                // it is "A B C". A nickname "N" is appended in brackets, giving "A B C (N)". In
                // SQL, || with a NULL operand yields NULL, so a NULL loc column gives a NULL name.
                val _sql = "SELECT " +
                        "favorite.id AS favoriteId, " +
                        "CASE WHEN nickname IS NULL THEN " +
                        "CASE WHEN address.loc1 = address.loc2 THEN address.loc1 " +
                        "ELSE address.loc1 || ' ' || address.loc2 END || ' ' || address.loc3 " +
                        "ELSE CASE WHEN address.loc1 = address.loc2 THEN address.loc1 " +
                        "ELSE address.loc1 || ' ' || address.loc2 END || ' ' || address.loc3 " +
                        "|| ' (' || nickname || ')' END AS " +
                        "name FROM favorite INNER JOIN address ON address_id = address.id ORDER BY favorite.id"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _result = mutableListOf<FavoriteName>()
                    while (_stmt.step()) {
                        var _item: FavoriteName
                        val _tmpId: Int
                        _tmpId = _stmt.getLong(0).toInt()
                        val _tmpName: String?
                        _tmpName = _stmt.getText(1)
                        _item = FavoriteName(_tmpId, _tmpName)
                        _result.add(_item)
                    }
                    return _result as List<FavoriteName?>?
                } finally {
                    _stmt.close()
                }
            }
            1 -> {
                val _connection = param1 as SQLiteConnection
                // Only enabled favorites are counted. COUNT always returns one row, so the 0
                // fallback is not reached.
                val _sql = "SELECT COUNT(id) FROM favorite WHERE enabled = 1"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    return _result as Int
                } finally {
                    _stmt.close()
                }
            }
            // Levels 0 to 3 map to their own labels. Any other value, including a negative one,
            // maps to the danger label.
            0 -> {
                // Maps a level to its label string resource.
                when (param1 as Int) {
                    0 -> return R.string.low
                    1 -> return R.string.normal
                    2 -> return R.string.high
                    3 -> return R.string.very_high
                    else -> return R.string.danger
                }
            }
            else -> {
                // Resolves the icon directory depending on the platform version.
                val context = param1 as Context
                // From API 33 on, the app's external files directory itself is returned, with no
                // "icons" child. When that directory is unavailable, this logs and returns null,
                // so callers must handle a null result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val appPrivateDir_1 = context.getExternalFilesDir(null)
                    if (appPrivateDir_1 == null) {
                        Log.e("MainAlertViewModel", "Failed to load external private directory.")
                        return null as File?
                    } else {
                        return appPrivateDir_1 as File
                    }
                }
                val appPrivateDir: File
                // From API 29 up to 32, the "icons" folder lives under the app's external files
                // directory. Below 29, it sits at a fixed path under the shared external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appPrivateDir = File(context.getExternalFilesDir(null), "icons")
                } else {
                    appPrivateDir = File(
                        Environment.getExternalStorageDirectory(),
                        "data/com.dradatra.weather/icons"
                    )
                }
                return appPrivateDir as File?
            }
        }
    }

    /**
     * This is the gray variant of the level palette. It differs from the other rectangle mapping
     * in accepting -1 and capping at red instead of purple.
     */
    private fun levelRectangleGray(level: Int): Int {
        return when (level) {
            -1 -> {
                // -1 is the only level that maps to gray.
                R.drawable.level_rectangle_gray
            }

            0 -> {
                R.drawable.level_rectangle_blue
            }

            1 -> {
                R.drawable.level_rectangle_green_dark
            }

            2 -> {
                R.drawable.level_rectangle_yellow_dark
            }

            else -> {
                // 3 and anything above, as well as values below -1, map to red.
                R.drawable.level_rectangle_red_dark
            }
        }
    }
}
