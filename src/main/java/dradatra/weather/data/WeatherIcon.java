/*
 * Caches a table of sixteen weather icon bitmaps and maps weather condition text to slots in that
 * table. One shared instance fills the table in one of two ways. It uses the bundled drawables of
 * the chosen icon style, or, when custom icons are enabled, write-storage permission is granted
 * and all sixteen PNG files exist and decode, it uses files from an external icons folder.
 * Current, hourly and weekly condition strings each have their own index function. The resulting
 * slot then selects a cached bitmap, a drawable id in the current style, or a notification
 * drawable id. Calling set() switches the source and replaces the cached bitmaps.
 */
package dradatra.weather.data;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.File;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.preference.SettingUtils;

public class WeatherIcon {

    private static final String TAG = WeatherIcon.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the context passed on that first call.
     */
    private static WeatherIcon sInstance;

    private final Context mContext;
    private final Resources mResources;
    /**
     * When true, every cached bitmap is scaled to mIconSizeSmall. Otherwise external icons are
     * scaled to mIconSize and bundled drawables keep their decoded size.
     */
    private final boolean mIsSmallRam;
    private final int mIconSize;
    private final int mIconSizeSmall;
    /**
     * Indexed by the slot constants below. Every resource list and the external file list follow
     * the same sixteen-entry order, so adding or moving a slot means changing all of them
     * together.
     */
    private final Bitmap[] mBitmap = new Bitmap[16];

    /**
     * Slot numbers 0 to 15. Conditions that have day and night artwork use two adjacent slots,
     * daytime first.
     */
    private static final int SERENITY_DAYTIME = 0;
    private static final int SERENITY_NIGHT = 1;
    private static final int CLOUD_LITTE_DAYTIME = 2;
    private static final int CLOUD_LITTE_NIGHT = 3;
    private static final int CLOUD_MANY_DAYTIME = 4;
    private static final int CLOUD_MANY_NIGHT = 5;
    private static final int CLOUD_ONLY = 6;
    private static final int BAR_LITTLE_DAYTIME = 7;
    private static final int BAR_LITTLE_NIGHT = 8;
    private static final int BAR_MANY_DAYTIME = 9;
    private static final int BAR_MANY_NIGHT = 10;
    private static final int RAIN = 11;
    private static final int SNOW = 12;
    private static final int SHOWER = 13;
    private static final int SLEET = 14;
    private static final int THUNDER = 15;

    private static final int[] INTERNAL_RESOURCE_LIST_1_ORIGIN = new int[] {
            R.drawable.weather_icon_1_01_sunny_daytime, R.drawable.weather_icon_1_01_sunny_night,
            R.drawable.weather_icon_1_02_cloud_little_daytime, R.drawable.weather_icon_1_02_cloud_little_night,
            R.drawable.weather_icon_1_03_cloud_many_daytime, R.drawable.weather_icon_1_03_cloud_many_night,
            R.drawable.weather_icon_1_04_cloud_only, R.drawable.weather_icon_1_05_bar_little_daytime,
            R.drawable.weather_icon_1_05_bar_little_night, R.drawable.weather_icon_1_06_bar_many_daytime,
            R.drawable.weather_icon_1_06_bar_many_night, R.drawable.weather_icon_1_07_rain,
            R.drawable.weather_icon_1_08_snow, R.drawable.weather_icon_1_09_shower, R.drawable.weather_icon_1_10_sleet,
            R.drawable.weather_icon_1_11_thunder
    };

    private static final int[] INTERNAL_RESOURCE_LIST_2_THIN = new int[] {
            R.drawable.weather_icon_2_01_sunny_daytime, R.drawable.weather_icon_2_01_sunny_night,
            R.drawable.weather_icon_2_02_cloud_little_daytime, R.drawable.weather_icon_2_02_cloud_little_night,
            R.drawable.weather_icon_2_03_cloud_many_daytime, R.drawable.weather_icon_2_03_cloud_many_night,
            R.drawable.weather_icon_2_04_cloud_only, R.drawable.weather_icon_2_05_bar_little_daytime,
            R.drawable.weather_icon_2_05_bar_little_night, R.drawable.weather_icon_2_06_bar_many_daytime,
            R.drawable.weather_icon_2_06_bar_many_night, R.drawable.weather_icon_2_07_rain,
            R.drawable.weather_icon_2_08_snow, R.drawable.weather_icon_2_09_shower, R.drawable.weather_icon_2_10_sleet,
            R.drawable.weather_icon_2_11_thunder
    };

