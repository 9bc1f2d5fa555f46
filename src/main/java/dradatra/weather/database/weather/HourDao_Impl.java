package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.IdLambda;
import androidx.work.impl.model.InsertAdapter;

import com.google.android.gms.signin.zaa;

import java.util.List;

import okio.ByteString$Companion;

public final class HourDao_Impl {
    /**
     * Each DAO instance creates its own converter rather than sharing one.
     */
    public final ByteString$Companion __calendarConverter = new ByteString$Companion();
    public final RoomDatabase __db;
    public final InsertAdapter __insertAdapterOfHour;

    public HourDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfHour = new InsertAdapter(12, this);
    }

    /**
     * Returns a List for one favoriteId, unlike DustDao_Impl.get, which yields a single Dust; this
     * DAO itself is passed to the query lambda.
     */
    public final List get(int favoriteId) {
        return (List) zaa.performBlocking(__db, true, false, new IdLambda(favoriteId, this, 25));
    }
}
