package dradatra.weather.database.favorite;

import androidx.room.RoomDatabase;

/**
 * Holds only the database handle; it declares no queries.
 */
public final class AddressDao_Impl {
    public final RoomDatabase __db;
    public AddressDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
