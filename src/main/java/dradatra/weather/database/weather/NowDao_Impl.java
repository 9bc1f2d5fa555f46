package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import okio.ByteString$Companion;

public final class NowDao_Impl {
    public final RoomDatabase __db;

    public final WorkTagDao_Impl$1 __insertAdapterOfNow;

    public final ByteString$Companion __calendarConverter = new ByteString$Companion();

    public NowDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Created once per DAO; the insert lambda reuses this field rather than building its own
        // adapter.
        this.__insertAdapterOfNow = new WorkTagDao_Impl$1(14, this);
    }
}
