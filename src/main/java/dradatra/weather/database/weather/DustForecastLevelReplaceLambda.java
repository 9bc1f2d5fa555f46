package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.model.IdLambda;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.jvm.functions.Function1;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.lab.ListQueryLambda;

/**
 * Same flow as DustForecastReplaceLambda. New levels with seconds [0, 1] against stored seconds
 * [0, 0, 1, 2] run three per-row calls and leave the second-2 row alone.
 */
public final class DustForecastLevelReplaceLambda implements Function1 {
    // 0 runs the per-row step and then the insert, any other value only inserts
    public final int kind;

    public final DustForecastLevelDao_Impl dao;
    public final List levels;

    public DustForecastLevelReplaceLambda(DustForecastLevelDao_Impl dao, List levels, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.levels = levels;
    }

    @Override
    public final Object invoke(Object o) {
        Unit result;
        switch (kind) {
            case 0:
                DustForecastLevelDao_Impl dao = this.dao;
                RoomDatabase __db = dao.__db;
                List levels = this.levels;
                // Keeps one element per second, so each second is matched once.
                HashSet seconds = new HashSet();
                ArrayList distinct = new ArrayList();
                for (Object element : levels) {
                    if (seconds.add(UtilsKt.getSecond(((DustForecastLevel) element).date))) {
                        distinct.add(element);
                    }
                }

                ArrayList ints = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(distinct));
                int distinctSize = distinct.size();
                for (int i = 0; i < distinctSize; i++) {
                    ints.add(Integer.valueOf(UtilsKt.getSecond(((DustForecastLevel) distinct.get(i)).date)));
                }

                // This DAO has no getAll, so stored rows are read inline here, before any per-row
                // call.
                Iterable all = (List) zaa.performBlocking(__db, true, false, new ListQueryLambda(12, dao));
                ArrayList dustForecastLevels = new ArrayList();
                for (Object element : all) {
                    // contains compares boxed Integers by value, with a linear scan for each
                    // stored row.
                    if (ints.contains(UtilsKt.getSecond(((DustForecastLevel) element).date))) {
                        dustForecastLevels.add(element);
                    }
                }

                int size = dustForecastLevels.size();
                for (int i = 0; i < size; i++) {
                    int id = ((DustForecastLevel) dustForecastLevels.get(i)).id;
                    // Keyed by row id, so every stored row with a matching second gets its own
                    // call.
                    zaa.performBlocking(__db, false, true, new IdLambda(id, 22));
                }

                // The insert gets the full new list, not the distinct one.
                zaa.performBlocking(__db, false, true, new DustForecastLevelReplaceLambda(dao, levels, 1));
                result = Unit.INSTANCE;
                break;
            default:
                this.dao.__insertAdapterOfDustForecastLevel.insert((SQLiteConnection) o, this.levels);
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
