package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import com.google.android.gms.signin.zaa;

import java.util.List;

import okio.ByteString$Companion;

public final class WeekDao_Impl {

    public final RoomDatabase __db;
    public final ByteString$Companion __calendarConverter = new ByteString$Companion();
    public final WorkTagDao_Impl$1 __insertAdapterOfWeek;

    public WeekDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        __insertAdapterOfWeek = new WorkTagDao_Impl$1(17, this);
    }

    /**
     * Blocking read for one favorite id. The result is cast unchecked to List<Week>, so a wrong
     * type only surfaces where the elements are used.
     */
    public List<Week> get(int favoriteId) {
        NowDao_Impl$$ExternalSyntheticLambda0 lambda = new NowDao_Impl$$ExternalSyntheticLambda0(favoriteId, this, 6);
        return (List<Week>) zaa.performBlocking(__db, true, false, lambda);
    }
}
