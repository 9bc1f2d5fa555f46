/*
 * Exercises weather.db's DAOs under Robolectric: every cache table is written and read back, older
 * files are migrated or refused, and the replace and insert methods are checked for which stored
 * rows they drop. Blocking DAO calls go through io, which runs them on a new single-thread
 * executor and rethrows their failures wrapped in ExecutionException. LiveData queries are read on
 * the test thread through await, which idles the main looper until a value arrives. The database
 * opens lazily, so oldFile can write a legacy file before the first getInstance, and tearDown
 * closes and clears the singleton so each test opens its own.
 */
package dradatra.weather.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.LivingIndex
import dradatra.weather.database.weather.Now
import dradatra.weather.database.weather.Typhoon
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Week
import dradatra.weather.database.weather.WeekExplain
import dradatra.weather.database.weather.WholeCountry
import dradatra.weather.database.weather.Widget
import dradatra.weather.database.weather.Yesterday
import java.util.Calendar
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * weather.db as the workers and view models use it: through WeatherDatabase.getInstance and the
 * DAO members they call. Room refuses the main thread, so the calls run on [io].
 */
@RunWith(RobolectricTestRunner::class)
class WeatherDatabaseTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One fixed instant, 1_700_000_000_000 ms after the epoch, is used for every timestamp, so
     * expected and stored rows print alike.
     */
    private val time = 1_700_000_000_000L.toCalendar()
    /**
     * Lazy, so getInstance runs only on first use, after any file oldFile writes.
     */
    private val db by lazy { WeatherDatabase.getInstance(context) }

    @After
    fun tearDown() {
        WeatherDatabase.INSTANCE?.close()
        // Without clearing INSTANCE, the next test's getInstance would return the closed instance.
        WeatherDatabase.INSTANCE = null
    }

    /**
     * get blocks the test thread until the block ends and wraps anything it throws in
     * ExecutionException, which the refusal test relies on.
     */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /** The first value Room computes for this LiveData. */
    private fun <T> LiveData<T>.await(): T? {
        // A list rather than a single variable, so a null result still counts as having arrived.
        val values = mutableListOf<T?>()
        val observer = Observer<T> { values.add(it) }
        observeForever(observer)
        // Up to 500 rounds of idling and a 10 ms sleep, about 5 seconds, while nothing has
        // arrived; once a value is in, the remaining rounds do nothing.
        repeat(500) {
            if (values.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        removeObserver(observer)
        // Throws NoSuchElementException if no value arrived in time.
        return values.first()
    }

    /** A weather.db file at this version, with these tables, as an older app left it. */
    private fun oldFile(version: Int, tables: List<String>, rows: List<String> = emptyList()) {
        // The path Room opens for weather.db, with its folder created because a new test has none.
        val file = context.getDatabasePath("weather.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            tables.forEach { old.execSQL("CREATE TABLE $it") }
            rows.forEach { old.execSQL("INSERT INTO $it") }
            // Sets SQLite's user_version, so Room runs the migrations from that version on first
            // open.
            old.version = version
        }
    }

    /**
     * Only the favorite and temperature vary; every other field is fixed, so two calls with the
     * same arguments print the same.
     */
    private fun hour(favoriteId: Int, temperature: Float) =
        Hour(0, favoriteId, time, time, "맑음", 1, temperature, 10, 0f, 0f, 50, 1.5f, "북")

    @Test
    fun cacheIsStoredAndReadBack() {
        val dust = Dust(0, 1, time, 30, 15, 0.03f, 0.02f, 0.5f, 0.003f)
        val now = Now(0, 1, time, time, "맑음", 1, 20.5f, 19f, 0f, 0f, 50, 1.5f, null)
        val week = Week(0, 1, time, time, "흐림", 2, 10, 20)
        val explain = WeekExplain().apply { favoriteId = 1; explain = "맑겠습니다" }
        val wholeCountry = WholeCountry(0, "서울", 20f, "맑음", 1)
        val yesterday = Yesterday(0, 1, time, 15f)
        val forecast = DustForecast(0, 1, time, time, "좋음", null)
        val level = DustForecastLevel(0, 1, time, "서울", "좋음")
        val index = LivingIndex(0, 100, 1, time, time, "5")
        val warning = Warning(0, time, time, time, "호우주의보", "없음")
        val typhoon = Typhoon(0, "1", "태풍", time, "12일 09시", "강", 990, 30, 20, "정보")
        // Writes and blocking reads share one call on the executor; the LiveData reads below stay
        // on the test thread so await can idle the main looper.
        io {
            db.dustDao().set(listOf(dust))
            db.nowDao().replace(listOf(now))
            db.hourDao().replace(listOf(hour(1, 20f)))
            db.weekDao().replace(listOf(week))
            db.weekExplainDao().replace(listOf(explain))
            db.wholeCountryDao().replace(listOf(wholeCountry))
            db.yesterdayDao().replace(listOf(yesterday))
            db.dustForecastDao().insert(listOf(forecast))
            db.DustForecastLevelDao().insert(listOf(level))
            db.livingIndexDaoDao().replace(listOf(index))
            db.warningDao().insert(warning)
            db.typhoonDao().replace(listOf(typhoon))
            db.widgetDao().insert(Widget(0, 1, 10, 2))

            assertEquals(dust.toString(), db.dustDao().get(1).toString())
            assertEquals(now.toString(), db.nowDao().get(1).toString())
            assertEquals(listOf(hour(1, 20f).toString()), db.hourDao().get(1).map { it.toString() })
            assertEquals(listOf(week.toString()), db.weekDao().get(1).map { it.toString() })
            // Queries the hour starting at time, which holds the yesterday row stored at time.
            val end = (time.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
            assertEquals(listOf(yesterday.toString()), db.yesterdayDao().getYesterdays(1, time, end).map { it.toString() })
            assertEquals(listOf(forecast.toString()), db.dustForecastDao().getAll().map { it.toString() })
            assertEquals(1, db.DustForecastLevelDao().getForecastCount())
            assertEquals(time, db.warningDao().getUpdatedTime())
            // The widget inserted with id 0 comes back with id 1, assigned on insert.
            assertEquals(Widget(1, 1, 10, 2), db.widgetDao().get(10))
        }
        // These DAOs return LiveData, so their first computed value is read through await.
        assertEquals("맑겠습니다", db.weekExplainDao().get(1).await())
        assertEquals(wholeCountry.toString(), db.wholeCountryDao().getAll().await()!!.single().toString())
        assertEquals(index.toString(), db.livingIndexDaoDao().getLivingIndexes(1).await()!!.single().toString())
        assertEquals(warning.toString(), db.warningDao().getWarnings().await().toString())
        assertEquals(typhoon.toString(), db.typhoonDao().getTyphoons().await()!!.single().toString())
        assertEquals(level.toString(), db.DustForecastLevelDao().allDustForecastLevels.await()!!.single().toString())
    }

    /**
     * A version 1 file as the first migration finds it: the columns it copies by position, and
     * the widget table, which no migration creates.
     */
    @Test
    fun olderFileIsMigratedUpToVersion6() {
        // The same instant in milliseconds, written into the legacy rows as plain integers.
        val ms = time.timeInMillis
        oldFile(1, listOf(
                "dust (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, announced_time INTEGER, pm10 INTEGER, pm25 INTEGER, o3 REAL, no2 REAL, co REAL, so2 REAL)",
                "dust_forecast (id INTEGER PRIMARY KEY AUTOINCREMENT, announced_time INTEGER, today TEXT, today_cause TEXT, tomorrow TEXT, day_after_tomorrow TEXT)",
                "hour (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, announced_time INTEGER, time INTEGER, state TEXT, weather_conditions INTEGER, temperature REAL, temperature_min REAL, temperature_max REAL, rainfall_probability INTEGER, rainfall REAL, snowfall REAL, humidity INTEGER, wind_speed REAL, wind_direction TEXT)",
                "now (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, announced_time INTEGER, updated_time INTEGER, state TEXT, weather_conditions INTEGER, temperature REAL, rainfall REAL, snowfall REAL, humidity INTEGER, wind_speed REAL, wind_direction TEXT)",
                "warning (id INTEGER PRIMARY KEY AUTOINCREMENT, announced_time INTEGER, take_effect_time INTEGER, updated_time INTEGER, content TEXT, content_preliminary TEXT)",
                "week (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, announced_time INTEGER, time INTEGER, state TEXT, weather_conditions INTEGER, temperature_min INTEGER, temperature_max INTEGER)",
                "week_explain (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, `explain` TEXT)",
                "whole_country (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, temperature REAL, state TEXT, weather_conditions INTEGER)",
                "yesterday (id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, yesterday_day_type INTEGER, date INTEGER, temperature_min REAL, temperature_max REAL, rainfall REAL, snowfall REAL, wind_speed REAL)",
                "widget (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, app_widget_id INTEGER NOT NULL, widget_size INTEGER NOT NULL)",
            ), listOf(
                "dust VALUES (1, 1, $ms, 30, 15, 0.03, 0.02, 0.5, 0.003)",
                "hour VALUES (1, 1, $ms, $ms, '맑음', 1, 20, 10, 25, 10, 0, 0, 50, 1.5, '북')",
                "now VALUES (1, 1, $ms, $ms, '맑음', 1, 20.5, 0, 0, 50, 1.5, NULL)",
                "yesterday VALUES (1, 1, 0, $ms, 10, 20, 0, 0, 1)",
                "widget VALUES (1, 1, 10, 2)",
            ))

        io {
            assertEquals(Dust(0, 1, time, 30, 15, 0.03f, 0.02f, 0.5f, 0.003f).toString(), db.dustDao().get(1).toString())
            // The old hour row had separate minimum and maximum temperature, rainfall and snowfall
            // columns, yet reads back equal to hour(1, 20f).
            assertEquals(listOf(hour(1, 20f).toString()), db.hourDao().get(1).map { it.toString() })
            // Rows older than version 3 get the Float.MIN_VALUE wind chill
            assertEquals(Now(0, 1, time, time, "맑음", 1, 20.5f, Float.MIN_VALUE, 0f, 0f, 50, 1.5f, null).toString(), db.nowDao().get(1).toString())
            // The widget row keeps its id 1 through the migrations.
            assertEquals(listOf(Widget(1, 1, 10, 2)), db.widgetDao().getAll())
            // The old yesterday row, dated at time, is not returned for the span from the epoch to
            // time.
            assertTrue(db.yesterdayDao().getYesterdays(1, 0L.toCalendar(), time).isEmpty())
        }
        // Tables the version 1 file lacked exist after migrating and start empty.
        assertTrue(db.typhoonDao().getTyphoons().await()!!.isEmpty())
        assertTrue(db.livingIndexDaoDao().getPollens(1).await()!!.isEmpty())
    }

    /** After the last migration every table must match version 6, or Room refuses the file. */
    @Test
    fun fileThatDiffersFromVersion6AfterMigratingIsRefused() {
        // A version 5 file whose dust table has only an id and a favorite column.
        oldFile(5, listOf("dust (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL)"))
        // The schema check runs on first use inside io, so its failure arrives wrapped in
        // ExecutionException.
        val error = assertThrows(ExecutionException::class.java) { io { db.dustDao().get(1) } }
        // Room reports the schema mismatch as IllegalStateException.
        assertTrue(error.cause is IllegalStateException)
    }

    @Test
    fun replaceSwapsOnlyTheFavoritesItIsGiven() {
        io {
            // Favorite 1 gets 1f and 2f, favorite 2 gets 3f; replacing with one row for favorite 1
            // drops both of its old rows and leaves favorite 2's.
            db.hourDao().replace(listOf(hour(1, 1f), hour(1, 2f), hour(2, 3f)))
            db.hourDao().replace(listOf(hour(1, 4f)))
            assertEquals(listOf(4f), db.hourDao().get(1).map { it.temperature })
            assertEquals(listOf(3f), db.hourDao().get(2).map { it.temperature })
        }
    }

    /** Daily forecasts carry date second 0 and weekly ones second 1; each kind replaces its own. */
    @Test
    fun dustForecastInsertReplacesRowsOfTheSameKind() {
        fun forecast(second: Int, announced: Long, text: String) =
            DustForecast(0, 1, announced.toCalendar(), (time.clone() as Calendar).apply { set(Calendar.SECOND, second) }, text, null)
        io {
            val dao = db.dustForecastDao()
            // A daily row announced at 1 000 ms and a weekly row at 2 000 ms.
            dao.insert(listOf(forecast(0, 1_000L, "old"), forecast(1, 2_000L, "weekly")))
            // Two daily rows announced at 3 000 ms replace the old daily row and leave the weekly
            // one, giving new, 17시 발표, weekly in that order.
            dao.insert(listOf(forecast(0, 3_000L, "new"), forecast(0, 3_000L, "17시 발표")))
            assertEquals(listOf("new", "17시 발표", "weekly"), dao.getAll().map { (it as DustForecast).forecast })
            // The daily announcement time is now 3 000 ms, while the weekly one stays at 2 000 ms.
            assertEquals(3_000L, dao.getAnnouncedTime()!!.timeInMillis)
            assertEquals(2_000L, dao.getAnnouncedTimeWeekly()!!.timeInMillis)
            assertEquals(1, dao.getValidForecastCount())
        }
    }

    /**
     * The cut-off is the day before the earliest new row, so older rows go; a stored row at the
     * same time as a new one is replaced rather than doubled.
     */
    @Test
    fun yesterdayReplaceDropsRowsBeforeTheCutOff() {
        fun at(daysBefore: Int, temperature: Float) =
            Yesterday(0, 1, (time.clone() as Calendar).apply { add(Calendar.DATE, -daysBefore) }, temperature)
        io {
            val dao = db.yesterdayDao()
            // Rows 3, 1 and 0 days before time; the new row at 0 days puts the cut-off 1 day
            // before time, so 1f goes, 2f stays and 3f is replaced by 4f.
            dao.replace(listOf(at(3, 1f), at(1, 2f), at(0, 3f)))
            dao.replace(listOf(at(0, 4f)))
            // The span from the epoch to a day after time covers every row that is left.
            val kept = dao.getYesterdays(1, 0L.toCalendar(), (time.clone() as Calendar).apply { add(Calendar.DATE, 1) })
            assertEquals(listOf(2f, 4f), kept.map { it.temperature })
        }
    }

    @Test
    fun deletingAFavoriteMovesItsWidgetsToTheFirst() {
        io {
            val dao = db.widgetDao()
            dao.insert(Widget(0, 3, 10, 2))
            dao.insert(Widget(0, 3, 11, 4))
            // Both widgets sat on favorite 3, so deleting it reports 2 moved rows and puts app
            // widgets 10 and 11 under favorite 1.
            assertEquals(2, dao.deleteByFavoriteId(3))
            assertEquals(listOf(10, 11), dao.getByFavoriteId(1).map { it.appWidgetId })
            // No widget has app widget id 12, so get returns null.
            assertNull(dao.get(12))
        }
    }
}
