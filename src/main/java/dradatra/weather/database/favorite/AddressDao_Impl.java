package dradatra.weather.database.favorite;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.List;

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
}
