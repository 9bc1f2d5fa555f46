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

/**
 * For kind 0, matches new and stored rows by the second of their date. The per-row step runs for
 * each stored row whose second appears in the new list, then the new list is inserted.
 */
public final class DustForecastReplaceLambda implements Function1 {
    // 0 runs the per-row step and then the insert, any other value only inserts
    public final int kind;

    public final DustForecastDao_Impl dao;
    public final List forecasts;

    public DustForecastReplaceLambda(DustForecastDao_Impl dao, List forecasts, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.forecasts = forecasts;
    }

    @Override
    public final Object invoke(Object o) {
        Unit result;
        switch (kind) {
            case 0:
                List forecasts = this.forecasts;
                // Keeps one element per second; e.g. new dates with seconds [1, 0, 1] give ints
                // [1, 0].
                HashSet seconds = new HashSet();
                ArrayList distinct = new ArrayList();
                for (Object element : forecasts) {
                    if (seconds.add(UtilsKt.getSecond(((DustForecast) element).date))) {
                        distinct.add(element);
                    }
                }

                ArrayList ints = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(distinct));
                int distinctSize = distinct.size();
                for (int i = 0; i < distinctSize; i++) {
                    ints.add(Integer.valueOf(UtilsKt.getSecond(((DustForecast) distinct.get(i)).date)));
                }

                DustForecastDao_Impl dao = this.dao;
                // Stored rows are read before any per-row call, so the list reflects the table as
                // it was before this replace.
                Iterable all = dao.getAll();
                RoomDatabase __db = dao.__db;
                ArrayList dustForecasts = new ArrayList();
                for (Object element : all) {
                    // contains compares boxed Integers with equals, so values match; it is a
                    // linear scan for each stored row.
                    if (ints.contains(UtilsKt.getSecond(((DustForecast) element).date))) {
                        dustForecasts.add(element);
                    }
                }

                int size = dustForecasts.size();
                for (int i = 0; i < size; i++) {
                    int id = ((DustForecast) dustForecasts.get(i)).id;
                    // Keyed by row id rather than favoriteId, so every matching stored row gets
                    // its own call.
                    zaa.performBlocking(__db, false, true, new IdLambda(id, 21));
                }

                // The insert gets the full new list, including rows that share a second.
                zaa.performBlocking(__db, false, true, new DustForecastReplaceLambda(dao, forecasts, 1));
                result = Unit.INSTANCE;
                break;
            default:
                this.dao.__insertAdapterOfDustForecast.insert((SQLiteConnection) o, this.forecasts);
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
