/*
 * Backs the weather database: it hands out one lazily built DAO per table, tells the invalidation
 * tracker which thirteen tables to watch, and supplies the open delegate that creates, drops and
 * checks those tables. Creating, dropping, clearing and validating all walk the companion's TABLES
 * map, so they cover the same thirteen entries in the same order. IDENTITY_HASH is stored in
 * room_master_table when the tables are created. It is also handed to the delegate, so Room can
 * compare the stored value with the expected one when the file is opened.
 */
package dradatra.weather.database.weather

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class WeatherDatabase_Impl : WeatherDatabase() {
    /**
     * Each DAO is built on its first request and then reused for the life of this database object;
     * Kotlin's default lazy is synchronized, so two threads asking at once still share one
     * instance.
     */
    private val _dustDao = lazy {
        DustDao_Impl(this)
    }
    private val _dustForecastDao = lazy {
        DustForecastDao_Impl(this)
    }
    private val _dustForecastLevelDao = lazy {
        DustForecastLevelDao_Impl(this)
    }
    private val _hourDao = lazy {
        HourDao_Impl(this)
    }
    private val _livingIndexDao = lazy {
        LivingIndexDao_Impl(this)
    }
    private val _nowDao = lazy {
        NowDao_Impl(this)
    }
    private val _typhoonDao = lazy {
        TyphoonDao_Impl(this)
    }
    private val _warningDao = lazy {
        WarningDao_Impl(this)
    }
    private val _weekDao = lazy {
        WeekDao_Impl(this)
    }
    private val _weekExplainDao = lazy {
        WeekExplainDao_Impl(this)
    }
    private val _wholeCountryDao = lazy {
        WholeCountryDao_Impl(this)
    }
    private val _widgetDao = lazy {
        WidgetDao_Impl(this)
    }
    private val _yesterdayDao = lazy {
        YesterdayDao_Impl(this)
    }

    /**
     * No shadow tables or views are registered, so observers are told only about writes to the
     * thirteen names passed here, which match the keys of TABLES.
     */
    public override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(this, shadowTablesMap, viewTables, "dust", "dust_forecast",
                "dust_forecast_level", "hour", "living_index", "now", "typhoon", "warning", "week",
                "week_explain", "whole_country", "widget", "yesterday")
    }

    /**
     * Version 6, the schema that WeatherMigration leads to, plus the widget table that no
     * migration creates. Each table is checked against its CREATE statement when the file opens.
     */
    public override fun createOpenDelegate(): RoomOpenDelegate =
            object : RoomOpenDelegate(6, IDENTITY_HASH, IDENTITY_HASH) {
                // Each TABLES value is prefixed with the create clause, so the yesterday entry
                // runs as "CREATE TABLE IF NOT EXISTS `yesterday` (id INTEGER PRIMARY KEY ...)";
                // IF NOT EXISTS leaves tables that are already present untouched.
                override fun createAllTables(connection: SQLiteConnection) {
                    TABLES.values.forEach { connection.execSQL("CREATE TABLE IF NOT EXISTS $it") }
                    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // The fixed id 42 means INSERT OR REPLACE overwrites the one master row
                    // instead of adding a second row with the hash.
                    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
                }

                // Only the thirteen entity tables are dropped; room_master_table is not in TABLES
                // and is left as it is.
                override fun dropAllTables(connection: SQLiteConnection) {
                    TABLES.keys.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
                }

                // No seed rows are written after the tables are created.
                override fun onCreate(connection: SQLiteConnection) {
                }

                // Starts change tracking on the opened connection; without it, observers of these
                // tables would not hear about writes.
                override fun onOpen(connection: SQLiteConnection) {
                    internalInitInvalidationTracker(connection)
                }

                // Removes any full-text sync triggers before a migration changes tables.
                override fun onPreMigrate(connection: SQLiteConnection) {
                    dropFtsSyncTriggers(connection)
                }

                override fun onPostMigrate(connection: SQLiteConnection) {
                }

                // Builds the expected shape of each table from its own create text, compares it
                // with what SQLite reports, and returns a failure for the first table that
                // differs. Tables after that one are not checked.
                override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                    for ((name, definition) in TABLES) {
                        // "name TYPE [PRIMARY KEY AUTOINCREMENT] [NOT NULL]" for each column
                        val columns = definition.substringAfter("(").removeSuffix(")").split(", ").associate {
                            // For "favorite_id INTEGER NOT NULL" the parts are favorite_id,
                            // INTEGER, NOT and NULL, which gives type INTEGER and not-null true;
                            // "cause TEXT" gives not-null false.
                            val parts = it.split(" ")
                            // Backquotes are stripped so that "`order` TEXT NOT NULL" is stored
                            // under the column name order.
                            val column = parts[0].trim('`')
                            // Only the id column contains "PRIMARY KEY", so it alone gets key
                            // position 1; every other column gets 0 and no default value.
                            column to TableInfo.Column(column, parts[1], "NOT NULL" in it,
                                    if ("PRIMARY KEY" in it) 1 else 0, null, TableInfo.CREATED_FROM_ENTITY)
                        }
                        // Foreign keys and indices are given as empty sets, so the comparison
                        // expects the live table to have none.
                        val expected = TableInfo(name, columns, emptySet(), emptySet())
                        val found = TableInfo.read(connection, name)
                        if (expected != found) {
                            // The message names the table and prints both shapes so a mismatch can
                            // be read off directly.
                            return ValidationResult(false, "$name\n Expected:\n$expected\n Found:\n$found")
                        }
                    }
                    return ValidationResult(true, null)
                }
            }

    public override fun clearAllTables() {
        // The false argument tells Room there are no foreign keys to account for while clearing;
        // the table names come from TABLES in map order.
        super.performClear(false, *TABLES.keys.toTypedArray())
    }

    public override
            /**
             * Returns an empty list, so no schema change is applied automatically and every
             * version step has to come from ordinary migrations.
             */
            fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> = mutableListOf<Migration>()

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
            mutableSetOf<KClass<out AutoMigrationSpec>>()

    protected override
            /**
             * Each DAO is mapped to an empty list, so none of them asks for a type converter class
             * to be supplied.
             */
            fun getRequiredTypeConverterClasses(): Map<KClass<*>,
            List<KClass<*>>> {
        val extensionsMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        extensionsMap.put(DustDao_Impl::class, emptyList())
        extensionsMap.put(DustForecastDao_Impl::class, emptyList())
        extensionsMap.put(DustForecastLevelDao_Impl::class, emptyList())
        extensionsMap.put(HourDao_Impl::class, emptyList())
        extensionsMap.put(LivingIndexDao_Impl::class, emptyList())
        extensionsMap.put(NowDao_Impl::class, emptyList())
        extensionsMap.put(TyphoonDao_Impl::class, emptyList())
        extensionsMap.put(WarningDao_Impl::class, emptyList())
        extensionsMap.put(WeekDao_Impl::class, emptyList())
        extensionsMap.put(WeekExplainDao_Impl::class, emptyList())
        extensionsMap.put(WholeCountryDao_Impl::class, emptyList())
        extensionsMap.put(WidgetDao_Impl::class, emptyList())
        extensionsMap.put(YesterdayDao_Impl::class, emptyList())
        return extensionsMap
    }

    /**
     * Every accessor below returns the single lazy instance created for its table.
     */
    public override fun dustDao(): DustDao_Impl = _dustDao.value

    public override fun dustForecastDao(): DustForecastDao_Impl = _dustForecastDao.value

    public override fun DustForecastLevelDao(): DustForecastLevelDao_Impl = _dustForecastLevelDao.value

    public override fun hourDao(): HourDao_Impl = _hourDao.value

    public override fun livingIndexDaoDao(): LivingIndexDao_Impl = _livingIndexDao.value

    public override fun nowDao(): NowDao_Impl = _nowDao.value

    public override fun typhoonDao(): TyphoonDao_Impl = _typhoonDao.value

    public override fun warningDao(): WarningDao_Impl = _warningDao.value

    public override fun weekDao(): WeekDao_Impl = _weekDao.value

    public override fun weekExplainDao(): WeekExplainDao_Impl = _weekExplainDao.value

    public override fun wholeCountryDao(): WholeCountryDao_Impl = _wholeCountryDao.value

    public override fun widgetDao(): WidgetDao_Impl = _widgetDao.value

    public override fun yesterdayDao(): YesterdayDao_Impl = _yesterdayDao.value

    private companion object {
        /**
         * The same value is written into room_master_table on creation and given to the delegate
         * as both of its hash arguments.
         */
        const val IDENTITY_HASH = "97b5f2095add3c5fddca77041c1eef54"

        /** Each weather.db table with its column definitions, as WeatherMigration leaves them. */
        val TABLES = linkedMapOf(
                "dust" to "`dust` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, pm10 INTEGER NOT NULL, pm25 INTEGER NOT NULL, o3 REAL NOT NULL, no2 REAL NOT NULL, co REAL NOT NULL, so2 REAL NOT NULL)",
                "dust_forecast" to "`dust_forecast` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, air_pollution_substance INTEGER NOT NULL, announced_time INTEGER NOT NULL, date INTEGER NOT NULL, forecast TEXT NOT NULL, cause TEXT)",
                "dust_forecast_level" to "`dust_forecast_level` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, air_pollution_substance INTEGER NOT NULL, date INTEGER NOT NULL, location TEXT NOT NULL, state TEXT NOT NULL)",
                "hour" to "`hour` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, rainfall_probability INTEGER NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT NOT NULL)",
                "living_index" to "`living_index` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, value TEXT NOT NULL)",
                "now" to "`now` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, wind_chill REAL NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT)",
                "typhoon" to "`typhoon` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order` TEXT NOT NULL, name TEXT NOT NULL, announced_time INTEGER NOT NULL, time TEXT NOT NULL, intensity TEXT NOT NULL, pressure INTEGER NOT NULL, wind_speed INTEGER NOT NULL, movement_speed INTEGER NOT NULL, information TEXT NOT NULL)",
                "warning" to "`warning` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, announced_time INTEGER NOT NULL, take_effect_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, content TEXT NOT NULL, content_preliminary TEXT NOT NULL)",
                "week" to "`week` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature_min INTEGER NOT NULL, temperature_max INTEGER NOT NULL)",
                "week_explain" to "`week_explain` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, `explain` TEXT NOT NULL)",
                "whole_country" to "`whole_country` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, temperature REAL NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL)",
                "widget" to "`widget` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, app_widget_id INTEGER NOT NULL, widget_size INTEGER NOT NULL)",
                "yesterday" to "`yesterday` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, time INTEGER NOT NULL, temperature REAL NOT NULL)")
    }
}
