package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class YesterdayDao_Impl {
    public final RoomDatabase __db;
    // This adapter also receives this DAO; YesterdayReplaceAction inserts its whole list through
    // it.
    public final WorkTagDao_Impl$1 __insertAdapterOfYesterday = new WorkTagDao_Impl$1(21, this);

    public YesterdayDao_Impl(RoomDatabase database) {
        this.__db = database;
    }
}
