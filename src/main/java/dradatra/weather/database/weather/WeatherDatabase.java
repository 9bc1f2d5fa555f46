/*
 * Holds the single Room database for weather.db, together with the chain of schema migrations it
 * is opened with. getInstance builds it on first use and returns that same object afterwards, and
 * the abstract accessors hand out the DAOs.
 */
package dradatra.weather.database.weather;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

import dradatra.library.tools.Log;

public abstract class WeatherDatabase extends RoomDatabase {
    /**
     * volatile so a thread that reads a non-null INSTANCE outside the lock sees a fully built
     * database.
     */
    public static volatile WeatherDatabase INSTANCE;
    /**
     * The Log is created only on the first getLog call.
     */
    public static final Lazy<Log> log$delegate = LazyKt.lazy(() -> new Log("WeatherDatabase"));
    /**
     * The third argument picks the migrate branch: the end version for the steps up to 6, and 0
     * for the 1-to-2 rebuild.
     */
    public static final WeatherMigration MIGRATION_5_6 = new WeatherMigration(5, 6, 6);
    public static final WeatherMigration MIGRATION_4_5 = new WeatherMigration(4, 5, 5);
    public static final WeatherMigration MIGRATION_3_4 = new WeatherMigration(3, 4, 4);
    public static final WeatherMigration MIGRATION_2_3 = new WeatherMigration(2, 3, 3);
    public static final WeatherMigration MIGRATION_1_2 = new WeatherMigration(1, 2, 0);

    public WeatherDatabase() {
    }

    public static Log getLog() {
        return log$delegate.getValue();
    }

    public static WeatherDatabase getInstance(Context context) {
        // Double-checked locking: the unlocked read skips synchronization once the database
        // exists, and the second read inside the lock keeps two racing threads from each building
        // one.
        WeatherDatabase database = INSTANCE;
        if (database == null) {
            synchronized (WeatherDatabase.class) {
                database = INSTANCE;
                if (database == null) {
                    database = buildDatabase(context);
                    INSTANCE = database;
                }
            }
        }
        return database;
    }

    public static WeatherDatabase buildDatabase(Context context) {
        // applicationContext keeps the database from holding on to an Activity or other
        // short-lived context. These steps chain versions 1 through 6; a step left out leaves
        // Room no upgrade path for a database at that version.
        return Room.databaseBuilder(context.getApplicationContext(), WeatherDatabase.class, "weather.db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                .build();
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
