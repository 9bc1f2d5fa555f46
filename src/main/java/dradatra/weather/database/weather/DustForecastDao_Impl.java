package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.InsertAdapter;

import com.google.android.gms.signin.zaa;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.lab.ListQueryLambda;

public final class DustForecastDao_Impl {

    public final RoomDatabase __db;
    public final InsertAdapter __insertAdapterOfDustForecast;

    public DustForecastDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDustForecast = new InsertAdapter(10, this);
    }

    /**
     * Reads every row on each call; both announced-time getters scan this full list.
     */
    public final List getAll() {
        return (List) zaa.performBlocking(__db, true, false, new ListQueryLambda(9, this));
    }

    /**
     * Scans in getAll order; returns null when the list is empty, when every date has second 1, or
     * when the matched row's announcedTime is null.
     */
    public final Calendar getAnnouncedTime() {
        Iterable forecasts = getAll();
        Object element;
        Iterator iterator = forecasts.iterator();

        // first forecast whose date second is not 1
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }

            element = iterator.next();
        } while (UtilsKt.getSecond(((DustForecast) element).date) == 1);

        DustForecast dustForecast = (DustForecast) element;
        return dustForecast != null ? dustForecast.announcedTime : null;
    }

    /**
     * Counterpart of getAnnouncedTime: the split by whether the date's second equals 1 sends each
     * row to exactly one of the two getters.
     */
    public final Calendar getAnnouncedTimeWeekly() {
        Iterable forecasts = getAll();
        Iterator iterator = forecasts.iterator();

        // first forecast whose date second is 1
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }

            element = iterator.next();
        } while (UtilsKt.getSecond(((DustForecast) element).date) != 1);

        DustForecast dustForecast = (DustForecast) element;
        return dustForecast != null ? dustForecast.announcedTime : null;
    }
}
