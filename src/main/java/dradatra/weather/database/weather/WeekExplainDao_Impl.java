package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeekExplainDao_Impl {
    public final RoomDatabase __db;
    // Built once per DAO; WeekExplainReplaceAction inserts its whole list through it.
    public final WorkTagDao_Impl$1 __insertAdapterOfWeekExplain = new WorkTagDao_Impl$1(18);

    public WeekExplainDao_Impl(RoomDatabase database) {
        this.__db = database;
    }
}
