/*
 * Storage paths; each full form prepends the Android external or data root, resolved once when the
 * interface loads.
 */
package dradatra.weather.data.constant;

import android.os.Environment;

public @interface FolderPath
{
    String EXTERNAL_DATA = "/data/com.dradatra.weather/";
    String INTERNAL_DB   = "/data/dradatra.weather/databases/";
    String EXTERNAL_DATA_FULL = Environment.getExternalStorageDirectory() + EXTERNAL_DATA;
    String INTERNAL_DB_FULL = Environment.getDataDirectory() + INTERNAL_DB;
}