    private static final int[] INTERNAL_RESOURCE_LIST_3_COLORFUL = new int[] {
            R.drawable.weather_icon_3_01_sunny_daytime, R.drawable.weather_icon_3_01_sunny_night,
            R.drawable.weather_icon_3_02_cloud_little_daytime, R.drawable.weather_icon_3_02_cloud_little_night,
            R.drawable.weather_icon_3_03_cloud_many_daytime, R.drawable.weather_icon_3_03_cloud_many_night,
            R.drawable.weather_icon_3_04_cloud_only, R.drawable.weather_icon_3_05_bar_little_daytime,
            R.drawable.weather_icon_3_05_bar_little_night, R.drawable.weather_icon_3_06_bar_many_daytime,
            R.drawable.weather_icon_3_06_bar_many_night, R.drawable.weather_icon_3_07_rain,
            R.drawable.weather_icon_3_08_snow, R.drawable.weather_icon_3_09_shower, R.drawable.weather_icon_3_10_sleet,
            R.drawable.weather_icon_3_11_thunder
    };

    private static final int[] INTERNAL_RESOURCE_LIST_4_BOLD = new int[] {
            R.drawable.weather_icon_4_01_sunny_daytime, R.drawable.weather_icon_4_01_sunny_night,
            R.drawable.weather_icon_4_02_cloud_little_daytime, R.drawable.weather_icon_4_02_cloud_little_night,
            R.drawable.weather_icon_4_03_cloud_many_daytime, R.drawable.weather_icon_4_03_cloud_many_night,
            R.drawable.weather_icon_4_04_cloud_only, R.drawable.weather_icon_4_05_bar_little_daytime,
            R.drawable.weather_icon_4_05_bar_little_night, R.drawable.weather_icon_4_06_bar_many_daytime,
            R.drawable.weather_icon_4_06_bar_many_night, R.drawable.weather_icon_4_07_rain,
            R.drawable.weather_icon_4_08_snow, R.drawable.weather_icon_4_09_shower, R.drawable.weather_icon_4_10_sleet,
            R.drawable.weather_icon_4_11_thunder
    };

    private static final int[] INTERNAL_RESOURCE_LIST_5_REAL = new int[] {
            R.drawable.weather_icon_5_01_sunny_daytime, R.drawable.weather_icon_5_01_sunny_night,
            R.drawable.weather_icon_5_02_cloud_little_daytime, R.drawable.weather_icon_5_02_cloud_little_night,
            R.drawable.weather_icon_5_03_cloud_many_daytime, R.drawable.weather_icon_5_03_cloud_many_night,
            R.drawable.weather_icon_5_04_cloud_only, R.drawable.weather_icon_5_05_bar_little_daytime,
            R.drawable.weather_icon_5_05_bar_little_night, R.drawable.weather_icon_5_06_bar_many_daytime,
            R.drawable.weather_icon_5_06_bar_many_night, R.drawable.weather_icon_5_07_rain,
            R.drawable.weather_icon_5_08_snow, R.drawable.weather_icon_5_09_shower, R.drawable.weather_icon_5_10_sleet,
            R.drawable.weather_icon_5_11_thunder
    };

    /**
     * Outer index is the icon style returned by SettingUtils.getWeatherIconType, 0 to 4, in the
     * same order as the switch in setInternalBitmap. Inner index is a slot constant.
     */
    public static final int[][] INTERNAL_RESOURCE_LIST = new int[][] {
            INTERNAL_RESOURCE_LIST_1_ORIGIN, INTERNAL_RESOURCE_LIST_2_THIN, INTERNAL_RESOURCE_LIST_3_COLORFUL,
            INTERNAL_RESOURCE_LIST_4_BOLD, INTERNAL_RESOURCE_LIST_5_REAL
    };

