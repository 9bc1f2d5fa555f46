package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import dradatra.weather.lab.MainAlertViewModel$$ExternalSyntheticLambda13;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WholeCountryReplaceAction implements Function1 {
    public final int actionType;
    public final WholeCountryDao_Impl dao;
    public final List items;

    public WholeCountryReplaceAction(WholeCountryDao_Impl dao, List items, int actionType) {
        this.actionType = actionType;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast comes before the switch, so obj must be a SQLiteConnection or null for both
        // action types.
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (actionType) {
            case 0: {
                WholeCountryDao_Impl wholeCountryDao_Impl = dao;
                RoomDatabase database = wholeCountryDao_Impl.__db;
                // Runs one step that takes no item data, then the insert with actionType 1, always
                // in that order.
                zaa.performBlocking(database, false, true, new MainAlertViewModel$$ExternalSyntheticLambda13(23));
                zaa.performBlocking(database, false, true, new WholeCountryReplaceAction(wholeCountryDao_Impl, items, 1));
                break;
            }
            default: {
                dao.__insertAdapterOfWholeCountry.insert(connection, items);
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
