/*
 * Room-style data access for the living_index table, run on the given RoomDatabase. Writes go
 * through an insert adapter that binds each LivingIndex field to a column, turning Calendar times
 * into longs with the shared converter. replace clears the stored rows of every favorite id in the
 * list before inserting, all inside one blocking write. Reads either count distinct favorite ids
 * once, or return LiveData that reruns a shared query helper whenever living_index changes. The
 * helper maps rows back to LivingIndex objects, rebuilding Calendars from the stored longs.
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
import dradatra.weather.database.CalendarConverter;

public final class LivingIndexDao_Impl {
    public final RoomDatabase __db;
    public final EntityInsertAdapter<LivingIndex> __insertAdapterOfLivingIndex;
    /**
     * Used only on the write path; query rebuilds Calendars with UtilsKt.toCalendar instead.
     */
    public final CalendarConverter __calendarConverter = new CalendarConverter();

    public LivingIndexDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The adapter uses this DAO's converter, so it is built after the fields are assigned.
        this.__insertAdapterOfLivingIndex = new EntityInsertAdapter<LivingIndex>() {
            @Override
            protected String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL rather than 0, and OR REPLACE overwrites
                // any row that conflicts on a unique key.
                return "INSERT OR REPLACE INTO `living_index` (`id`,`type`,`favorite_id`,`announced_time`,`time`,`value`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, LivingIndex entity) {
                // Bind positions 1 to 6 must match the column order listed in createQuery.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getType());
                statement.bindLong(3, entity.getFavoriteId());
                statement.bindLong(4, __calendarConverter.fromCalendar(entity.getAnnouncedTime()));
                statement.bindLong(5, __calendarConverter.fromCalendar(entity.getTime()));
                statement.bindText(6, entity.getValue());
            }
        };
    }

    /**
     * Deletes the rows of each distinct favorite id, then inserts livingIndexes, in one
     * transaction.
     */
    public final void replace(final List<LivingIndex> livingIndexes) {
        // The flags ask for a writable connection (read-only false) inside a transaction (true).
        DBUtil.performBlocking(__db, false, true, sQLiteConnection -> {
            // Keep the first entry of each distinct favorite id
            HashSet<Integer> hashSet = new HashSet<>();
            for (LivingIndex next : livingIndexes) {
                // One blocking write per distinct favorite id, then the insert of the whole list
                if (hashSet.add(next.getFavoriteId())) {
                    delete(next.getFavoriteId());
                }
            }
            // The insert runs after the whole delete loop, so no later delete can remove rows that
            // were just inserted.
            DBUtil.performBlocking(__db, false, true, sQLiteConnection2 -> {
                __insertAdapterOfLivingIndex.insert(sQLiteConnection2, livingIndexes);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void delete(int favoriteId) {
        // When no row has this favorite id, the statement changes nothing.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM living_index WHERE favorite_id = ?");
            try {
                _stmt.bindLong(1, favoriteId);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        });
    }

    public final int getFavoriteCount() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT COUNT(DISTINCT favorite_id) FROM living_index");
            try {
                // Rows with favorite ids 1, 1 and 4 count as 2; an empty table counts as 0.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }

    public final LiveData<List<LivingIndex>> getAll(int favoriteId) {
        // The LiveData runs the query again each time living_index is invalidated; false means the
        // query runs outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"living_index"}, false, _connection -> query(_connection, "SELECT * FROM living_index WHERE favorite_id = ? ORDER BY type, time", favoriteId));
    }

    public final LiveData<List<LivingIndex>> getLivingIndexes(int favoriteId) {
        // Only types 0 and 100, ordered by type and then by time.
        return __db.getInvalidationTracker().createLiveData(new String[]{"living_index"}, false, _connection -> query(_connection, "SELECT * FROM living_index WHERE favorite_id = ? AND (type = 0 OR type = 100) ORDER BY type, time", favoriteId));
    }

    public final LiveData<List<LivingIndex>> getPollens(int favoriteId) {
        // Only types 200, 201 and 202, in the same type-then-time order.
        return __db.getInvalidationTracker().createLiveData(new String[]{"living_index"}, false, _connection -> query(_connection, "SELECT * FROM living_index WHERE favorite_id = ? AND (type = 200 OR type = 201 OR type = 202) ORDER BY type, time", favoriteId));
    }

    /**
     * Every SQL string passed in must have exactly one placeholder, which receives i.
     */
    private static List<LivingIndex> query(SQLiteConnection sQLiteConnection, String sql, int i) {
        SQLiteStatement prepare = sQLiteConnection.prepare(sql);
        try {
            prepare.bindLong(1, i);
            // Column positions are looked up by name once, before the loop, and the lookup throws
            // if a column is absent.
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "id");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "type");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "favorite_id");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "announced_time");
            int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "time");
            int columnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "value");
            ArrayList<LivingIndex> arrayList = new ArrayList<>();
            while (prepare.step()) {
                // Integer columns are read as long and narrowed to int; a query with no matching
                // rows returns an empty list.
                int i2 = (int) prepare.getLong(columnIndexOrThrow);
                int i3 = (int) prepare.getLong(columnIndexOrThrow2);
                int i4 = (int) prepare.getLong(columnIndexOrThrow3);
                long j = prepare.getLong(columnIndexOrThrow4);
                arrayList.add(new LivingIndex(i2, i3, i4, UtilsKt.toCalendar(j), UtilsKt.toCalendar(prepare.getLong(columnIndexOrThrow5)), prepare.getText(columnIndexOrThrow6)));
            }
            return arrayList;
        } finally {
            // Closing in finally releases the statement even when a lookup or a row mapping
            // throws.
            prepare.close();
        }
    }
}
