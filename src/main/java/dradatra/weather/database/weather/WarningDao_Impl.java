package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class WarningDao_Impl {

    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfWarning;

    public WarningDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // __db is set first because the adapter receives this during construction.
        __insertAdapterOfWarning = new WorkTagDao_Impl$1(16, this);
    }
}
