/*
 * Reports app usage and settings as Google Analytics events, each made of a category constant and
 * an action string built from a stored setting, a count or a code. Most public methods read one
 * value from the setting, favorite or widget helpers, map it to a readable label, log it and send
 * one event through the tracker from getTracker. The widget count also sends one event per widget,
 * and the invalid-state report sends nothing when there are no favorites. Codes and values that
 * match no case fall back to a fixed default label instead of failing.
 */
package dradatra.weather.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import dradatra.library.util.BaseGoogleAnalyticsUtils;
import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.alarm.BaseAlarmData;
import dradatra.weather.data.constant.BottomButton;
import dradatra.weather.update.data.WeatherData;
import dradatra.weather.update.data.WeatherFavoriteData;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.util.preference.WeatherUtils;

public class GoogleAnalyticsUtils extends BaseGoogleAnalyticsUtils {

    private static final String TAG = GoogleAnalyticsUtils.class.getSimpleName();

    private GoogleAnalyticsUtils() {
        throw new AssertionError();
    }

    public static final String PROPERTY_ID = "UA-00000000-0";

    private static final String CATEGORY_FAVORITE_COUNT = "FavoriteCount";
    private static final String CATEGORY_APPWIDGET_COUNT = "AppWidgetCount";
    private static final String CATEGORY_APPWIDGET_SIZE = "AppWidgetSize";
    private static final String CATEGORY_WEATHER_ICON_TYPE = "WeatherIcon";
    private static final String CATEGORY_FIXED_BACKGROUND = "FixedBackground";
    /**
     * sendAlarm compares its category against CATEGORY_ALARM and CATEGORY_DUST_ALARM to choose
     * which alarm data to read, so these two values must stay distinct.
     */
    private static final String CATEGORY_ALARM = "Alarm";
    private static final String CATEGORY_DUST_ALARM = "DustAlarm";
    private static final String CATEGORY_WARNING_ALARM = "WarningAlarm";
    private static final String CATEGORY_UPDATE_INTERVAL = "UpdateInterval";
    private static final String CATEGORY_AD_ORDER = "AdOrder";
    private static final String CATEGORY_NOTIFICATION_NOW_WEATHER = "NotificationNowWeather";
    private static final String CATEGORY_USE_HTML_NOW_PAGE = "UseHtmlNowPage";
    private static final String CATEGORY_INVALID_NOW_STATE = "InvalidNowState";
    private static final String CATEGORY_BOTTOM_BUTTON = "BottomButton";
    private static final String CATEGORY_SHOW_DUST_ON_WIDGET_NOTIFICATION = "ShowDustOnWidgetNotification";

