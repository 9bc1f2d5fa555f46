/*
 * Stores per-favorite temperatures keyed by time in the yesterday table and prunes it on every
 * write. replace works in three passes inside one write transaction: it trims each favorite's
 * older rows relative to the earliest new time, deletes any stored row matching a new item's
 * favorite and time, then inserts the list. Times go to the database as longs through
 * CalendarConverter and come back through UtilsKt.toCalendar. getYesterdays returns one favorite's
 * rows within a half-open time range.
 */
package dradatra.weather.database.weather;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.database.CalendarConverter;

@SuppressWarnings({"unchecked", "deprecation", "KotlinInternalInJava"})
public final class YesterdayDao_Impl {
    public final RoomDatabase __db;
    // Turns a Calendar into the long stored in the time column, both when binding an insert and
    // when matching times to delete.
    public final CalendarConverter __calendarConverter = new CalendarConverter();
    // replace inserts its whole list through it.
    public final EntityInsertAdapter<Yesterday> __insertAdapterOfYesterday = new EntityInsertAdapter<Yesterday>() {
        @Override
        protected String createQuery() {
            // An id of 0 is stored as NULL through nullif, and a clash with a stored row replaces
            // that row.
            return "INSERT OR REPLACE INTO `yesterday` (`id`,`favorite_id`,`time`,`temperature`) VALUES (nullif(?, 0),?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, Yesterday entity) {
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getFavoriteId());
            statement.bindLong(3, __calendarConverter.fromCalendar(entity.getTime()));
            statement.bindDouble(4, entity.getTemperature());
        }
    };

    public YesterdayDao_Impl(RoomDatabase database) {
        this.__db = database;
    }

    /**
     * Per favorite, drops the rows older than the day before its earliest new time; per item,
     * drops the stored row at the same time; then inserts the list. All in one transaction.
     */
    public final void replace(final List<Yesterday> items) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // favoriteId가 겹치지 않는 자료만 남기기
            HashSet temp2 = new HashSet();
            // temp holds each favoriteId once, in the order first met; items of favorites 4, 2, 4
            // give 4 then 2.
            List<Integer> temp = new ArrayList<Integer>();
            for (Yesterday entity : items) {
                if (temp2.add(entity.getFavoriteId())) {
                    temp.add(entity.getFavoriteId());
                }
            }
            for (int temp3 : temp) {
                // favoriteId별 가장 이른 날짜 찾기
                // Scans every entity of this favorite, not only the first one kept above.
                Calendar min = null;
                for (Yesterday i : items) {
                    // min is never null after this loop, because temp3 was taken from at least one
                    // item; compareTo keeps the earliest time.
                    if (i.getFavoriteId() == temp3 && (min == null || min.compareTo(i.getTime()) > 0)) {
                        min = i.getTime();
                    }
                }

                // 가장 이른 날짜가 오늘보다 나중이면 2일, 아니면 1일 이전 날짜 선택하기
                Calendar base = UtilsKt.copyUntilDate(min);
                // today is the current time from getKstCalendar passed through the same
                // copyUntilDate as base, so both sides of the compare are shaped alike.
                Calendar today = UtilsKt.copyUntilDate(UtilsKt.getKstCalendar());
                // Worked case: a base one day after today moves back two days and ends one day
                // before today; a base equal to today moves back one day and ends in the same
                // place.
                base.add(Calendar.DAY_OF_MONTH, base.compareTo(today) > 0 ? -2 : -1);

                DBUtil.performBlocking(__db, false, true, connection2 -> {
                    final String sql2 = "DELETE FROM yesterday WHERE favorite_id = ? AND time < ?";
                    SQLiteStatement statement2 = connection2.prepare(sql2);
                    try {
                        statement2.bindLong(1, temp3);
                        // Rows of this favorite strictly before base are dropped; rows at or after
                        // base stay.
                        statement2.bindLong(2, base.getTimeInMillis());
                        statement2.step();
                        return Unit.INSTANCE;
                    } finally {
                        statement2.close();
                    }
                });
            }

            for (Yesterday i : items) {
                // Runs one delete per item, duplicates included, so the insert below does not sit
                // beside a stored row with the same favorite and time.
                DBUtil.performBlocking(__db, false, true, connection3 -> {
                    final String sql3 = "DELETE FROM yesterday WHERE favorite_id = ? AND time = ?";
                    SQLiteStatement statement3 = connection3.prepare(sql3);
                    try {
                        statement3.bindLong(1, i.getFavoriteId());
                        statement3.bindLong(2, __calendarConverter.fromCalendar(i.getTime()));
                        statement3.step();
                        return Unit.INSTANCE;
                    } finally {
                        statement3.close();
                    }
                });
            }

            // Runs after both delete passes; an empty items list skips all the deletes and inserts
            // nothing.
            DBUtil.performBlocking(__db, false, true, _insertConnection -> {
                __insertAdapterOfYesterday.insert(_insertConnection, items);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void delete(int i17) {
        DBUtil.performBlocking(__db, false, true, sQLiteConnection14 -> {
            // Removes every row of the favorite, whatever its time.
            SQLiteStatement prepare14 = sQLiteConnection14.prepare("DELETE FROM yesterday WHERE favorite_id = ?");
            try {
                prepare14.bindLong(1, i17);
                prepare14.step();
                return Unit.INSTANCE;
            } finally {
                prepare14.close();
            }
        });
    }

    public final List<Yesterday> getYesterdays(final int favoriteId, final Calendar start, final Calendar end) {
        return DBUtil.performBlocking(__db, true, false, conn -> {
            // The range is half-open: a row at exactly start is returned and one at exactly end is
            // not; rows come back oldest first.
            SQLiteStatement psYesterdayQueryAction = conn.prepare("SELECT * FROM yesterday WHERE favorite_id = ? AND time >= ? AND time < ? ORDER BY time");
            try {
                psYesterdayQueryAction.bindLong(1, (long) favoriteId);
                psYesterdayQueryAction.bindLong(2, start.getTimeInMillis());
                psYesterdayQueryAction.bindLong(3, end.getTimeInMillis());
                int id = SQLiteStatementUtil.getColumnIndexOrThrow(psYesterdayQueryAction, "id");
                int _columnFavoriteId = SQLiteStatementUtil.getColumnIndexOrThrow(psYesterdayQueryAction, "favorite_id");
                int _columnTime = SQLiteStatementUtil.getColumnIndexOrThrow(psYesterdayQueryAction, "time");
                int _columnTemperature = SQLiteStatementUtil.getColumnIndexOrThrow(psYesterdayQueryAction, "temperature");
                ArrayList<Yesterday> _result = new ArrayList<>();
                while (psYesterdayQueryAction.step()) {
                    final int _tmpId;
                    _tmpId = (int) psYesterdayQueryAction.getLong(id);
                    final int _tmpFavoriteId;
                    _tmpFavoriteId = (int) psYesterdayQueryAction.getLong(_columnFavoriteId);
                    final Calendar _tmpTime;
                    // Each stored long becomes a Calendar through UtilsKt.toCalendar, and
                    // temperature is narrowed from double to float.
                    _tmpTime = UtilsKt.toCalendar(psYesterdayQueryAction.getLong(_columnTime));
                    final float _tmpTemperature;
                    _tmpTemperature = (float) psYesterdayQueryAction.getDouble(_columnTemperature);
                    _result.add(new Yesterday(_tmpId, _tmpFavoriteId, _tmpTime, _tmpTemperature));
                }
                return _result;
            } finally {
                psYesterdayQueryAction.close();
            }
        });
    }
}
