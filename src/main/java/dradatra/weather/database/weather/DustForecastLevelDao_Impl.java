/*
 * Maintains the dust_forecast_level table, which holds a state for each location by substance and
 * date. queryAll reads every row ordered by date and then air_pollution_substance;
 * getAllDustForecastLevels exposes it as LiveData, and the other methods run it blocking. insert
 * clears the stored rows whose date seconds match the new list, deleting each one by id, and then
 * inserts the list, all inside one transaction.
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
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;

public final class DustForecastLevelDao_Impl {

    public final RoomDatabase __db;
    public final EntityInsertAdapter<DustForecastLevel> __insertAdapterOfDustForecastLevel;

    public DustForecastLevelDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDustForecastLevel = new EntityInsertAdapter<DustForecastLevel>() {
            @Override
            protected String createQuery() {
                // nullif maps an id of 0 to NULL. OR REPLACE makes a row that clashes on a unique
                // key replace the stored one.
                return "INSERT OR REPLACE INTO `dust_forecast_level` (`id`,`air_pollution_substance`,`date`,`location`,`state`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, DustForecastLevel entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAirPollutionSubstance());
                statement.bindLong(3, entity.getDate().getTimeInMillis());
                // location and state are bound with bindText and read back with getText, with no
                // NULL handling.
                statement.bindText(4, entity.getLocation());
                statement.bindText(5, entity.getState());
            }
        };
    }

    public final LiveData<List<DustForecastLevel>> getAllDustForecastLevels() {
        // Runs queryAll again whenever the dust_forecast_level table is written.
        return __db.getInvalidationTracker().createLiveData(new String[]{"dust_forecast_level"}, false, _connection -> queryAll(_connection));
    }

    /**
     * Same flow as DustForecastDao_Impl.insert. New levels with seconds [0, 1] against stored
     * seconds [0, 0, 1, 2] delete three rows and leave the second-2 row alone.
     */
    public final void insert(final List<DustForecastLevel> levels) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            HashSet seconds = new HashSet();
            for (DustForecastLevel element : levels) {
                seconds.add(UtilsKt.getSecond(element.getDate()));
            }

            // Reads the stored rows directly through queryAll in a read-only performBlocking call,
            // made inside the running write block.
            List<DustForecastLevel> all = DBUtil.performBlocking(__db, true, false, DustForecastLevelDao_Impl::queryAll);
            for (DustForecastLevel element : all) {
                if (seconds.contains(UtilsKt.getSecond(element.getDate()))) {
                    delete(element.getId());
                }
            }

            // Runs after all the deletes, so the inserted rows are never among those matched
            // above.
            DBUtil.performBlocking(__db, false, true, _insertConnection -> {
                __insertAdapterOfDustForecastLevel.insert(_insertConnection, levels);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Rows whose date second is 1 (the weekly ones) are not counted.
     */
    public final int getForecastCount() {
        int count = 0;
        // For example, stored seconds [0, 0, 1, 2] give a count of 3.
        for (DustForecastLevel element : DBUtil.performBlocking(__db, true, false, DustForecastLevelDao_Impl::queryAll)) {
            if (UtilsKt.getSecond(element.getDate()) != 1) {
                count++;
            }
        }
        return count;
    }

    private void delete(int id) {
        // Each call deletes the single row with this id, in its own performBlocking call.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM dust_forecast_level WHERE id = ?");
            try {
                _stmt.bindLong(1, id);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    private static List<DustForecastLevel> queryAll(SQLiteConnection _connection) {
        // Within one date, the rows come grouped by substance.
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM dust_forecast_level ORDER BY date, air_pollution_substance");
        try {
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfAirPollutionSubstance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "air_pollution_substance");
            int _columnIndexOfDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date");
            int _columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "location");
            int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
            List<DustForecastLevel> _result = new ArrayList<>();
            while (_stmt.step()) {
                // The date is stored as epoch milliseconds and rebuilt with UtilsKt.toCalendar.
                _result.add(new DustForecastLevel((int) _stmt.getLong(_columnIndexOfId), (int) _stmt.getLong(_columnIndexOfAirPollutionSubstance),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfDate)), _stmt.getText(_columnIndexOfLocation), _stmt.getText(_columnIndexOfState)));
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }
}
