package dradatra.weather.lab

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.sqlite.SQLiteConnection
import java.io.File
import java.util.Calendar
import dradatra.library.tools.toCalendar
import dradatra.weather.R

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
            )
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
                    val externalFilesDir = context.getExternalFilesDir(null)
                    if (externalFilesDir == null) {
                        Log.e("MainAlertViewModel", "Failed to load external private directory.")
                        return null
                    } else {
                        return externalFilesDir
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
                return appPrivateDir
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
