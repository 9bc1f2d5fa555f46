package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.IdLambda;
import androidx.work.impl.model.InsertAdapter;

import com.google.android.gms.signin.zaa;

public final class DustDao_Impl {
    public final RoomDatabase __db;

    public final InsertAdapter __insertAdapterOfDust;

    public DustDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO and reused for every insert.
        this.__insertAdapterOfDust = new InsertAdapter(9, this);
    }

    /**
     * The result is cast to Dust; a null result passes the cast unchanged, so callers may get
     * null.
     */
    public final Dust get(int favoriteId) {
        return (Dust) zaa.performBlocking(__db, true, false, new IdLambda(favoriteId, this, 20));
    }
}
