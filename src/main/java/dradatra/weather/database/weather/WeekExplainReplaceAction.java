package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

import com.google.android.gms.signin.zaa;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * actionType 0 runs a step once per distinct favoriteId, then hands this class with actionType 1
 * to performBlocking; actionType 1 inserts the list on the given connection.
 */
@SuppressWarnings({"unchecked", "deprecation", "KotlinInternalInJava"})
public final class WeekExplainReplaceAction implements Function1 {
    public final int actionType;
    public final WeekExplainDao_Impl dao;
    public final ArrayList items;

    public WeekExplainReplaceAction(WeekExplainDao_Impl dao, ArrayList items, int actionType) {
        this.actionType = actionType;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (actionType) {
            case 0: {
                WeekExplainDao_Impl weekExplainDao_Impl = dao;
                RoomDatabase database = weekExplainDao_Impl.__db;
                ArrayList<WeekExplain> items = this.items;

                // favoriteId가 겹치지 않는 자료만 남기기
                HashSet temp2 = new HashSet();
                ArrayList<WeekExplain> temp1 = new ArrayList<>();
                for (WeekExplain entity : items) {
                    // HashSet.add returns false for an id already seen, so only the first entity
                    // per favoriteId is kept and each id's step runs once.
                    if (temp2.add(entity.favoriteId)) {
                        temp1.add(entity);
                    }
                }

                for (WeekExplain entity : temp1) {
                    final int favoriteId = entity.favoriteId;
                    zaa.performBlocking(database, false, true, new NowDao_Impl$$ExternalSyntheticLambda0(favoriteId, 7));
                }

                // Runs after every per-id step and inserts the full items list, duplicates
                // included, not the deduplicated one.
                zaa.performBlocking(database, false, true, new WeekExplainReplaceAction(weekExplainDao_Impl, items, 1));
                break;
            }
            default: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                dao.__insertAdapterOfWeekExplain.insert(connection, items);
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
