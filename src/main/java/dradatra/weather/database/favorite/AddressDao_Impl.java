/*
 * Reads and writes the address table through Room, with each call wrapped in
 * DBUtil.performBlocking using read flags (true, false) or write flags (false, true). The three
 * list queries cascade: getLoc1s returns one id per loc1, getLoc2s takes any row id and lists the
 * loc2 names within that row's loc1, and getLoc3s takes a row id and lists the rows sharing its
 * loc1 and loc2, so each level's id feeds the next. All id-and-text results go through
 * readAddressLists; getAll maps whole rows to Address, and getId maps three names back to an id.
 */
package dradatra.weather.database.favorite;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import dradatra.weather.database.favorite.pojo.AddressList;

public final class AddressDao_Impl {
    public final RoomDatabase __db;
    public final EntityInsertAdapter<Address> __insertAdapterOfAddress;
    public AddressDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE: a row of the bundled address data keeps its id, so favorites keep their place.
        this.__insertAdapterOfAddress = new EntityInsertAdapter<Address>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `address` (`id`,`loc1`,`loc2`,`loc3`,`now_temperature`,`now_state`,`town`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Address entity) {
                // Positions 1 to 9 follow the column list in createQuery, so a column added to one
                // must be added to the other at the same place.
                statement.bindLong(1, entity.getId());
                statement.bindText(2, entity.getLoc1());
                statement.bindText(3, entity.getLoc2());
                statement.bindText(4, entity.getLoc3());
                statement.bindLong(5, entity.getNowTemperature());
                statement.bindLong(6, entity.getNowState());
                statement.bindLong(7, entity.getTown());
                statement.bindDouble(8, entity.getLatitude());
                statement.bindDouble(9, entity.getLongitude());
            }
        };
    }

    public final void insert(List<Address> addresses) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            __insertAdapterOfAddress.insert(_connection, addresses);
            return null;
        });
    }

    /** Each 시·도 once, under the id of its first row, which stands for it in the next list. */
    public final List<AddressList> getLoc1s() {
        // Because MIN(id) is a real row of its group, passing it to getLoc2s picks that loc1; with
        // rows 1 to 3 in "A" and row 4 in "B" this yields (1, A) and (4, B).
        return selectAddressList("SELECT MIN(id), loc1 FROM address GROUP BY loc1 ORDER BY MIN(id)");
    }

    /** The 시·군·구 of the 시·도 of the given row, each under the id of its first row. */
    public final List<AddressList> getLoc2s(int addressId) {
        // An id with no row makes the subquery NULL, and loc1 = NULL matches nothing, so the list
        // comes back empty.
        return selectAddressList("SELECT MIN(id), loc2 FROM address WHERE loc1 = (SELECT loc1 FROM address WHERE id = ?) " +
                "GROUP BY loc2 ORDER BY MIN(id)", addressId);
    }

    /** The 읍·면·동 of the 시·군·구 of the given row. */
    public final List<AddressList> getLoc3s(int addressId) {
        // b is the given row and a ranges over every row sharing its loc1 and loc2, the given row
        // included.
        return selectAddressList("SELECT a.id, a.loc3 FROM address a, address b WHERE b.id = ? " +
                "AND a.loc1 = b.loc1 AND a.loc2 = b.loc2 ORDER BY a.id", addressId);
    }

    /** The 읍·면·동 whose name holds the keyword, with their whole address. */
    public final List<AddressList> search(String keyword) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // The keyword is matched as a substring anywhere in loc3, so an empty keyword matches
            // every row, and % or _ inside it act as LIKE wildcards; the text column is the three
            // names joined with spaces.
            final SQLiteStatement _stmt = _connection.prepare("SELECT id, loc1 || ' ' || loc2 || ' ' || loc3 FROM address " +
                    "WHERE loc3 LIKE '%' || ? || '%' ORDER BY id");
            try {
                _stmt.bindText(1, keyword);
                return readAddressLists(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    private List<AddressList> selectAddressList(String sql, int... ids) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(sql);
            try {
                // Parameters are 1-based, so ids[0] binds position 1; getLoc1s passes no ids and
                // binds nothing.
                for (int i = 0; i < ids.length; i++) {
                    _stmt.bindLong(i + 1, ids[i]);
                }
                return readAddressLists(_stmt);
            } finally {
                _stmt.close();
            }
        });
    }

    private static List<AddressList> readAddressLists(SQLiteStatement _stmt) {
        final List<AddressList> _result = new ArrayList<>();
        while (_stmt.step()) {
            // Column 0 is the id narrowed to int and column 1 the display text, whatever each
            // query selected.
            _result.add(new AddressList((int) _stmt.getLong(0), _stmt.getText(1)));
        }
        return _result;
    }

    public final List<Address> getAll() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id, loc1, loc2, loc3, now_temperature, now_state, town, latitude, longitude FROM address");
            try {
                final List<Address> _result = new ArrayList<>();
                while (_stmt.step()) {
                    // Indices follow the SELECT list; town stays a long, and latitude and
                    // longitude are narrowed from double to float.
                    _result.add(new Address((int) _stmt.getLong(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3),
                            (int) _stmt.getLong(4), (int) _stmt.getLong(5), _stmt.getLong(6),
                            (float) _stmt.getDouble(7), (float) _stmt.getDouble(8)));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /** The 시·군·구 names of two words, such as a city with its district. */
    public final List<String> getTwoWordLoc2s() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // Any loc2 with a space somewhere in it matches, and DISTINCT returns each such name
            // once however many rows use it.
            final SQLiteStatement _stmt = _connection.prepare("SELECT DISTINCT loc2 FROM address WHERE loc2 LIKE '% %'");
            try {
                final List<String> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add(_stmt.getText(0));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    /** The id of the row with these names, 0 when there is none. */
    public final int getId(String loc1, String loc2, String loc3) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT id FROM address WHERE loc1 = ? AND loc2 = ? AND loc3 = ?");
            try {
                _stmt.bindText(1, loc1);
                _stmt.bindText(2, loc2);
                _stmt.bindText(3, loc3);
                // With no ORDER BY, when several rows share the three names the first one stepped
                // is returned.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }
}
