package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WholeCountryDao_Impl {
    public final RoomDatabase __db;
    // Built once per DAO; WholeCountryReplaceAction inserts its whole list through it.
    public final WorkTagDao_Impl$1 __insertAdapterOfWholeCountry = new WorkTagDao_Impl$1(19);

    public WholeCountryDao_Impl(RoomDatabase database) {
        this.__db = database;
    }
}
