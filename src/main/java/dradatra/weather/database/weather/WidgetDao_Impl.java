package dradatra.weather.database.weather;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import com.google.android.gms.signin.zaa;

import dradatra.weather.lab.MainAlertViewModel$$ExternalSyntheticLambda13;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetDao_Impl {
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfWidget = new WorkTagDao_Impl$1(20);

    public WidgetDao_Impl(RoomDatabase database) {
        this.__db = database;
    }

    // Passes true, false where the replace actions pass false, true; the result comes back as a
    // Number and is narrowed to int.
    public final int getCount() {
        MainAlertViewModel$$ExternalSyntheticLambda13 function1 = new MainAlertViewModel$$ExternalSyntheticLambda13(24);
        return ((Number) zaa.performBlocking(this.__db, true, false, function1)).intValue();
    }

}
