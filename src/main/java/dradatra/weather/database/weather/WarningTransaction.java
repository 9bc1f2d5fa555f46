package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import dradatra.weather.lab.MainAlertViewModel$$ExternalSyntheticLambda13;

public final class WarningTransaction implements Function1<SQLiteConnection, Unit> {

    // 0 runs both blocking steps, any other value only inserts the item
    public final int kind;
    public final WarningDao_Impl dao;
    public final Warning item;

    public WarningTransaction(WarningDao_Impl dao, Warning item, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.item = item;
    }

    @Override
    public Unit invoke(SQLiteConnection _connection) {
        switch (kind) {
            case 0: {
                RoomDatabase database = dao.__db;
                zaa.performBlocking(database, false, true, new MainAlertViewModel$$ExternalSyntheticLambda13(21));
                // Kind 1 makes the nested copy insert instead of repeating case 0, and it runs
                // only after the first step returns.
                zaa.performBlocking(database, false, true, new WarningTransaction(dao, item, 1));
                break;
            }
            default: {
                // A single Warning is passed, not a list, so each transaction writes one item.
                dao.__insertAdapterOfWarning.insert(_connection, item);
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
