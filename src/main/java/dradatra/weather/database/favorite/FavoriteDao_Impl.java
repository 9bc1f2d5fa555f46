/*
 * Reads and writes the favorite table, mostly joined with address on address_id. Display names
 * come from two SQL fragments, FULL_NAME and NAME, which selectNames and selectName splice into
 * the SELECT text, so list and single lookups share one naming rule. Queries with INNER JOIN skip
 * favorites whose address row is missing, while those with LEFT JOIN keep them with NULL address
 * columns; getInvalidIds lists exactly those enabled favorites. loadAllFavoriteButtons returns
 * LiveData that reruns on changes to either table.
 */
package dradatra.weather.database.favorite;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import dradatra.weather.database.favorite.pojo.Coordinate;
import dradatra.weather.database.favorite.pojo.FavoriteButton;
import dradatra.weather.database.favorite.pojo.FavoriteName;
import dradatra.weather.database.favorite.pojo.UpdateInfo;

/**
 * Every read here passes the flags (true, false); every write (false, true).
 */
public final class FavoriteDao_Impl {
    public final RoomDatabase __db;
    public final EntityInsertAdapter<Favorite> __insertAdapterOfFavorite;
    /**
     * Binds only the id, so delete removes rows by id whatever the other fields of each Favorite
     * hold.
     */
    public final EntityDeleteOrUpdateAdapter<Favorite> __deleteAdapterOfFavorite;
    public FavoriteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE: adding a place to a slot that already has one gives the slot the new place.
        this.__insertAdapterOfFavorite = new EntityInsertAdapter<Favorite>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `favorite` (`id`,`address_id`,`enabled`,`nickname`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Favorite entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAddressId());
                statement.bindLong(3, entity.getEnabled() ? 1L : 0L);
                // A null nickname is stored as SQL NULL, which NAME and FULL_NAME test with IS
                // NULL to fall back to the place name.
                if (entity.getNickname() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getNickname());
                }
            }
        };
        this.__deleteAdapterOfFavorite = new EntityDeleteOrUpdateAdapter<Favorite>() {
            @Override
            protected String createQuery() {
                return "DELETE FROM `favorite` WHERE `id` = ?";
            }

            @Override
            protected void bind(SQLiteStatement statement, Favorite entity) {
                statement.bindLong(1, entity.getId());
            }
        };
    }

    public final void insert(Favorite favorite) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            __insertAdapterOfFavorite.insert(_connection, favorite);
            return null;
        });
    }

    /** Replaces the favorites' rows with the given ones (a restore). */
    public final void updateAllFavoriteAsync(List<Favorite> list) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            __insertAdapterOfFavorite.insert(_connection, list);
            return null;
        });
    }

    public final boolean getFavoriteEnabled(int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT enabled FROM favorite WHERE id = ?");
            try {
                _stmt.bindLong(1, id);
                // False both when the favorite is disabled and when no row has that id.
                return _stmt.step() && _stmt.getLong(0) != 0;
            } finally {
                _stmt.close();
            }
        });
    }

    public final void delete(List<Favorite> list) {
        // handleMultiple runs the DELETE once per favorite within one write call, and a favorite
        // whose id has no row deletes nothing.
        DBUtil.performBlocking(this.__db, false, true, _connection -> __deleteAdapterOfFavorite.handleMultiple(_connection, list));
    }

    public final void setNickname(int id, String nickname) {
        DBUtil.performBlocking(this.__db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("UPDATE favorite SET nickname = ? WHERE id = ?");
            try {
                // Binding null clears the nickname, so NAME falls back to loc3 and FULL_NAME drops
                // the part in parentheses.
                if (nickname == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, nickname);
                }
                _stmt.bindLong(2, id);
                _stmt.step();
                return null;
            } finally {
                _stmt.close();
            }
        });
    }

    public final List<UpdateInfo> getAllEnabledUpdateInfos() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // Only enabled favorites with an existing address row, in id order; the aliases go
            // unused when reading, since readUpdateInfo reads by column position.
            final String _sql = "SELECT favorite.id AS favoriteId, " +
                    "address.loc1 AS loc1, " +
                    "address.loc2 AS loc2, " +
                    "address.loc3 AS loc3, " +
                    "address.now_temperature AS nowTemperature, " +
                    "address.now_state AS nowState, " +
                    "address.town AS town, " +
                    "address.latitude AS latitude, " +
                    "address.longitude AS longitude " +
                    "FROM favorite " +
                    "INNER JOIN address ON address_id = address.id " +
                    "WHERE enabled = 1 " +
                    "ORDER BY favorite.id";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final List<UpdateInfo> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add(readUpdateInfo(_stmt));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    public final Coordinate getCoordinate(int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // Because this is a LEFT JOIN, a favorite whose address row is missing still yields a
            // Coordinate built from the NULL columns; null comes back only when no favorite has
            // that id.
            final SQLiteStatement _stmt = _connection.prepare("SELECT address.latitude, address.longitude FROM favorite " +
                    "LEFT JOIN address ON address_id = address.id WHERE favorite.id = ?");
            try {
                _stmt.bindLong(1, id);
                return _stmt.step() ? new Coordinate((float) _stmt.getDouble(0), (float) _stmt.getDouble(1)) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    public final int getEnabledCount() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT COUNT(id) FROM favorite WHERE enabled = 1");
            try {
                // COUNT yields one row even with no matches, so having no enabled favorites gives
                // 0.
                return _stmt.step() ? (int) _stmt.getLong(0) : 0;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * With loc1 "A", loc2 "B" and loc3 "C" this gives "A B C", or "A C" when loc1 equals loc2, and
     * "A B C (Home)" with nickname "Home"; a missing address makes the whole concatenation NULL.
     */
    private static final String FULL_NAME = "CASE WHEN nickname IS NULL THEN " +
            "CASE WHEN address.loc1 = address.loc2 THEN address.loc1 " +
            "ELSE address.loc1 || ' ' || address.loc2 END || ' ' || address.loc3 " +
            "ELSE CASE WHEN address.loc1 = address.loc2 THEN address.loc1 " +
            "ELSE address.loc1 || ' ' || address.loc2 END || ' ' || address.loc3 " +
            "|| ' (' || nickname || ')' END";
    /**
     * The nickname, when set, replaces loc3 as the short name.
     */
    private static final String NAME = "CASE WHEN nickname IS NULL THEN loc3 ELSE nickname END";

    /**
     * One row per favorite that has an address row, named as FULL_NAME builds it, in id order.
     */
    public final List<FavoriteName> selectFullNames() {
        return selectNames(FULL_NAME);
    }

    public final List<FavoriteName> selectNames() {
        return selectNames(NAME);
    }

    /**
     * nameColumn is pasted into the SQL text rather than bound, so it has to be an SQL expression;
     * both callers pass the constants above. The INNER JOIN leaves out favorites without an
     * address row.
     */
    private List<FavoriteName> selectNames(String nameColumn) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final String _sql = "SELECT " +
                    "favorite.id AS favoriteId, " + nameColumn + " AS " +
                    "name FROM favorite INNER JOIN address ON address_id = address.id ORDER BY favorite.id";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final List<FavoriteName> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add(new FavoriteName((int) _stmt.getLong(0), _stmt.getText(1)));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    public final String getFullName(int id) {
        return selectName(FULL_NAME, id);
    }

    public final String getName(int id) {
        return selectName(NAME, id);
    }

    /** The place name and the nickname (null when none is set), for the nickname dialog. */
    public final String getLoc3(int id) {
        // The loc3 of the favorite's address, or null when the favorite or its address row is
        // missing.
        return selectName("address.loc3", id);
    }

    public final String getNickname(int id) {
        // Null when no nickname is set or when no favorite has that id.
        return selectName("nickname", id);
    }

    /**
     * As in selectNames, the column expression is pasted into the SQL text; the LEFT JOIN lets
     * nickname be read even without an address row, and a NULL result maps to null.
     */
    private String selectName(String nameColumn, int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT " + nameColumn +
                    " FROM favorite LEFT JOIN address ON address_id = address.id WHERE favorite.id = ?");
            try {
                _stmt.bindLong(1, id);
                return _stmt.step() && !_stmt.isNull(0) ? _stmt.getText(0) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    public final UpdateInfo getUpdateInfo(int id) {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("SELECT favorite.id, address.loc1, address.loc2, " +
                    "address.loc3, address.now_temperature, address.now_state, address.town, address.latitude, " +
                    "address.longitude FROM favorite INNER JOIN address ON address_id = address.id WHERE favorite.id = ?");
            try {
                _stmt.bindLong(1, id);
                // Null when no favorite has that id or when its address row is missing, because of
                // the INNER JOIN.
                return _stmt.step() ? readUpdateInfo(_stmt) : null;
            } finally {
                _stmt.close();
            }
        });
    }

    /**
     * These indices are positions in the SELECT list, not looked up by name. Town is kept as a
     * Long and not narrowed to Int like the other integer columns.
     */
    private static UpdateInfo readUpdateInfo(SQLiteStatement _stmt) {
        // Latitude and longitude are narrowed from double to float, and both callers must select
        // the nine columns in this same order.
        return new UpdateInfo((int) _stmt.getLong(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3),
                (int) _stmt.getLong(4), (int) _stmt.getLong(5), _stmt.getLong(6),
                (float) _stmt.getDouble(7), (float) _stmt.getDouble(8));
    }

    /**
     * Every favorite, disabled ones too, with its nickname or else its loc3 as the name.
     */
    public final LiveData<List<FavoriteButton>> loadAllFavoriteButtons() {
        // The two table names make the LiveData rerun after a change to either table, and false
        // means the query does not run inside a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"favorite", "address"}, false, _connection -> {
            final String _sql = "SELECT favorite.id AS favoriteId, " +
                    "enabled, " +
                    NAME + " AS name " +
                    "FROM favorite " +
                    "LEFT JOIN address ON address_id = address.id " +
                    "ORDER BY favorite.id";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final List<FavoriteButton> _result = new ArrayList<>();
                while (_stmt.step()) {
                    final boolean _tmpEnabled = _stmt.getLong(1) != 0;
                    // Through the LEFT JOIN, a favorite with no nickname and no address row gets a
                    // null name instead of being dropped.
                    final String _tmpName = _stmt.isNull(2) ? null : _stmt.getText(2);
                    _result.add(new FavoriteButton((int) _stmt.getLong(0), _tmpName, _tmpEnabled));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    public final List<Integer> getInvalidIds() {
        return DBUtil.performBlocking(this.__db, true, false, _connection -> {
            // The LEFT JOIN gives a NULL address.id when address_id points at no row, so this
            // lists enabled favorites whose address is missing, in no fixed order.
            final String _sql = "SELECT favorite.id FROM favorite " +
                    "LEFT JOIN address ON favorite.address_id = address.id " +
                    "WHERE favorite.enabled = 1 AND address.id IS NULL";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final List<Integer> _result = new ArrayList<>();
                while (_stmt.step()) {
                    _result.add((int) _stmt.getLong(0));
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }
}
