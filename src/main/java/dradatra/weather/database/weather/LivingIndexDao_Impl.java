package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import okio.ByteString$Companion;

public final class LivingIndexDao_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfLivingIndex;
    public final ByteString$Companion __calendarConverter = new ByteString$Companion();

    public LivingIndexDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The adapter is handed this DAO, so it is built after __db is assigned in the
        // constructor.
        this.__insertAdapterOfLivingIndex = new WorkTagDao_Impl$1(13, this);
    }
}
