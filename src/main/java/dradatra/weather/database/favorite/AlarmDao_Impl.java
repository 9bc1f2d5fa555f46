package dradatra.weather.database.favorite;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkSpecDao_Impl$$ExternalSyntheticLambda13;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import com.google.android.gms.signin.zaa;

public final class AlarmDao_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfAlarm;
    public AlarmDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfAlarm = new WorkTagDao_Impl$1(7, this);
    }

    /**
     * Read call: the flags are true, false, the same pattern every read in these DAOs uses.
     */
    public final int getEnabledAlarmCount(int favoriteId) {
        return ((Number) zaa.performBlocking(this.__db, true, false, new WorkSpecDao_Impl$$ExternalSyntheticLambda13(favoriteId, 6))).intValue();
    }

    /**
     * Write call: the flags are false, true. Returns the changed row count, which is 0 when no
     * alarm has that id.
     */
    public final int setEnabled(int id, boolean enabled) {
        return ((Number) zaa.performBlocking(this.__db, false, true, new AlarmDaoLambda19(enabled, id))).intValue();
    }
}