    /**
     * One notification drawable per slot, shared by every icon style.
     */
    private static final int[] INTERNAL_RESOURCE_LIST_NOTIFICATION = new int[] {
            R.drawable.notification_icon_01_sunny_daytime, R.drawable.notification_icon_01_sunny_night,
            R.drawable.notification_icon_02_cloud_little_daytime, R.drawable.notification_icon_02_cloud_little_night,
            R.drawable.notification_icon_03_cloud_many_daytime, R.drawable.notification_icon_03_cloud_many_night,
            R.drawable.notification_icon_04_cloud_only, R.drawable.notification_icon_05_bar_little_daytime,
            R.drawable.notification_icon_05_bar_little_night, R.drawable.notification_icon_06_bar_many_daytime,
            R.drawable.notification_icon_06_bar_many_night, R.drawable.notification_icon_07_rain,
            R.drawable.notification_icon_08_snow, R.drawable.notification_icon_09_shower,
            R.drawable.notification_icon_10_sleet, R.drawable.notification_icon_11_thunder
    };

    /**
     * File names looked up under FILE_PATH, slot by slot. The d and n suffixes go with the daytime
     * and night slots, so 3_n.png fills CLOUD_MANY_NIGHT, slot 5, and 4.png fills CLOUD_ONLY, slot
     * 6.
     */
    private static final String[] EXTERNAL_RESOURCE_LIST = new String[] {
            "1_d.png", "1_n.png", "2_d.png", "2_n.png", "3_d.png", "3_n.png", "4.png", "5_d.png", "5_n.png", "6_d.png",
            "6_n.png", "7.png", "8.png", "9.png", "10.png", "11.png"
    };

    /**
     * File names are appended directly to this path, so it has to end with a separator.
     */
    private static final String FILE_PATH = FolderPath.EXTERNAL_DATA_FULL + "icons/";

    /**
     * The size dimensions are read before set() runs because set() scales with them. The table is
     * then loaded from whichever source the saved custom-icon setting selects.
     */
    private WeatherIcon(Context context) {
        wLog.d(TAG, "WeatherIcon()");
        mContext = context;
        mResources = context.getResources();
        mIsSmallRam = CommonUtils.isSmallRam(context);
        mIconSize = mResources.getDimensionPixelSize(R.dimen.weather_icon_size_custom);
        mIconSizeSmall = mResources.getDimensionPixelSize(R.dimen.weather_icon_size_small_ram);
        synchronized(mBitmap) {
            set(SettingUtils.isCustomIcon(context));
        }
    }