    /**
     * The default label sits on case 1, so any code outside 1 to 4 is reported as Hour.
     */
    public static void sendBottomButtonEvent(Activity activity, @BottomButton int code) {
        String action;
        switch (code) {
            default:
            case 1:
                action = "Hour";
                break;

            case 2:
                action = "Week";
                break;

            case 3:
                action = "WholeCountry";
                break;

            case 4:
                action = "AppInformation";
                break;
        }

        wLog.d(TAG, "sendBottomButtonEvent() - " + action);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_BOTTOM_BUTTON)
                .setAction(action)
                .build());
    }

    public static void sendFavoriteCount(Activity activity) {
        int count = FavoriteUtils.getCount(activity);
        wLog.d(TAG, "sendFavoriteCount() - " + count);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_FAVORITE_COUNT)
                .setAction(String.valueOf(count))
                .build());
    }

    public static void sendAppWidgetCount(Activity activity) {
        int count = WidgetUtils.getCount(activity);
        wLog.d(TAG, "sendAppWidgetCount() - " + count);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_APPWIDGET_COUNT)
                .setAction(String.valueOf(count))
                .build());

        // Size events follow only when at least one widget exists; with a zero count a single
        // event is sent.
        if (0 != count) {
            sendAppWidgetSize(activity);
        }
    }

    /**
     * Sends one event per entry in the widget size list, so three widgets of one kind give three
     * identical events. Codes 1 to 11 map to layout labels, and any other code is counted as 1×1.
     */
    private static void sendAppWidgetSize(Activity activity) {
        wLog.d(TAG, "sendAppWidgetSize()");

        List<Integer> sizeList = WidgetUtils.getSizeList(activity);
        for (int size : sizeList) {
            String action;
            switch (size) {
                case 1:
                    action = "1×1";
                    break;

                case 2:
                    action = "2×1";
                    break;

                case 3:
                    action = "4×1 Clock";
                    break;

                case 4:
                    action = "4×1 Hour";
                    break;

                case 5:
                    action = "4×1 Week";
                    break;

                case 6:
                    action = "4×2 Hour Clock";
                    break;

                case 7:
                    action = "4×2 Week Clock";
                    break;

                case 8:
                    action = "4×2 Hour";
                    break;

                case 9:
                    action = "4×2 Mix";
                    break;

                case 10:
                    action = "4×3 Mix Clock";
                    break;

                case 11:
                    action = "4×3 Mix";
                    break;

                default:
                    action = "1×1";
                    break;
            }

            getTracker(activity).send(new HitBuilders.EventBuilder()
                    .setCategory(CATEGORY_APPWIDGET_SIZE)
                    .setAction(action)
                    .build());
        }
    }

    public static void sendWeatherIconType(Activity activity) {
        String action;
        // A custom icon setting takes precedence, and the stored icon type is not read in that
        // case; unknown type values report ORIGIN.
        if (SettingUtils.isCustomIcon(activity)) {
            action = "Custom";
        } else {
            int type = SettingUtils.getWeatherIconType(activity);
            switch (type) {
                default:
                case 0:
                    action = "ORIGIN";
                    break;

                case 1:
                    action = "THIN";
                    break;

                case 2:
                    action = "COLORFUL";
                    break;

                case 3:
                    action = "BOLD";
                    break;

                case 4:
                    action = "REAL";
                    break;
            }
        }

        wLog.d(TAG, "sendWeatherIconType() - " + action);

        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_WEATHER_ICON_TYPE)
                .setAction(action)
                .build());
    }

    /**
     * Boolean settings such as this one are sent as the action text true or false.
     */
    public static void sendFixedBackground(Activity activity) {
        boolean usage = SettingUtils.isFixedBackground(activity);
        wLog.d(TAG, "sendFixedBackground() - " + usage);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_FIXED_BACKGROUND)
                .setAction(String.valueOf(usage))
                .build());
    }

    /**
     * Both alarm reports share the counting below and differ only in category, which also selects
     * the alarm data source.
     */
    public static void sendAlarm(Activity activity) {
        sendAlarm(activity, CATEGORY_ALARM);
    }

    public static void sendDustAlarm(Activity activity) {
        sendAlarm(activity, CATEGORY_DUST_ALARM);
    }

    /**
     * Walks every slot in FAVORITE_IDS that exists and counts the favorites whose alarm is
     * enabled, plus the enabled time entries inside them. Slots with no alarm data or a disabled
     * alarm add nothing. Example: two enabled favorites with 3 and 1 enabled entries, plus one
     * disabled favorite, give "2 location, 4 time".
     */
    private static void sendAlarm(Activity activity, String category) {
        int location = 0;
        int time = 0;

        for (int id : dradatra.weather.data.constant.Number.FAVORITE_IDS) {
            if (FavoriteUtils.exists(activity, id)) {
                BaseAlarmData alarmData = null;

                // Any other category leaves alarmData null, so every slot is skipped and the
                // action reads "0 location, 0 time".
                if (CATEGORY_ALARM.equals(category)) {
                    alarmData = FavoriteUtils.getAlarmData(activity, id);
                } else if (CATEGORY_DUST_ALARM.equals(category)) {
                    alarmData = FavoriteUtils.getDustAlarmData(activity, id);
                }

                if (null == alarmData) {
                    continue;
                }

                if (alarmData.enabled) {
                    ++location;

                    // Entries are counted only under an enabled alarm; entries of a disabled alarm
                    // are ignored.
                    for (boolean isEnabled : alarmData.enabledList) {
                        if (isEnabled) {
                            ++time;
                        }
                    }
                }
            }
        }

        String action = location + " location" + ", " + time + " time";
        wLog.d(TAG, "sendAlarm() - " + category + ": " + action);

        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static void sendWarningAlarm(Activity activity) {
        String action;
        int level = SettingUtils.getWarningAlarm(activity);
        // Only levels 0 and 1 have labels; 2 and any unknown level report none.
        switch (level) {
            case 0:
                action = "warning only";
                break;

            case 1:
                action = "watch and warning";
                break;

            case 2:
            default:
                action = "none";
                break;
        }

        wLog.d(TAG, "sendWarningAlarm() - " + action);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_WARNING_ALARM)
                .setAction(action)
                .build());
    }

    public static void sendUpdateInterval(Activity activity) {
        // Stays manual when the stored value matches none of the strings below.
        String action = "manual";
        String interval = SettingUtils.getUpdateInterval(activity);
        // The stored interval is compared with localized resource strings, so it must have been
        // saved with the same text. The action itself is a fixed English label whatever the
        // locale.
        if (activity.getString(R.string.manual).equals(interval)) {
            action = "manual";
        } else if (activity.getString(R.string.minute_30).equals(interval)) {
            action = "30 minute";
        } else if (activity.getString(R.string.hour_1).equals(interval)) {
            action = "1 hour";
        } else if (activity.getString(R.string.hour_3).equals(interval)) {
            action = "3 hour";
        } else if (activity.getString(R.string.hour_6).equals(interval)) {
            action = "6 hour";
        } else if (activity.getString(R.string.hour_12).equals(interval)) {
            action = "12 hour";
        }

        wLog.d(TAG, "sendUpdateInterval() - " + action);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_UPDATE_INTERVAL)
                .setAction(action)
                .build());
    }

    public static void sendAdOrder(Activity activity, int order) {
        String action = "AdMob first";
        // Only order 1 selects the second label; 0 and every other value report the first.
        switch (order) {
            default:
            case 0:
                action = "AdMob first";
                break;

            case 1:
                action = "Cauly first";
                break;
        }

        wLog.d(TAG, "sendAdOrder() - " + action);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_AD_ORDER)
                .setAction(action)
                .build());
    }

    public static void sendNotificationNowWeather(Activity activity) {
        // A stored favorite ID of -1 means no favorite is shown in the notification, which is
        // reported as false.
        boolean usage = SettingUtils.getNotificationNowWeatherFavoriteId(activity) != -1;

        wLog.d(TAG, "sendNotificationNowWeather() - " + usage);

        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_NOTIFICATION_NOW_WEATHER)
                .setAction(String.valueOf(usage))
                .build());
    }

    public static void sendUseHtmlNowPage(Activity activity) {
        boolean usage = SettingUtils.isUseHtmlNowPage(activity);
        wLog.d(TAG, "sendUseHtmlNowPage() - " + usage);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_USE_HTML_NOW_PAGE)
                .setAction(String.valueOf(usage))
                .build());
    }

    /**
     * Sends nothing when there are no favorites. Otherwise it counts loaded favorite weather
     * entries whose current state is the placeholder "-". Example: one such entry among 3
     * favorites gives "1 of 3", while none gives just "0".
     */
    public static void sendInavlidNowState(Activity activity) {
        int favoriteCount = FavoriteUtils.getCount(activity);
        if (0 == favoriteCount) {
            return;
        }

        int count = 0;
        WeatherData weatherData = WeatherUtils.load(activity);
        // The denominator comes from FavoriteUtils while this loop walks the loaded weather data,
        // so the two counts are read from different stores.
        for (WeatherFavoriteData weatherFavoriteData : weatherData.favorite) {
            if ("-".equals(weatherFavoriteData.now.state)) {
                ++count;
            }
        }

        String action;
        if (0 == count) {
            action = "0";
        } else {
            action = count + " of " + favoriteCount;
        }

        wLog.d(TAG, "sendInavlidNowState() - " + action);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_INVALID_NOW_STATE)
                .setAction(action)
                .build());
    }

    public static void sendShowDustOnWidgetNotification(Activity activity) {
        boolean usage = SettingUtils.isShowDustOnWidgetNotification(activity);
        wLog.d(TAG, "sendShowDustOnWidgetNotification() - " + usage);
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_SHOW_DUST_ON_WIDGET_NOTIFICATION)
                .setAction(String.valueOf(usage))
                .build());
    }
}
