/*
 * Holds the backup file name: a fixed base name ending in "sqlite" on API level VANILLA_ICE_CREAM
 * or later and "db" below it.
 */
package dradatra.weather.util.backup;

import android.os.Build;

public abstract class BackupUtils {
    public static final String backupFileName = "\ud558\ub298\uc815\ubcf4_\ubc31\uc5c5."
            .concat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? "sqlite" : "db");
}
