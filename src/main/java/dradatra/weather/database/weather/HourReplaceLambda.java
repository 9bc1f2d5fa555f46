package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.model.IdLambda;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * For kind 0, runs one per-favorite call for each distinct favoriteId, then one insert of every
 * hour.
 */
public final class HourReplaceLambda implements Function1 {
    // 0 runs the per-favorite step and then the insert, any other value only inserts
    public final int kind;

    public final HourDao_Impl dao;
    public final ArrayList hours;

    public HourReplaceLambda(HourDao_Impl dao, ArrayList hours, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.hours = hours;
    }

    @Override
    public final Object invoke(Object o) {
        Unit result;
        switch (kind) {
            case 0:
                HourDao_Impl dao = this.dao;
                RoomDatabase __db = dao.__db;
                // HashSet.add returns false on a repeat, so hours for favorites [1, 1, 1, 2] give
                // two calls, for 1 and 2.
                HashSet favoriteIds = new HashSet();
                ArrayList distinct = new ArrayList();
                ArrayList hours = this.hours;
                int size = hours.size();
                for (int i = 0; i < size; i++) {
                    Object element = hours.get(i);
                    if (favoriteIds.add(((Hour) element).favoriteId)) {
                        distinct.add(element);
                    }
                }

                int distinctSize = distinct.size();
                for (int i = 0; i < distinctSize; i++) {
                    int id = ((Hour) distinct.get(i)).favoriteId;
                    // Each call is its own performBlocking, separate from the insert that follows.
                    zaa.performBlocking(__db, false, true, new IdLambda(id, 24));
                }

                // The insert gets all hours, duplicates included; the example above inserts four
                // rows.
                zaa.performBlocking(__db, false, true, new HourReplaceLambda(dao, hours, 1));
                result = Unit.INSTANCE;
                break;
            default:
                this.dao.__insertAdapterOfHour.insert((SQLiteConnection) o, this.hours);
                result = Unit.INSTANCE;
                break;
        }

        return result;
    }
}
