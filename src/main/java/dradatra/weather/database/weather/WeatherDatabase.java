package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;

import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import kotlin.SynchronizedLazyImpl;

import kr.lorlaza.coordinate.CoordPoint$CoordRect;

public abstract class WeatherDatabase extends RoomDatabase {
    /**
     * Volatile so that a reference written on one thread is seen by the others.
     */
    public static volatile WeatherDatabase INSTANCE;
    public static final CoordPoint$CoordRect Companion = new CoordPoint$CoordRect();
    public static final SynchronizedLazyImpl log$delegate = new SynchronizedLazyImpl(new oy$$ExternalSyntheticLambda4(11));
    /**
     * Each step raises the schema by one version, and the third argument picks the
     * WeatherMigration branch. For example, 5 to 6 uses kind 6, which is the default branch.
     */
    public static final WeatherMigration MIGRATION_5_6 = new WeatherMigration(5, 6, 6);
    public static final WeatherMigration MIGRATION_4_5 = new WeatherMigration(4, 5, 5);
    public static final WeatherMigration MIGRATION_3_4 = new WeatherMigration(3, 4, 4);
    public static final WeatherMigration MIGRATION_2_3 = new WeatherMigration(2, 3, 3);
    /**
     * The 1 to 2 step uses kind 0, the full rebuild of the weather tables.
     */
    public static final WeatherMigration MIGRATION_1_2 = new WeatherMigration(1, 2, 0);

    public WeatherDatabase() {
    }

    public abstract DustDao_Impl dustDao();

    public abstract DustForecastDao_Impl dustForecastDao();

    public abstract HourDao_Impl hourDao();

    public abstract NowDao_Impl nowDao();

    public abstract WholeCountryDao_Impl wholeCountryDao();

    public abstract WidgetDao_Impl widgetDao();

    public abstract WeekDao_Impl weekDao();

    public abstract WeekExplainDao_Impl weekExplainDao();

    public abstract WarningDao_Impl warningDao();

    public abstract YesterdayDao_Impl yesterdayDao();

    public abstract DustForecastLevelDao_Impl DustForecastLevelDao();

    public abstract LivingIndexDao_Impl livingIndexDaoDao();

    public abstract TyphoonDao_Impl typhoonDao();
}