    /**
     * Builds the instance only on the first call. Later calls ignore their context argument and
     * return the same object.
     */
    public static WeatherIcon getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new WeatherIcon(context);
        }
        return sInstance;
    }

    /**
     * Returns true when the requested source was loaded. In the custom case, a failed external
     * load keeps the bitmaps already cached and fills only empty slots from the bundled style. On
     * the first call from the constructor every slot is empty, so all sixteen come from the
     * bundled style and false is returned. In the non-custom case the current bitmaps are recycled
     * and all sixteen are reloaded from the bundled style, and the result is always true.
     */
    public boolean set(boolean custom) {
        wLog.d(TAG, "set() - custom: " + custom);
        boolean success = false;
        if(custom) {
            // The permission check comes first, so without the permission no external file is
            // probed or decoded.
            if(PermissionUtils.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && loadExternal()) {
                success = true;
            } else {
                for(int i=0; i < 16; i++) {
                    if(mBitmap[i] == null) {
                        setInternalBitmap(i);
                    }
                }
            }
        } else {
            release();
            for(int i=0; i < 16; i++) {
                setInternalBitmap(i);
            }
            success = true;
        }
        return success;
    }

    /**
     * Loads all sixteen external icons or none. First it checks that each file exists, stopping at
     * the first missing one. Then it decodes every file into a temporary array. Only after every
     * decode succeeds are the old cached bitmaps recycled and replaced, so any failure leaves the
     * cache as it was.
     */
    private boolean loadExternal() {
        wLog.d(TAG, "loadExternal()");
        boolean success = true;
        File[] file = new File[16];
        for(int i=0; i < 16; i++) {
            file[i] = new File(FILE_PATH + EXTERNAL_RESOURCE_LIST[i]);
            if(!file[i].exists()) {
                success = false;
                break;
            }
        }

        if(success) {
            Bitmap[] decoded = new Bitmap[16];
            for(int i=0; i < 16; i++) {
                decoded[i] = BitmapFactory.decodeFile(FILE_PATH + EXTERNAL_RESOURCE_LIST[i]);
                // One unreadable file ends the load. The bitmaps decoded so far are recycled and
                // false is returned without touching mBitmap.
                if(decoded[i] == null) {
                    for(Bitmap d : decoded) {
                        if(d != null) d.recycle();
                    }
                    return false;
                }
            }
            // The old bitmaps are recycled only here, after all sixteen decodes have succeeded.
            release();
            for(int i=0; i < 16; i++) {
                Bitmap b = decoded[i];
                // Custom images are forced into a square of the configured size, ignoring their
                // aspect ratio. For example, a 200x150 PNG becomes mIconSize by mIconSize pixels.
                int scaledSize = mIsSmallRam ? mIconSizeSmall : mIconSize;
                mBitmap[i] = Bitmap.createScaledBitmap(b, scaledSize, scaledSize, true);
                // createScaledBitmap can return the source bitmap itself when no scaling is
                // needed. Recycling it in that case would destroy the icon that was just cached.
                if(mBitmap[i] != b) b.recycle();
            }
        }

        return success;
    }

    /**
     * Decodes slot i from the bundled list of the current icon style, reading the style setting on
     * each call. A style value outside 0 to 4 matches no case and keeps the first list.
     */
    private void setInternalBitmap(int i) {
        int[] list = INTERNAL_RESOURCE_LIST_1_ORIGIN;
        switch(SettingUtils.getWeatherIconType(mContext)) {
            case 0:
                list = INTERNAL_RESOURCE_LIST_1_ORIGIN;
                break;
            case 1:
                list = INTERNAL_RESOURCE_LIST_2_THIN;
                break;
            case 2:
                list = INTERNAL_RESOURCE_LIST_3_COLORFUL;
                break;
            case 3:
                list = INTERNAL_RESOURCE_LIST_4_BOLD;
                break;
            case 4:
                list = INTERNAL_RESOURCE_LIST_5_REAL;
                break;
        }

        // On small-RAM devices the decoded drawable is scaled down to mIconSizeSmall and the
        // full-size copy is recycled. The same-instance check guards against recycling the cached
        // result.
        if(mIsSmallRam) {
            Bitmap b = BitmapFactory.decodeResource(mResources, list[i]);
            mBitmap[i] = Bitmap.createScaledBitmap(b, mIconSizeSmall, mIconSizeSmall, true);
            if(mBitmap[i] != b) b.recycle();
        } else {
            mBitmap[i] = BitmapFactory.decodeResource(mResources, list[i]);
        }
    }

    /**
     * Recycles every cached bitmap but leaves the references in the array. Both callers overwrite
     * all sixteen slots right afterwards.
     */
    private void release() {
        wLog.d(TAG, "release()");
        for(Bitmap b : mBitmap) {
            if(b != null) b.recycle();
        }
    }

    /**
     * The returned bitmap belongs to the cache and is recycled the next time the icon set is
     * reloaded.
     */
    public Bitmap getNow(String state, String time) {
        return mBitmap[getNowStateIndex(state, time)];
    }

    /**
     * Reads the style setting on each call and expects it to be 0 to 4, the rows of
     * INTERNAL_RESOURCE_LIST.
     */
    public int getNowResId(String state, String time) {
        return INTERNAL_RESOURCE_LIST[SettingUtils.getWeatherIconType(mContext)][getNowStateIndex(state, time)];
    }

    public int getNowNotificationResId(String state, String time) {
        return INTERNAL_RESOURCE_LIST_NOTIFICATION[getNowStateIndex(state, time)];
    }

    /**
     * Maps current-conditions text to a slot in two steps. WeatherNowState.getType turns the text
     * into a type number, and this switch turns the type into a slot, choosing the day or night
     * variant from the time. Types 11 and 12 (haze, mist) share the little-bar icons, and types 9
     * and 10 (fog, yellow dust) share the many-bar icons. For example, "구름 많음" at night gives type
     * 2, which becomes CLOUD_MANY_NIGHT, slot 5.
     */
    private int getNowStateIndex(String state, String time) {
        boolean isDaytime = CommonUtils.isDaytimeByNowWeather(time);
        int index;
        switch(WeatherNowState.getType(state)) {
            case 0:
                index = isDaytime? SERENITY_DAYTIME : SERENITY_NIGHT;
                break;

            case 1:
                index = isDaytime? CLOUD_LITTE_DAYTIME : CLOUD_LITTE_NIGHT;
                break;

            case 2:
                index = isDaytime? CLOUD_MANY_DAYTIME : CLOUD_MANY_NIGHT;
                break;

            case 3:
                index = CLOUD_ONLY;
                break;

            case 11:
            case 12:
                index = isDaytime? BAR_LITTLE_DAYTIME : BAR_LITTLE_NIGHT;
                break;

            case 9:
            case 10:
                index = isDaytime ? BAR_MANY_DAYTIME : BAR_MANY_NIGHT;
                break;

            case 4:
                index = RAIN;
                break;

            case 8:
                index = THUNDER;
                break;

            case 6:
                index = SHOWER;
                break;

            case 5:
                index = SNOW;
                break;

            case 7:
                index = SLEET;
                break;

            // Falls back to few clouds for the time of day, matching the default type that getType
            // gives to unknown text.
            default:
                index = isDaytime? CLOUD_LITTE_DAYTIME : CLOUD_LITTE_NIGHT;
        }
        return index;
    }

    /**
     * Unlike the current-weather lookup, the hourly lookup matches condition text directly and
     * does not go through WeatherNowState.
     */
    public Bitmap getHour(String state, @Nullable String time) {
        return mBitmap[getHourStateIndex(state, time)];
    }

    public int getHourResId(String state, @Nullable String time) {
        return INTERNAL_RESOURCE_LIST[SettingUtils.getWeatherIconType(mContext)][getHourStateIndex(state, time)];
    }

    public int getHourNotificationResId(String state, @Nullable String time) {
        return INTERNAL_RESOURCE_LIST_NOTIFICATION[getHourStateIndex(state, time)];
    }

    /**
     * Tests run in this order: exact clear, clouds plus few, clouds plus many, any text containing
     * overcast, exact rain/snow in either order, exact snow, exact rain. Null or unmatched text
     * gives the few-clouds slot for the time of day. For example, "소나기" matches no test, so at
     * night it gives CLOUD_LITTE_NIGHT, slot 3.
     */
    private int getHourStateIndex(String state, @Nullable String time) {
        boolean isDaytime = CommonUtils.isDaytimeByHourWeather(time);
        int index = isDaytime? CLOUD_LITTE_DAYTIME : CLOUD_LITTE_NIGHT;

        if(state != null) {
            if("맑음".equals(state)) {
                index = isDaytime? SERENITY_DAYTIME : SERENITY_NIGHT;
            } else if(state.contains("구름") && state.contains("조금")) {
                index = isDaytime? CLOUD_LITTE_DAYTIME : CLOUD_LITTE_NIGHT;
            } else if(state.contains("구름") && state.contains("많음")) {
                index = isDaytime? CLOUD_MANY_DAYTIME : CLOUD_MANY_NIGHT;
            } else if(state.contains("흐림")) {
                index = CLOUD_ONLY;
            } else if("비/눈".equals(state) || "눈/비".equals(state)) {
                index = SLEET;
            } else if("눈".equals(state)) {
                index = SNOW;
            } else if("비".equals(state)) {
                index = RAIN;
            }
        }

        return index;
    }

    /**
     * Weekly forecasts carry no time, so this lookup only returns daytime variants or slots that
     * have no night variant.
     */
    public Bitmap getWeek(String state) {
        return mBitmap[getWeekStateIndex(state)];
    }

    /**
     * Order matters. Text containing both rain and snow is tested before rain alone and snow
     * alone, so "비/눈" gives SLEET (14), "비" gives RAIN (11) and "눈" gives SNOW (12). Null or
     * unmatched text gives CLOUD_LITTE_DAYTIME, slot 2.
     */
    private int getWeekStateIndex(String state) {
        int index = CLOUD_LITTE_DAYTIME;
        if(state != null) {
            if("맑음".equals(state)) {
                index = SERENITY_DAYTIME;
            } else if(state.contains("구름") && state.contains("조금")) {
                index = CLOUD_LITTE_DAYTIME;
            } else if(state.contains("구름") && state.contains("많음")) {
                index = CLOUD_MANY_DAYTIME;
            } else if(state.contains("흐림")) {
                index = CLOUD_ONLY;
            } else if(state.contains("비") && state.contains("눈")) {
                index = SLEET;
            } else if(state.contains("비") && !state.contains("눈")) {
                index = RAIN;
            } else if("소나기".equals(state)) {
                index = SHOWER;
            } else if(!state.contains("비") && state.contains("눈")) {
                index = SNOW;
            }
        }

        return index;
    }

}
