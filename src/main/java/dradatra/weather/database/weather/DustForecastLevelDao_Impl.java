package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.InsertAdapter;

/**
 * Holds only the database and insert adapter; reads happen in DustForecastLevelReplaceLambda.
 */
public final class DustForecastLevelDao_Impl {

    public final RoomDatabase __db;
    public final InsertAdapter __insertAdapterOfDustForecastLevel;

    public DustForecastLevelDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDustForecastLevel = new InsertAdapter(11, this);
    }
}
