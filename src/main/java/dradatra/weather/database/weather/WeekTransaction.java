package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WeekTransaction implements Function1<SQLiteConnection, Unit> {

    // 0 runs the per-favorite steps and then the insert, any other value only inserts the items
    public final int kind;
    public final WeekDao_Impl dao;
    public final ArrayList<Week> items;

    public WeekTransaction(WeekDao_Impl dao, ArrayList<Week> items, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public Unit invoke(SQLiteConnection _connection) {
        switch (kind) {
            case 0: {
                RoomDatabase database = dao.__db;
                // One entry per distinct favorite id
                final HashSet<Integer> favoriteIds = new HashSet<>();
                final ArrayList<Week> itemToDelete = new ArrayList<>();
                for (final Week item : items) {
                    // add returns false for a repeated id, so only the first Week of each favorite
                    // id is kept, in the order of items.
                    if (favoriteIds.add(item.favoriteId)) {
                        itemToDelete.add(item);
                    }
                }

                // One blocking call runs per distinct favorite id, and all of them finish before
                // the insert below. With empty items none run, but the insert still does.
                for (Week l_item : itemToDelete) {
                    final int favoriteId = l_item.favoriteId;
                    zaa.performBlocking(database, false, true, new NowDao_Impl$$ExternalSyntheticLambda0(favoriteId, 5));
                }

                zaa.performBlocking(database, false, true, new WeekTransaction(dao, items, 1));
                break;
            }
            default: {
                // The whole list, duplicates included, goes to the adapter in one call.
                dao.__insertAdapterOfWeek.insert(_connection, items);
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
