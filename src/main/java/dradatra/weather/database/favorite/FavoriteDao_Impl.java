package dradatra.weather.database.favorite;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkSpecDao_Impl$$ExternalSyntheticLambda13;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import com.google.android.gms.signin.zaa;

import java.util.List;

import dradatra.weather.database.favorite.pojo.UpdateInfo;
import dradatra.weather.lab.MainAlertViewModel$$ExternalSyntheticLambda13;

/**
 * Every method here passes read flags (true, false).
 */
public final class FavoriteDao_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfFavorite;
    public FavoriteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfFavorite = new WorkTagDao_Impl$1(8);
    }

    public final List getAllEnabledUpdateInfos() {
        // The integer given to each lambda selects which query runs. Changing it changes the SQL
        // and the result type, not just a label.
        return (List) zaa.performBlocking(this.__db, true, false, new MainAlertViewModel$$ExternalSyntheticLambda13(4));
    }

    public final int getEnabledCount() {
        return ((Number) zaa.performBlocking(this.__db, true, false, new MainAlertViewModel$$ExternalSyntheticLambda13(1))).intValue();
    }

    public final String getFullName(int id) {
        // The selector 15 differs from the 10 that getName uses, so the two methods run different
        // queries.
        return (String) zaa.performBlocking(this.__db, true, false, new WorkSpecDao_Impl$$ExternalSyntheticLambda13(id, 15));
    }

    public final String getName(int id) {
        return (String) zaa.performBlocking(this.__db, true, false, new WorkSpecDao_Impl$$ExternalSyntheticLambda13(id, 10));
    }

    public final UpdateInfo getUpdateInfo(int id) {
        return (UpdateInfo) zaa.performBlocking(this.__db, true, false, new WorkSpecDao_Impl$$ExternalSyntheticLambda13(id, 12));
    }
}
