package dradatra.weather.database.weather

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.work.impl.`WorkDatabase_Impl$createOpenDelegate$_openDelegate$1`
import kotlin.reflect.KClass

/**
 * Room implementation of WeatherDatabase. Each DAO is built lazily on first request and then
 * reused for the life of this database object.
 */
class WeatherDatabase_Impl : WeatherDatabase() {
    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls still produce one shared
     * DustDao_Impl; the same holds for every DAO below.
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
     * These names must match each entity's tableName, such as "week", "whole_country" and
     * "yesterday". A table left out would not notify observers when its rows change. No shadow
     * tables or views are registered.
     */
    public override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(this, shadowTablesMap, viewTables, "dust", "dust_forecast",
                "dust_forecast_level", "hour", "living_index", "now", "typhoon", "warning", "week",
                "week_explain", "whole_country", "widget", "yesterday")
    }

    public override fun createOpenDelegate(): RoomOpenDelegate =
            `WorkDatabase_Impl$createOpenDelegate$_openDelegate$1`(this)

    public override
            /**
             * Empty because no automatic migrations are declared for this database.
             */
            fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> = mutableListOf<Migration>()

    /**
     * Empty because none of the automatic migrations needs a spec class.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
            mutableSetOf<KClass<out AutoMigrationSpec>>()

    protected override
            fun getRequiredTypeConverterClasses(): Map<KClass<*>,
            List<KClass<*>>> {
        // Each DAO maps to an empty list, meaning none of them requires a type converter class.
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

    public override fun dustDao(): DustDao_Impl = _dustDao.value

    public override fun dustForecastDao(): DustForecastDao_Impl = _dustForecastDao.value

    /**
     * The capitalised name must stay as declared in WeatherDatabase, since this method overrides
     * it.
     */
    public override fun DustForecastLevelDao(): DustForecastLevelDao_Impl = _dustForecastLevelDao.value

    public override fun hourDao(): HourDao_Impl = _hourDao.value

    /**
     * The doubled suffix must also stay unchanged, since this method overrides that exact name.
     */
    public override fun livingIndexDaoDao(): LivingIndexDao_Impl = _livingIndexDao.value

    public override fun nowDao(): NowDao_Impl = _nowDao.value

    public override fun typhoonDao(): TyphoonDao_Impl = _typhoonDao.value

    public override fun warningDao(): WarningDao_Impl = _warningDao.value

    public override fun weekDao(): WeekDao_Impl = _weekDao.value

    public override fun weekExplainDao(): WeekExplainDao_Impl = _weekExplainDao.value

    public override fun wholeCountryDao(): WholeCountryDao_Impl = _wholeCountryDao.value

    public override fun widgetDao(): WidgetDao_Impl = _widgetDao.value

    public override fun yesterdayDao(): YesterdayDao_Impl = _yesterdayDao.value
}
