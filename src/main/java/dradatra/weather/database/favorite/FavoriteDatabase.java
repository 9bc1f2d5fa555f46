/*
 * Lazily builds a single Room database file, favorite.db, per process and hands out its three
 * DAOs. getInstance uses double-checked locking on the volatile INSTANCE, and the builder
 * registers migrations from version 1 to 2 and from 2 to 3.
 */
package dradatra.weather.database.favorite;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

import dradatra.library.tools.Log;
import dradatra.weather.database.weather.WeatherMigration;

public abstract class FavoriteDatabase extends RoomDatabase {
    public static volatile FavoriteDatabase INSTANCE;
    public static final Lazy<Log> log$delegate;
    public static final WeatherMigration MIGRATION_2_3;
    public static final WeatherMigration MIGRATION_1_2;

    static {
        log$delegate = LazyKt.lazy(() -> new Log("FavoriteDatabase"));
        MIGRATION_2_3 = new WeatherMigration(2, 3, 2);
        MIGRATION_1_2 = new WeatherMigration(1, 2, 1);
    }

    public static FavoriteDatabase getInstance(Context context) {
        FavoriteDatabase instance = INSTANCE;
        if (instance == null) {
            synchronized (FavoriteDatabase.class) {
                // Read again under the lock, so two threads that both saw null build the database
                // only once.
                instance = INSTANCE;
                if (instance == null) {
                    // The application context keeps the singleton from holding on to whatever
                    // Context the caller passed, such as an activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), FavoriteDatabase.class, "favorite.db")
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                            .build();
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    public abstract AddressDao_Impl addressDao();

    public abstract AlarmDao_Impl alarmDao();

    public abstract FavoriteDao_Impl favoriteDao();
}
