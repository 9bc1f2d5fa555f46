/*
 * Keeps the whole_country table and hands it out as a live list. replace wipes every row and then
 * inserts the given list inside one write transaction, so the table ends up rebuilt from the list.
 * getAll maps each row back to a WholeCountry in id order and recomputes whenever whole_country is
 * invalidated.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WholeCountryDao_Impl {
    public final RoomDatabase __db;
    // Built once per DAO; replace inserts its whole list through it.
    public final EntityInsertAdapter<WholeCountry> __insertAdapterOfWholeCountry = new EntityInsertAdapter<WholeCountry>() {
        @Override
        protected String createQuery() {
            // nullif(?, 0) turns a bound id of 0 into NULL, so a WholeCountry built with id 0 is
            // stored without an explicit id; any other id is written as is and replaces a row it
            // clashes with.
            return "INSERT OR REPLACE INTO `whole_country` (`id`,`name`,`temperature`,`state`,`weather_conditions`) VALUES (nullif(?, 0),?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, WholeCountry entity) {
            statement.bindLong(1, entity.getId());
            statement.bindText(2, entity.getName());
            statement.bindDouble(3, entity.getTemperature());
            statement.bindText(4, entity.getState());
            // weather_conditions is bound as an integer and temperature as a double, matching the
            // getLong and getDouble reads in getAll.
            statement.bindLong(5, entity.getWeatherConditions());
        }
    };

    public WholeCountryDao_Impl(RoomDatabase database) {
        this.__db = database;
    }

    /**
     * Empties the table, then inserts items, always in that order and in one transaction.
     */
    public final void replace(final List<WholeCountry> items) {
        DBUtil.performBlocking(__db, false, true, connection -> {
            // The delete finishes before the insert starts; in the reverse order the freshly
            // inserted rows would be wiped too.
            DBUtil.performBlocking(__db, false, true, _connection -> {
                final SQLiteStatement _stmt = _connection.prepare("DELETE FROM whole_country");
                try {
                    _stmt.step();
                } finally {
                    _stmt.close();
                }
                return Unit.INSTANCE;
            });
            // An empty list leaves the table empty.
            DBUtil.performBlocking(__db, false, true, _connection -> {
                __insertAdapterOfWholeCountry.insert(_connection, items);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final LiveData<List<WholeCountry>> getAll() {
        return __db.getInvalidationTracker().createLiveData(new String[]{"whole_country"}, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT * FROM whole_country ORDER BY id");
            try {
                // Indices are looked up by name once, before the loop; a renamed or missing column
                // throws instead of reading the wrong slot.
                final int _columnIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfTemp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperature");
                final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
                final int _columnIndexOfWeatherConditions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weather_conditions");
                final List<WholeCountry> _result = new ArrayList<>();
                while (_stmt.step()) {
                    // Columns are narrowed back to Java types: the long id and weather_conditions
                    // to int, and the double temperature to float.
                    _result.add(new WholeCountry((int) _stmt.getLong(_columnIndexOfKey), _stmt.getText(_columnIndexOfName),
                            (float) _stmt.getDouble(_columnIndexOfTemp), _stmt.getText(_columnIndexOfState),
                            (int) _stmt.getLong(_columnIndexOfWeatherConditions)));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }
}
