/*
 * Reads and writes the week_explain table through Room, mapping favoriteId and explain to the
 * favorite_id and explain columns. replace first clears, through delete, each favorite named in
 * the list and then inserts the list, so rows of those favorites that the list leaves out are gone
 * afterwards. get exposes one favorite's text as LiveData.
 */
package dradatra.weather.database.weather;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeekExplainDao_Impl {
    public final RoomDatabase __db;
    // Built once per DAO; replace inserts its whole list through it.
    public final EntityInsertAdapter<WeekExplain> __insertAdapterOfWeekExplain = new EntityInsertAdapter<WeekExplain>() {
        @Override
        protected String createQuery() {
            return "INSERT OR REPLACE INTO `week_explain` (`favorite_id`,`explain`) VALUES (?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, WeekExplain entity) {
            statement.bindLong(1, entity.favoriteId);
            statement.bindText(2, entity.explain);
        }
    };

    public WeekExplainDao_Impl(RoomDatabase database) {
        this.__db = database;
    }

    /**
     * Runs a delete once per distinct favoriteId, then inserts the list, in one transaction.
     */
    public final void replace(final List<WeekExplain> items) {
        // Write mode inside a transaction (isReadOnly false, inTransaction true); the nested
        // delete and insert calls run from within this block.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // favoriteId가 겹치지 않는 자료만 남기기
            HashSet temp2 = new HashSet();
            for (WeekExplain entity : items) {
                // HashSet.add returns false for a favoriteId already seen, so ids 3, 3, 5 give
                // delete(3) and delete(5), and then all three items are inserted.
                if (temp2.add(entity.favoriteId)) {
                    delete(entity.favoriteId);
                }
            }

            DBUtil.performBlocking(__db, false, true, connection -> {
                // Runs after every delete; under INSERT OR REPLACE, a row whose key clashes with a
                // stored one replaces it.
                __insertAdapterOfWeekExplain.insert(connection, items);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void delete(int i11) {
        DBUtil.performBlocking(__db, false, true, sQLiteConnection8 -> {
            SQLiteStatement prepare8 = sQLiteConnection8.prepare("DELETE FROM week_explain WHERE favorite_id = ?");
            try {
                prepare8.bindLong(1, i11);
                prepare8.step();
                return Unit.INSTANCE;
            } finally {
                prepare8.close();
            }
        });
    }

    public final LiveData<String> get(int i12) {
        // Re-runs the query whenever a write invalidates week_explain; false means the query is
        // not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"week_explain"}, false, sQLiteConnection9 -> {
            SQLiteStatement prepare9 = sQLiteConnection9.prepare("SELECT `explain` FROM week_explain WHERE favorite_id = ?");
            try {
                prepare9.bindLong(1, i12);
                // Only the first matching row counts; no row and a NULL explain both give null.
                if (prepare9.step()) {
                    if (!prepare9.isNull(0)) {
                        return prepare9.getText(0);
                    }
                }
                return null;
            } finally {
                prepare9.close();
            }
        });
    }
}
