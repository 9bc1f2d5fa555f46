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
 * For kind 0, runs one per-favorite call for each distinct favoriteId in the list, then one insert
 * of the whole list.
 */
public final class DustReplaceLambda implements Function1 {
    // 0 runs the per-favorite step and then the insert, any other value only inserts
    public final int kind;

    public final DustDao_Impl dao;
    public final ArrayList dusts;

    public DustReplaceLambda(DustDao_Impl dao, ArrayList dusts, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.dusts = dusts;
    }

    @Override
    public final Object invoke(Object o) {
        Unit result;
        switch (kind) {
            case 0:
                DustDao_Impl dao = this.dao;
                RoomDatabase __db = dao.__db;
                // HashSet.add returns false on a repeat, so each favoriteId is handled once; e.g.
                // ids [3, 3, 5] give two calls, for 3 and 5.
                HashSet favoriteIds = new HashSet();
                ArrayList distinct = new ArrayList();
                ArrayList dusts = this.dusts;
                int size = dusts.size();
                for (int i = 0; i < size; i++) {
                    Object element = dusts.get(i);
                    if (favoriteIds.add(((Dust) element).favoriteId)) {
                        distinct.add(element);
                    }
                }

                int distinctSize = distinct.size();
                for (int i = 0; i < distinctSize; i++) {
                    int id = ((Dust) distinct.get(i)).favoriteId;
                    // Each call is its own performBlocking, separate from the insert that follows.
                    zaa.performBlocking(__db, false, true, new IdLambda(id, 18));
                }

                // The insert gets the full list, duplicates included, not the distinct one; an
                // empty list makes no per-favorite calls but still reaches the insert.
                zaa.performBlocking(__db, false, true, new DustReplaceLambda(dao, dusts, 1));
                result = Unit.INSTANCE;
                break;
            default:
                // o is cast to SQLiteConnection, so this branch needs a connection as its
                // argument.
                this.dao.__insertAdapterOfDust.insert((SQLiteConnection) o, this.dusts);
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
