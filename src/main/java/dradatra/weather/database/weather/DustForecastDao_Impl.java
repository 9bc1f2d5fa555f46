/*
 * Maintains the dust_forecast table, whose rows are not tied to a favorite. All reads go through
 * queryAll, which returns every row in date order: getAll runs it blocking and getForecasts wraps
 * it in LiveData. insert replaces stored rows by matching the seconds value of their dates,
 * deleting each match by id through delete before inserting. The announced-time and count methods
 * scan getAll in memory and split the rows on whether getSecond of the date is 1.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;

public final class DustForecastDao_Impl {

    public final RoomDatabase __db;
    public final EntityInsertAdapter<DustForecast> __insertAdapterOfDustForecast;

    public DustForecastDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDustForecast = new EntityInsertAdapter<DustForecast>() {
            @Override
            protected String createQuery() {
                // nullif binds an id of 0 as NULL. OR REPLACE makes a row that clashes on a unique
                // key replace the stored one.
                return "INSERT OR REPLACE INTO `dust_forecast` (`id`,`air_pollution_substance`,`announced_time`,`date`,`forecast`,`cause`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, DustForecast entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAirPollutionSubstance());
                statement.bindLong(3, entity.getAnnouncedTime().getTimeInMillis());
                // Both announced_time and date are stored as epoch milliseconds, and queryAll
                // turns them back into Calendar objects.
                statement.bindLong(4, entity.getDate().getTimeInMillis());
                statement.bindText(5, entity.getForecast());
                // cause may be null and is then stored as SQL NULL; queryAll checks isNull before
                // reading it back.
                if (entity.getCause() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getCause());
                }
            }
        };
    }

    /**
     * Returns the raw List type holding DustForecast objects, so callers cast each element, as
     * getValidForecastCount does.
     */
    public final List getAll() {
        return DBUtil.performBlocking(__db, true, false, DustForecastDao_Impl::queryAll);
    }

    public final LiveData<List<DustForecast>> getForecasts() {
        return __db.getInvalidationTracker().createLiveData(new String[]{"dust_forecast"}, false, _connection -> queryAll(_connection));
    }

    /**
     * Matches new and stored rows by the second of their date: every stored row whose second
     * appears in the new list is deleted, then the new list is inserted, in one transaction.
     */
    public final void insert(final List<DustForecast> forecasts) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Only the seconds of the new dates are kept, not the full dates: a new row whose date
            // second is 0 removes every stored row whose date second is 0, whatever its day.
            HashSet seconds = new HashSet();
            for (DustForecast element : forecasts) {
                seconds.add(UtilsKt.getSecond(element.getDate()));
            }

            // getAll opens its own blocking read through performBlocking while this transaction
            // block is still running.
            Iterable<DustForecast> all = getAll();
            for (DustForecast element : all) {
                if (seconds.contains(UtilsKt.getSecond(element.getDate()))) {
                    delete(element.getId());
                }
            }

            // The insert comes after the deletes, and the delete loop works from the list read
            // before, so the new rows are never among those deleted.
            DBUtil.performBlocking(__db, false, true, _insertConnection -> {
                __insertAdapterOfDustForecast.insert(_insertConnection, forecasts);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Counts the daily forecasts, leaving out the weekly rows (date second 1) and those whose text
     * contains "17시".
     */
    public final int getValidForecastCount() {
        int count = 0;
        for (Object element : getAll()) {
            DustForecast dustForecast = (DustForecast) element;
            // The rows are read in date order, but the count does not depend on that order.
            if (UtilsKt.getSecond(dustForecast.getDate()) != 1 && !dustForecast.getForecast().contains("17시")) {
                count++;
            }
        }
        return count;
    }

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
        } while (UtilsKt.getSecond(((DustForecast) element).getDate()) == 1);

        DustForecast dustForecast = (DustForecast) element;
        // Because queryAll sorts by date, the match is the earliest row whose date second is not
        // 1; with no such row, including an empty table, the result is null.
        return dustForecast != null ? dustForecast.getAnnouncedTime() : null;
    }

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
        } while (UtilsKt.getSecond(((DustForecast) element).getDate()) != 1);

        DustForecast dustForecast = (DustForecast) element;
        // Likewise returns the earliest row whose date second is 1, or null when there is none.
        return dustForecast != null ? dustForecast.getAnnouncedTime() : null;
    }

    private void delete(int id) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Deletes the single row with this id, each call in its own performBlocking.
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM dust_forecast WHERE id = ?");
            try {
                _stmt.bindLong(1, id);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    private static List<DustForecast> queryAll(SQLiteConnection _connection) {
        // ORDER BY date is what makes the announced-time methods pick the earliest match.
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM dust_forecast ORDER BY date");
        try {
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfAirPollutionSubstance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "air_pollution_substance");
            int _columnIndexOfAnnouncedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "announced_time");
            int _columnIndexOfDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date");
            int _columnIndexOfForecast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "forecast");
            int _columnIndexOfCause = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cause");
            List<DustForecast> _result = new ArrayList<>();
            while (_stmt.step()) {
                _result.add(new DustForecast((int) _stmt.getLong(_columnIndexOfId), (int) _stmt.getLong(_columnIndexOfAirPollutionSubstance),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfAnnouncedTime)), UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfDate)),
                        _stmt.getText(_columnIndexOfForecast), _stmt.isNull(_columnIndexOfCause) ? null : _stmt.getText(_columnIndexOfCause)));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }
}
