/*
 * Performs one Room schema upgrade step, choosing its SQL by the kind given at construction rather
 * than by the version numbers. Most branches rebuild a table: create new_<name>, copy rows over,
 * drop the old table and rename the copy. Other branches create new tables, or drop a table and
 * create it again, which discards its rows. WeatherDatabase registers the instances, and Room
 * calls migrate for each step on the path from the stored version.
 */
package dradatra.weather.database.weather;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class WeatherMigration extends Migration {

    // Selects which schema change this migration applies
    public final int kind;

    /**
     * startVersion and endVersion tell Room which step this is; kind alone decides the SQL, so two
     * instances with the same kind run the same statements whatever their versions.
     */
    public WeatherMigration(int startVersion, int endVersion, int kind) {
        super(startVersion, endVersion);
        this.kind = kind;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // Any kind outside 0 to 5 lands in default, which WeatherDatabase reaches with kind 6.
        switch (kind) {
            // Runs for the 1-to-2 step; each of the nine tables goes through create, copy, drop
            // and rename before the next one starts.
            case 0: {
                // Rebuild the weather tables with the new column definitions
                System.currentTimeMillis();
                // INSERT ... SELECT * is positional: the old dust table must have exactly these
                // nine columns in this order, or the copy fails on a count mismatch or fills the
                // wrong columns.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_dust (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, pm10 INTEGER NOT NULL, pm25 INTEGER NOT NULL, o3 REAL NOT NULL, no2 REAL NOT NULL, co REAL NOT NULL, so2 REAL NOT NULL)");
                database.execSQL("INSERT INTO new_dust SELECT * FROM dust");
                // The drop comes before the rename because ALTER TABLE RENAME fails while a table
                // named dust still exists.
                database.execSQL("DROP TABLE dust");
                database.execSQL("ALTER TABLE new_dust RENAME TO dust");
                // day_after_tomorrow is the only nullable column here; a stored NULL in any other
                // column makes the copy fail on its NOT NULL constraint.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_dust_forecast (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, announced_time INTEGER NOT NULL, today TEXT NOT NULL, today_cause TEXT NOT NULL, tomorrow TEXT NOT NULL, day_after_tomorrow TEXT)");
                database.execSQL("INSERT INTO new_dust_forecast SELECT * FROM dust_forecast");
                database.execSQL("DROP TABLE dust_forecast");
                database.execSQL("ALTER TABLE new_dust_forecast RENAME TO dust_forecast");
                // The copy needs the old hour table to hold these fifteen columns in this order.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_hour (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, temperature_min REAL NOT NULL, temperature_max REAL NOT NULL, rainfall_probability INTEGER NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT NOT NULL)");
                database.execSQL("INSERT INTO new_hour SELECT * FROM hour");
                database.execSQL("DROP TABLE hour");
                database.execSQL("ALTER TABLE new_hour RENAME TO hour");
                database.execSQL("CREATE TABLE IF NOT EXISTS new_now (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT)");
                database.execSQL("INSERT INTO new_now SELECT * FROM now");
                database.execSQL("DROP TABLE now");
                database.execSQL("ALTER TABLE new_now RENAME TO now");
                // Same columns as the ones WarningDao_Impl inserts: id, three times stored as
                // longs, and two text contents.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_warning (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, announced_time INTEGER NOT NULL, take_effect_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, content TEXT NOT NULL, content_preliminary TEXT NOT NULL)");
                database.execSQL("INSERT INTO new_warning SELECT * FROM warning");
                database.execSQL("DROP TABLE warning");
                database.execSQL("ALTER TABLE new_warning RENAME TO warning");
                database.execSQL("CREATE TABLE IF NOT EXISTS new_week (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature_min INTEGER NOT NULL, temperature_max INTEGER NOT NULL)");
                database.execSQL("INSERT INTO new_week SELECT * FROM week");
                database.execSQL("DROP TABLE week");
                database.execSQL("ALTER TABLE new_week RENAME TO week");
                // explain is quoted with backticks because EXPLAIN is an SQL keyword.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_week_explain (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, `explain` TEXT NOT NULL)");
                database.execSQL("INSERT INTO new_week_explain SELECT * FROM week_explain");
                database.execSQL("DROP TABLE week_explain");
                database.execSQL("ALTER TABLE new_week_explain RENAME TO week_explain");
                database.execSQL("CREATE TABLE IF NOT EXISTS new_whole_country (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, temperature REAL NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL)");
                database.execSQL("INSERT INTO new_whole_country SELECT * FROM whole_country");
                database.execSQL("DROP TABLE whole_country");
                database.execSQL("ALTER TABLE new_whole_country RENAME TO whole_country");
                database.execSQL("CREATE TABLE IF NOT EXISTS new_yesterday (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, yesterday_day_type INTEGER NOT NULL, date INTEGER NOT NULL, temperature_min REAL NOT NULL, temperature_max REAL NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, wind_speed REAL NOT NULL)");
                database.execSQL("INSERT INTO new_yesterday SELECT * FROM yesterday");
                database.execSQL("DROP TABLE yesterday");
                database.execSQL("ALTER TABLE new_yesterday RENAME TO yesterday");
                WeatherDatabase.getLog().getClass();
                return;
            }
            case 1: {
                // Address
                System.currentTimeMillis();
                // Same rebuild for address; the copy again relies on the old table matching these
                // seven columns by position, and ids are kept.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_address (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc1 TEXT NOT NULL, loc2 TEXT NOT NULL, loc3 TEXT NOT NULL, now_temperature INTEGER NOT NULL, now_state INTEGER NOT NULL, town INTEGER NOT NULL)");
                database.execSQL("INSERT INTO new_address SELECT * FROM address");
                database.execSQL("DROP TABLE address");
                database.execSQL("ALTER TABLE new_address RENAME TO address");
                return;
            }
            case 2: {
                // Address, with latitude and longitude added
                System.currentTimeMillis();
                database.execSQL("CREATE TABLE IF NOT EXISTS new_address (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc1 TEXT NOT NULL, loc2 TEXT NOT NULL, loc3 TEXT NOT NULL, now_temperature INTEGER NOT NULL, now_state INTEGER NOT NULL, town INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL)");
                // id is left out of the column list, so copied rows get new autoincrement ids in
                // copy order. Both coordinates are filled with the text '0', which the REAL
                // columns store as 0.0 through SQLite type affinity.
                database.execSQL("INSERT INTO new_address (loc1, loc2, loc3, now_temperature, now_state, town, latitude, longitude) SELECT address.loc1, address.loc2, address.loc3, address.now_temperature, address.now_state, address.town, '0', '0' FROM address");
                database.execSQL("DROP TABLE address");
                database.execSQL("ALTER TABLE new_address RENAME TO address");
                return;
            }
            case 3: {
                System.currentTimeMillis();

                // Hour, Now, Yesterday
                database.execSQL("CREATE TABLE IF NOT EXISTS new_hour (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, rainfall_probability INTEGER NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT NOT NULL)");
                // Only the listed columns are carried over, so any other old column, such as
                // temperature_min and temperature_max from the kind 0 layout, is lost; id is left
                // out, so rows are renumbered.
                database.execSQL("INSERT INTO new_hour (favorite_id, announced_time, time, state, weather_conditions, temperature, rainfall_probability, rainfall, snowfall, humidity, wind_speed, wind_direction) SELECT hour.favorite_id, hour.announced_time, hour.time, hour.state, hour.weather_conditions, hour.temperature, hour.rainfall_probability, hour.rainfall, hour.snowfall, hour.humidity, hour.wind_speed, hour.wind_direction FROM hour");
                database.execSQL("DROP TABLE hour");
                database.execSQL("ALTER TABLE new_hour RENAME TO hour");

                database.execSQL("CREATE TABLE IF NOT EXISTS new_now (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, state TEXT NOT NULL, weather_conditions INTEGER NOT NULL, temperature REAL NOT NULL, wind_chill REAL NOT NULL, rainfall REAL NOT NULL, snowfall REAL NOT NULL, humidity INTEGER NOT NULL, wind_speed REAL NOT NULL, wind_direction TEXT)");
                // wind_chill is new, so every copied row gets the constant '1.4E-45', which the
                // REAL column stores as a number by type affinity.
                database.execSQL("INSERT INTO new_now (favorite_id, announced_time, updated_time, state, weather_conditions, temperature, wind_chill, rainfall, snowfall, humidity, wind_speed, wind_direction) SELECT now.favorite_id, now.announced_time, now.updated_time, now.state, now.weather_conditions, now.temperature, '1.4E-45', now.rainfall, now.snowfall, now.humidity, now.wind_speed, now.wind_direction FROM now");
                database.execSQL("DROP TABLE now");
                database.execSQL("ALTER TABLE new_now RENAME TO now");

                // yesterday is replaced by a new table with fewer columns and nothing is copied,
                // so all stored yesterday rows are lost.
                database.execSQL("CREATE TABLE IF NOT EXISTS new_yesterday (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favorite_id INTEGER NOT NULL, time INTEGER NOT NULL, temperature REAL NOT NULL)");
                database.execSQL("DROP TABLE yesterday");
                database.execSQL("ALTER TABLE new_yesterday RENAME TO yesterday");
                WeatherDatabase.getLog().getClass();
                return;
            }
            case 4: {
                System.currentTimeMillis();

                // DustForecast, DustForecastLevel
                database.execSQL("DROP TABLE dust_forecast");
                // The drop just above discards every dust_forecast row; without it, IF NOT EXISTS
                // would keep the old table and skip this new layout.
                database.execSQL("CREATE TABLE IF NOT EXISTS dust_forecast (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, air_pollution_substance INTEGER NOT NULL, announced_time INTEGER NOT NULL, date INTEGER NOT NULL, forecast TEXT NOT NULL, cause TEXT)");
                // dust_forecast_level is new in this step and starts empty.
                database.execSQL("CREATE TABLE IF NOT EXISTS dust_forecast_level (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, air_pollution_substance INTEGER NOT NULL, date INTEGER NOT NULL, location TEXT NOT NULL, state TEXT NOT NULL)");
                WeatherDatabase.getLog().getClass();
                return;
            }
            case 5: {
                System.currentTimeMillis();
                // order is quoted because ORDER is an SQL keyword; this layout has to match the
                // columns TyphoonDao_Impl inserts and reads.
                database.execSQL("CREATE TABLE IF NOT EXISTS typhoon (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order` TEXT NOT NULL, name TEXT NOT NULL, announced_time INTEGER NOT NULL, time TEXT NOT NULL, intensity TEXT NOT NULL, pressure INTEGER NOT NULL, wind_speed INTEGER NOT NULL, movement_speed INTEGER NOT NULL, information TEXT NOT NULL)");
                WeatherDatabase.getLog().getClass();
                return;
            }
            default: {
                System.currentTimeMillis();
                // Creates an empty living_index table; IF NOT EXISTS leaves an existing table of
                // that name unchanged.
                database.execSQL("CREATE TABLE IF NOT EXISTS living_index (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER NOT NULL, favorite_id INTEGER NOT NULL, announced_time INTEGER NOT NULL, time INTEGER NOT NULL, value TEXT NOT NULL)");
                WeatherDatabase.getLog().getClass();
                return;
            }
        }
    }
}
