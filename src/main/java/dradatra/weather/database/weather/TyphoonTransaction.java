package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import dradatra.weather.lab.MainAlertViewModel$$ExternalSyntheticLambda13;

/**
 * Function run on one connection; kind picks the full sequence or only the insert.
 */
public final class TyphoonTransaction implements Function1<SQLiteConnection, Unit> {

    // 0 runs both blocking steps, any other value only inserts the items
    public final int kind;
    public final TyphoonDao_Impl dao;
    public final List items;

    public TyphoonTransaction(TyphoonDao_Impl dao, List items, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public Unit invoke(SQLiteConnection _connection) {
        switch (kind) {
            case 0: {
                RoomDatabase database = dao.__db;
                zaa.performBlocking(database, false, true, new MainAlertViewModel$$ExternalSyntheticLambda13(17));
                // Kind 1 makes the nested copy insert instead of repeating case 0, and it runs
                // only after the first step returns.
                zaa.performBlocking(database, false, true, new TyphoonTransaction(dao, items, 1));
                break;
            }
            default: {
                // items goes to the adapter as given, so an empty list still reaches it.
                dao.__insertAdapterOfTyphoon.insert(_connection, items);
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
