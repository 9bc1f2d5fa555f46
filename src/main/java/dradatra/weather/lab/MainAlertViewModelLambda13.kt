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
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.database.weather.Widget

/**
 * Shared lambda whose behaviour (level mapping, database query or icon directory lookup)
 * is selected by [classId].
 */
class MainAlertViewModelLambda13(val classId: Int) : (Any?) -> Any? {
    // The second argument is not used.
    constructor(classId: Int, o: Any?) : this(classId)

    /**
     * Each id casts param1 to the type its branch needs: an Int level, a SQLiteConnection or a
     * Context. Passing the wrong type throws ClassCastException. Any id other than 0 to 28 falls
     * through to the icon directory lookup.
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
            26 -> {
                val _connection = param1 as SQLiteConnection
                val _sql = "SELECT * FROM widget"
                val _stmt = _connection.prepare(_sql)
                try {
                    // getColumnIndexOrThrow throws if a column is missing. The finally block still
                    // closes the statement in that case.
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfFavoriteId = getColumnIndexOrThrow(_stmt, "favorite_id")
                    val _columnIndexOfAppWidgetId = getColumnIndexOrThrow(_stmt, "app_widget_id")
                    val _columnIndexOfWidgetSize = getColumnIndexOrThrow(_stmt, "widget_size")
                    val _result = mutableListOf<Widget>()
                    // Each step() advances one row and returns false once rows run out. An empty
                    // table gives an empty list, never null.
                    while (_stmt.step()) {
                        val _item: Widget
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpFavoriteId = _stmt.getLong(_columnIndexOfFavoriteId).toInt()
                        val _tmpAppWidgetId = _stmt.getLong(_columnIndexOfAppWidgetId).toInt()
                        val _tmpWidgetSize = _stmt.getLong(_columnIndexOfWidgetSize).toInt()
                        _item = Widget(_tmpId, _tmpFavoriteId, _tmpAppWidgetId, _tmpWidgetSize)
                        _result.add(_item)
                    }
                    return _result as List<Widget?>?
                } finally {
                    // The statement is closed on every path, including exceptions thrown while
                    // reading rows, so no prepared statement outlives this call.
                    _stmt.close()
                }
            }
            25 -> {
                val _connection = param1 as SQLiteConnection
                // Only the first row's widget_size is returned, from no particular order. An empty
                // widget table gives 0.
                val _sql = "SELECT widget_size FROM widget"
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
            24 -> {
                val _connection = param1 as SQLiteConnection
                // COUNT always yields exactly one row, so the 0 fallback below is never used for
                // this query.
                val _sql = "SELECT COUNT(id) FROM widget"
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
            23 -> {
                val _connection = param1 as SQLiteConnection
                // This deletes every row. One step() runs the statement once, and Unit is returned
                // because there is no result.
                val _sql = "DELETE FROM whole_country"
                val _stmt = _connection.prepare(_sql)
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
            }
            22 -> {
                val _connection = param1 as SQLiteConnection
                // Ordering by id keeps the list order stable between reads.
                val _sql = "SELECT * FROM whole_country ORDER BY id"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfTemp = getColumnIndexOrThrow(_stmt, "temperature")
                    val _columnIndexOfState = getColumnIndexOrThrow(_stmt, "state")
                    val _columnIndexOfWeatherConditions =
                        getColumnIndexOrThrow(_stmt, "weather_conditions")
                    val _result = mutableListOf<WholeCountry>()
                    while (_stmt.step()) {
                        val _item: WholeCountry
                        val _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
                        val _tmpName: String?
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpTemp: Float?
                        _tmpTemp = _stmt.getDouble(_columnIndexOfTemp).toFloat()
                        val _tmpState: String?
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        val _tmpWeatherConditions = _stmt.getLong(_columnIndexOfWeatherConditions)
                            .toInt()
                        _item = WholeCountry(
                            _tmpKey,
                            _tmpName,
                            _tmpTemp,
                            _tmpState,
                            _tmpWeatherConditions
                        )
                        _result.add(_item)
                    }
                    return _result as List<WholeCountry?>?
                } finally {
                    _stmt.close()
                }
            }
            21 -> {
                val _connection = param1 as SQLiteConnection
                // This clears every warning row in one step. Nothing is returned but Unit.
                val _sql = "DELETE FROM warning"
                val _stmt = _connection.prepare(_sql)
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
            }
            20 -> {
                val _connection = param1 as SQLiteConnection
                // There is no ORDER BY or LIMIT, so this reads whichever row SQLite returns first.
                // The result is null both when the table is empty and when that row's updated_time
                // is NULL.
                val _sql = "SELECT updated_time FROM warning"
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
            19 -> {
                val _connection = param1 as SQLiteConnection
                // Only the first row returned becomes a Warning and any further rows are ignored.
                // An empty table yields null.
                val _sql = "SELECT * FROM warning"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfTakeEffectTime =
                        getColumnIndexOrThrow(_stmt, "take_effect_time")
                    val _columnIndexOfUpdatedTime = getColumnIndexOrThrow(_stmt, "updated_time")
                    val _columnIndexOfContent = getColumnIndexOrThrow(_stmt, "content")
                    val _columnIndexOfContentPreliminary =
                        getColumnIndexOrThrow(_stmt, "content_preliminary")
                    val _result: Warning?
                    if (_stmt.step()) {
                        // A single if, not a loop, is used because at most one Warning is built.
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpTakeEffectTime: Calendar
                        val _tmp_1: Long
                        _tmp_1 = _stmt.getLong(_columnIndexOfTakeEffectTime)
                        _tmpTakeEffectTime = toCalendar(_tmp_1)
                        val _tmpUpdatedTime: Calendar
                        val _tmp_2: Long
                        _tmp_2 = _stmt.getLong(_columnIndexOfUpdatedTime)
                        _tmpUpdatedTime = toCalendar(_tmp_2)
                        val _tmpContent: String?
                        _tmpContent = _stmt.getText(_columnIndexOfContent)
                        val _tmpContentPreliminary: String?
                        _tmpContentPreliminary = _stmt.getText(_columnIndexOfContentPreliminary)
                        _result = Warning(
                            _tmpId,
                            _tmpAnnouncedTime,
                            _tmpTakeEffectTime,
                            _tmpUpdatedTime,
                            _tmpContent,
                            _tmpContentPreliminary
                        )
                    } else {
                        _result = null
                    }
                    return _result as Warning?
                } finally {
                    _stmt.close()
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
            17 -> {
                val _connection = param1 as SQLiteConnection
                // This clears all typhoon rows in one step, so the next typhoon read returns an
                // empty list until new rows are written.
                val _sql = "DELETE FROM typhoon"
                val _stmt = _connection.prepare(_sql)
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
            }
            16 -> {
                val _connection = param1 as SQLiteConnection
                // `order` is a reserved SQL keyword, so it must stay in backticks in both the
                // ORDER BY and the column name.
                val _sql = "SELECT * FROM typhoon ORDER BY `order`"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfOrder = getColumnIndexOrThrow(_stmt, "order")
                    val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfTime = getColumnIndexOrThrow(_stmt, "time")
                    val _columnIndexOfIntensity = getColumnIndexOrThrow(_stmt, "intensity")
                    val _columnIndexOfPressure = getColumnIndexOrThrow(_stmt, "pressure")
                    val _columnIndexOfWindSpeed = getColumnIndexOrThrow(_stmt, "wind_speed")
                    val _columnIndexOfMovementSpeed = getColumnIndexOrThrow(_stmt, "movement_speed")
                    val _columnIndexOfInformation = getColumnIndexOrThrow(_stmt, "information")
                    val _result = mutableListOf<Typhoon>()
                    while (_stmt.step()) {
                        val _item: Typhoon
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpOrder: String?
                        _tmpOrder = _stmt.getText(_columnIndexOfOrder)
                        val _tmpName: String?
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpTime: String?
                        _tmpTime = _stmt.getText(_columnIndexOfTime)
                        val _tmpIntensity: String?
                        _tmpIntensity = _stmt.getText(_columnIndexOfIntensity)
                        val _tmpPressure = _stmt.getLong(_columnIndexOfPressure).toInt()
                        val _tmpWindSpeed = _stmt.getLong(_columnIndexOfWindSpeed).toInt()
                        val _tmpMovementSpeed = _stmt.getLong(_columnIndexOfMovementSpeed).toInt()
                        val _tmpInformation: String?
                        _tmpInformation = _stmt.getText(_columnIndexOfInformation)
                        _item = Typhoon(
                            _tmpId,
                            _tmpOrder,
                            _tmpName,
                            _tmpAnnouncedTime,
                            _tmpTime,
                            _tmpIntensity,
                            _tmpPressure,
                            _tmpWindSpeed,
                            _tmpMovementSpeed,
                            _tmpInformation
                        )
                        _result.add(_item)
                    }
                    return _result as List<Typhoon?>?
                } finally {
                    _stmt.close()
                }
            }
            15 -> {
                val _connection = param1 as SQLiteConnection
                // GROUP BY collapses rows that share an `order` value into one, and SQLite fills
                // the other bare columns from one row of each group, with no rule for which. So
                // the result has one Typhoon per distinct `order`, sorted by it, and the other
                // fields of that Typhoon may come from any row in its group.
                val _sql = "SELECT * FROM typhoon GROUP BY `order` ORDER BY `order`"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfOrder = getColumnIndexOrThrow(_stmt, "order")
                    val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfTime = getColumnIndexOrThrow(_stmt, "time")
                    val _columnIndexOfIntensity = getColumnIndexOrThrow(_stmt, "intensity")
                    val _columnIndexOfPressure = getColumnIndexOrThrow(_stmt, "pressure")
                    val _columnIndexOfWindSpeed = getColumnIndexOrThrow(_stmt, "wind_speed")
                    val _columnIndexOfMovementSpeed = getColumnIndexOrThrow(_stmt, "movement_speed")
                    val _columnIndexOfInformation = getColumnIndexOrThrow(_stmt, "information")
                    val _result = mutableListOf<Typhoon>()
                    while (_stmt.step()) {
                        val _item: Typhoon
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpOrder: String?
                        _tmpOrder = _stmt.getText(_columnIndexOfOrder)
                        val _tmpName: String?
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpTime: String?
                        _tmpTime = _stmt.getText(_columnIndexOfTime)
                        val _tmpIntensity: String?
                        _tmpIntensity = _stmt.getText(_columnIndexOfIntensity)
                        val _tmpPressure = _stmt.getLong(_columnIndexOfPressure).toInt()
                        val _tmpWindSpeed = _stmt.getLong(_columnIndexOfWindSpeed).toInt()
                        val _tmpMovementSpeed = _stmt.getLong(_columnIndexOfMovementSpeed).toInt()
                        val _tmpInformation: String?
                        _tmpInformation = _stmt.getText(_columnIndexOfInformation)
                        _item = Typhoon(
                            _tmpId,
                            _tmpOrder,
                            _tmpName,
                            _tmpAnnouncedTime,
                            _tmpTime,
                            _tmpIntensity,
                            _tmpPressure,
                            _tmpWindSpeed,
                            _tmpMovementSpeed,
                            _tmpInformation
                        )
                        _result.add(_item)
                    }
                    return _result as List<Typhoon?>?
                } finally {
                    _stmt.close()
                }
            }
            14 -> {
                val _connection = param1 as SQLiteConnection
                // MAX over an empty table still returns one row, holding NULL, so an empty table
                // gives a null Calendar here rather than falling to the no-row branch.
                val _sql = "SELECT MAX(updated_time) FROM now"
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
            12 -> {
                val _connection = param1 as SQLiteConnection
                // The rows come out sorted by date, then by pollutant, so entries for the same
                // date are adjacent.
                val _sql =
                    "SELECT * FROM dust_forecast_level ORDER BY date, air_pollution_substance"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAirPollutionSubstance =
                        getColumnIndexOrThrow(_stmt, "air_pollution_substance")
                    val _columnIndexOfDate = getColumnIndexOrThrow(_stmt, "date")
                    val _columnIndexOfLocation = getColumnIndexOrThrow(_stmt, "location")
                    val _columnIndexOfState = getColumnIndexOrThrow(_stmt, "state")
                    val _result = mutableListOf<DustForecastLevel>()
                    while (_stmt.step()) {
                        val _item: DustForecastLevel
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpAirPollutionSubstance =
                            _stmt.getLong(_columnIndexOfAirPollutionSubstance).toInt()
                        val _tmpDate: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfDate)
                        _tmpDate = toCalendar(_tmp)
                        val _tmpLocation: String?
                        _tmpLocation = _stmt.getText(_columnIndexOfLocation)
                        val _tmpState: String?
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        _item = DustForecastLevel(
                            _tmpId,
                            _tmpAirPollutionSubstance,
                            _tmpDate,
                            _tmpLocation,
                            _tmpState
                        )
                        _result.add(_item)
                    }
                    return _result as List<DustForecastLevel?>?
                } finally {
                    _stmt.close()
                }
            }
            11 -> {
                val _connection = param1 as SQLiteConnection
                // This is the same query and row mapping as id 12.
                val _sql =
                    "SELECT * FROM dust_forecast_level ORDER BY date, air_pollution_substance"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAirPollutionSubstance =
                        getColumnIndexOrThrow(_stmt, "air_pollution_substance")
                    val _columnIndexOfDate = getColumnIndexOrThrow(_stmt, "date")
                    val _columnIndexOfLocation = getColumnIndexOrThrow(_stmt, "location")
                    val _columnIndexOfState = getColumnIndexOrThrow(_stmt, "state")
                    val _result = mutableListOf<DustForecastLevel>()
                    while (_stmt.step()) {
                        val _item: DustForecastLevel
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpAirPollutionSubstance =
                            _stmt.getLong(_columnIndexOfAirPollutionSubstance).toInt()
                        val _tmpDate: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfDate)
                        _tmpDate = toCalendar(_tmp)
                        val _tmpLocation: String?
                        _tmpLocation = _stmt.getText(_columnIndexOfLocation)
                        val _tmpState: String?
                        _tmpState = _stmt.getText(_columnIndexOfState)
                        _item = DustForecastLevel(
                            _tmpId,
                            _tmpAirPollutionSubstance,
                            _tmpDate,
                            _tmpLocation,
                            _tmpState
                        )
                        _result.add(_item)
                    }
                    return _result as List<DustForecastLevel?>?
                } finally {
                    _stmt.close()
                }
            }
            10 -> {
                val _connection = param1 as SQLiteConnection
                // Rows are sorted by date only, so rows that share a date have no set order
                // between them.
                val _sql = "SELECT * FROM dust_forecast ORDER BY date"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAirPollutionSubstance =
                        getColumnIndexOrThrow(_stmt, "air_pollution_substance")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfDate = getColumnIndexOrThrow(_stmt, "date")
                    val _columnIndexOfForecast = getColumnIndexOrThrow(_stmt, "forecast")
                    val _columnIndexOfCause = getColumnIndexOrThrow(_stmt, "cause")
                    val _result = mutableListOf<DustForecast>()
                    while (_stmt.step()) {
                        val _item: DustForecast
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpAirPollutionSubstance =
                            _stmt.getLong(_columnIndexOfAirPollutionSubstance).toInt()
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpDate: Calendar
                        val _tmp_1: Long
                        _tmp_1 = _stmt.getLong(_columnIndexOfDate)
                        _tmpDate = toCalendar(_tmp_1)
                        val _tmpForecast: String?
                        _tmpForecast = _stmt.getText(_columnIndexOfForecast)
                        val _tmpCause: String?
                        if (_stmt.isNull(_columnIndexOfCause)) {
                            _tmpCause = null
                        } else {
                            _tmpCause = _stmt.getText(_columnIndexOfCause)
                        }
                        _item = DustForecast(
                            _tmpId,
                            _tmpAirPollutionSubstance,
                            _tmpAnnouncedTime,
                            _tmpDate,
                            _tmpForecast,
                            _tmpCause
                        )
                        _result.add(_item)
                    }
                    return _result as List<DustForecast?>?
                } finally {
                    _stmt.close()
                }
            }
            9 -> {
                val _connection = param1 as SQLiteConnection
                // This is the same query and row mapping as id 10.
                val _sql = "SELECT * FROM dust_forecast ORDER BY date"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAirPollutionSubstance =
                        getColumnIndexOrThrow(_stmt, "air_pollution_substance")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfDate = getColumnIndexOrThrow(_stmt, "date")
                    val _columnIndexOfForecast = getColumnIndexOrThrow(_stmt, "forecast")
                    val _columnIndexOfCause = getColumnIndexOrThrow(_stmt, "cause")
                    val _result = mutableListOf<DustForecast>()
                    while (_stmt.step()) {
                        val _item: DustForecast
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpAirPollutionSubstance =
                            _stmt.getLong(_columnIndexOfAirPollutionSubstance).toInt()
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpDate: Calendar
                        val _tmp_1: Long
                        _tmp_1 = _stmt.getLong(_columnIndexOfDate)
                        _tmpDate = toCalendar(_tmp_1)
                        val _tmpForecast: String?
                        _tmpForecast = _stmt.getText(_columnIndexOfForecast)
                        val _tmpCause: String?
                        if (_stmt.isNull(_columnIndexOfCause)) {
                            _tmpCause = null
                        } else {
                            _tmpCause = _stmt.getText(_columnIndexOfCause)
                        }
                        _item = DustForecast(
                            _tmpId,
                            _tmpAirPollutionSubstance,
                            _tmpAnnouncedTime,
                            _tmpDate,
                            _tmpForecast,
                            _tmpCause
                        )
                        _result.add(_item)
                    }
                    return _result as List<DustForecast?>?
                } finally {
                    _stmt.close()
                }
            }
            8 -> {
                val _connection = param1 as SQLiteConnection
                // Only rows where both pm10 and pm25 are -1 match. A row where only one of them is
                // -1 is not returned.
                val _sql = "SELECT * FROM dust WHERE pm10 = -1 AND pm25 = -1"
                val _stmt = _connection.prepare(_sql)
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfFavoriteId = getColumnIndexOrThrow(_stmt, "favorite_id")
                    val _columnIndexOfAnnouncedTime =
                        getColumnIndexOrThrow(_stmt, "announced_time")
                    val _columnIndexOfPm10 = getColumnIndexOrThrow(_stmt, "pm10")
                    val _columnIndexOfPm25 = getColumnIndexOrThrow(_stmt, "pm25")
                    val _columnIndexOfO3 = getColumnIndexOrThrow(_stmt, "o3")
                    val _columnIndexOfNo2 = getColumnIndexOrThrow(_stmt, "no2")
                    val _columnIndexOfCo = getColumnIndexOrThrow(_stmt, "co")
                    val _columnIndexOfSo2 = getColumnIndexOrThrow(_stmt, "so2")
                    val _result = mutableListOf<Dust>()
                    while (_stmt.step()) {
                        val _item: Dust
                        val _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpFavoriteId = _stmt.getLong(_columnIndexOfFavoriteId).toInt()
                        val _tmpAnnouncedTime: Calendar
                        val _tmp: Long
                        _tmp = _stmt.getLong(_columnIndexOfAnnouncedTime)
                        _tmpAnnouncedTime = toCalendar(_tmp)
                        val _tmpPm10 = _stmt.getLong(_columnIndexOfPm10).toInt()
                        val _tmpPm25 = _stmt.getLong(_columnIndexOfPm25).toInt()
                        val _tmpO3 = _stmt.getDouble(_columnIndexOfO3).toFloat()
                        val _tmpNo2 = _stmt.getDouble(_columnIndexOfNo2).toFloat()
                        val _tmpCo = _stmt.getDouble(_columnIndexOfCo).toFloat()
                        val _tmpSo2 = _stmt.getDouble(_columnIndexOfSo2).toFloat()
                        _item = Dust(
                            _tmpId, _tmpFavoriteId, _tmpAnnouncedTime, _tmpPm10, _tmpPm25, _tmpO3,
                            _tmpNo2, _tmpCo, _tmpSo2
                        )
                        _result.add(_item)
                    }
                    return _result as List<Dust?>?
                } finally {
                    _stmt.close()
                }
            }
            7 -> {
                val _connection = param1 as SQLiteConnection
                // MIN returns NULL on an empty table, which maps to a null Calendar. Otherwise
                // this is the earliest announced_time across all dust rows.
                val _sql = "SELECT MIN(announced_time) FROM dust"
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
            6 -> {
                val _connection = param1 as SQLiteConnection
                // COUNT(favorite_id) counts every row with a non-null favorite_id, so a favorite
                // with several dust rows is counted several times.
                val _sql = "SELECT COUNT(favorite_id) FROM dust"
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
