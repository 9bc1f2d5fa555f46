package dradatra.weather.database.favorite;

import androidx.room.RoomDatabase;

import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import kotlin.SynchronizedLazyImpl;
import kotlin.time.Duration$Companion;

import dradatra.weather.database.weather.WeatherDatabase$Companion$MIGRATION_1_2$1;

public abstract class FavoriteDatabase extends RoomDatabase {
    /**
     * Volatile so that a singleton written by one thread is seen by others.
     */
    public static volatile FavoriteDatabase INSTANCE;
    public static final Duration$Companion Companion = new Duration$Companion();
    public static final SynchronizedLazyImpl log$delegate;
    /**
     * The two migrations chain 1→2 and 2→3. Both are needed for a version 1 database to reach
     * version 3.
     */
    public static final WeatherDatabase$Companion$MIGRATION_1_2$1 MIGRATION_2_3;
    public static final WeatherDatabase$Companion$MIGRATION_1_2$1 MIGRATION_1_2;

    static {
        log$delegate = new SynchronizedLazyImpl(new oy$$ExternalSyntheticLambda4(10));
        // Built at class load, so the objects exist before the database is opened.
        MIGRATION_2_3 = new WeatherDatabase$Companion$MIGRATION_1_2$1(2, 3, 2);
        MIGRATION_1_2 = new WeatherDatabase$Companion$MIGRATION_1_2$1(1, 2, 1);
    }

    public abstract AddressDao_Impl addressDao();

    public abstract AlarmDao_Impl alarmDao();

    public abstract FavoriteDao_Impl favoriteDao();
}
