/*
 * Reads and writes Dust rows in the dust table through Room, grouped by favoriteId. Writes go
 * through the insert adapter, whose bind order follows the column list of its query, and every
 * read goes through query, which maps rows back into Dust objects. set clears each favorite it
 * touches with delete before inserting, so that favorite's stored rows become exactly the ones
 * passed in, while favorites left out of the list keep theirs. Blocking calls run through
 * DBUtil.performBlocking; getDust instead returns LiveData that runs its query again when the dust
 * table changes.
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
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;

public final class DustDao_Impl {
    public final RoomDatabase __db;

    public final EntityInsertAdapter<Dust> __insertAdapterOfDust;

    public DustDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDust = new EntityInsertAdapter<Dust>() {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity with id 0 is written without an
                // id of its own. OR REPLACE makes a row that clashes on a unique key replace the
                // stored one instead of failing.
                return "INSERT OR REPLACE INTO `dust` (`id`,`favorite_id`,`announced_time`,`pm10`,`pm25`,`o3`,`no2`,`co`,`so2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Dust entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getFavoriteId());
                // announced_time is stored as epoch milliseconds, and query reads it back through
                // UtilsKt.toCalendar.
                statement.bindLong(3, entity.getAnnouncedTime().getTimeInMillis());
                statement.bindLong(4, entity.getPm10());
                statement.bindLong(5, entity.getPm25());
                statement.bindDouble(6, entity.getO3());
                statement.bindDouble(7, entity.getNo2());
                statement.bindDouble(8, entity.getCo());
                statement.bindDouble(9, entity.getSo2());
            }
        };
    }

    /**
     * The first row of the favorite, or null when it has none.
     */
    public final Dust get(int favoriteId) {
        // Runs read-only and outside a transaction. When the favorite has several rows, the first
        // one the query returns is picked.
        return DBUtil.performBlocking(__db, true, false, _connection -> first(query(_connection, "SELECT * FROM dust WHERE favorite_id = ?", favoriteId)));
    }

    public final LiveData<Dust> getDust(int favoriteId) {
        // Names dust as the table to watch, so any write to it, including one from set or delete,
        // makes the LiveData query again.
        return __db.getInvalidationTracker().createLiveData(new String[]{"dust"}, false, _connection -> first(query(_connection, "SELECT * FROM dust WHERE favorite_id = ?", favoriteId)));
    }

    /**
     * For each distinct favoriteId in the list, that favorite's rows are deleted, then the whole
     * list is inserted, all in one transaction.
     */
    public final void set(final List<Dust> dusts) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            HashSet<Integer> favoriteIds = new HashSet<>();
            for (Dust dust : dusts) {
                // HashSet.add returns false for a repeated id, so each favorite is deleted only
                // once: ids [3, 3, 5] call delete(3) and delete(5). An empty list deletes nothing
                // and inserts nothing.
                if (favoriteIds.add(dust.getFavoriteId())) {
                    delete(dust.getFavoriteId());
                }
            }

            // The insert runs only after every delete, so the new rows are not wiped by their own
            // favorite's delete.
            DBUtil.performBlocking(__db, false, true, _insertConnection -> {
                __insertAdapterOfDust.insert(_insertConnection, dusts);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void delete(int favoriteId) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM dust WHERE favorite_id = ?");
            try {
                _stmt.bindLong(1, favoriteId);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    public final List<Dust> getList() {
        // Returns only the rows whose pm10 and pm25 are both -1.
        return DBUtil.performBlocking(__db, true, false, _connection -> query(_connection, "SELECT * FROM dust WHERE pm10 = -1 AND pm25 = -1"));
    }

    public final int getAnnouncedTimeCount() {
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            // COUNT(favorite_id) counts the rows whose favorite_id is not NULL, across all
            // favorites.
            SQLiteStatement _stmt = _connection.prepare("SELECT COUNT(favorite_id) FROM dust");
            try {
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }

    public final Calendar getMinAnnouncedTime() {
        return DBUtil.performBlocking(__db, true, false, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("SELECT MIN(announced_time) FROM dust");
            try {
                // MIN over an empty table still yields one row holding NULL, so it is the isNull
                // check that turns an empty table into a null result.
                return _stmt.step() && !_stmt.isNull(0) ? UtilsKt.toCalendar(_stmt.getLong(0)) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    private static Dust first(List<Dust> dusts) {
        return dusts.isEmpty() ? null : dusts.get(0);
    }

    /**
     * Runs _sql with args bound in order and reads every row it returns.
     */
    private static List<Dust> query(SQLiteConnection _connection, String _sql, int... args) {
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Statement parameters are 1-based, hence i + 1: args (7) binds 7 to the first ?.
            for (int i = 0; i < args.length; i++) {
                _stmt.bindLong(i + 1, args[i]);
            }
            // getColumnIndexOrThrow throws when a column is absent from the result, so a schema
            // change fails here rather than reading the wrong column.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favorite_id");
            int _columnIndexOfAnnouncedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "announced_time");
            int _columnIndexOfPm10 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pm10");
            int _columnIndexOfPm25 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pm25");
            int _columnIndexOfO3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "o3");
            int _columnIndexOfNo2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "no2");
            int _columnIndexOfCo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "co");
            int _columnIndexOfSo2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "so2");
            List<Dust> _result = new ArrayList<>();
            while (_stmt.step()) {
                // Integer columns are read as long and cast to int, and real columns are read as
                // double and cast to float.
                _result.add(new Dust((int) _stmt.getLong(_columnIndexOfId), (int) _stmt.getLong(_columnIndexOfFavoriteId),
                        UtilsKt.toCalendar(_stmt.getLong(_columnIndexOfAnnouncedTime)), (int) _stmt.getLong(_columnIndexOfPm10),
                        (int) _stmt.getLong(_columnIndexOfPm25), (float) _stmt.getDouble(_columnIndexOfO3), (float) _stmt.getDouble(_columnIndexOfNo2),
                        (float) _stmt.getDouble(_columnIndexOfCo), (float) _stmt.getDouble(_columnIndexOfSo2)));
            }
            return _result;
        } finally {
            // Closing in finally releases the statement even when a column lookup or a step
            // throws.
            _stmt.close();
        }
    }
}
