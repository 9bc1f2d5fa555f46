package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class TyphoonDao_Impl {

    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfTyphoon;

    public TyphoonDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // __db is set first because the adapter receives this while construction is still running.
        __insertAdapterOfTyphoon = new WorkTagDao_Impl$1(15, this);
    }
}
