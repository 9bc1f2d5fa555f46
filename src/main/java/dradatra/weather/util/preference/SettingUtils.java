package dradatra.weather.util.preference;

import android.content.Context;

import dradatra.library.util.BaseSettingUtils;
import dradatra.library.util.wLog;
import dradatra.weather.AppFeatures;
import dradatra.weather.R;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.data.constant.Satellite;
import dradatra.weather.data.constant.Warning;
import dradatra.weather.data.constant.WeatherIconType;
import dradatra.weather.data.constant.Widget;

/**
 * Settings access through BaseSettingUtils. The first group uses string resource keys and
 * defaults. The last group uses the constant keys below with literal defaults.
 */
public class SettingUtils extends BaseSettingUtils{
    
    private static final String TAG = SettingUtils.class.getSimpleName();

    /**
     * The stored key text differs from the constant's name. Renaming the string would orphan
     * values already saved.
     */
    private static final String SATELLITE_AND_WARNING_AUTO_UPDATE = "SATELLITE_AUTO_UPDATE"; //기상 특보와 위성 사진 자동 갱신
    private static final String WARNING_ALARM = "WARNING_ALARM"; //특보 알림
    private static final String SATELLITE_SCOPE = "SATELLITE_SCOPE"; //위성 영역
    private static final String SHOW_NOTICE_DIALOG = "SHOW_NOTICE_DIALOG";
    private static final String NOTIFICATION_NOW_WEATHER = "NOTIFICATION_NOW_WEATHER";
    private static final String WEATHER_ICON = "WEATHER_ICON";
    
    private SettingUtils(){
        throw new AssertionError();
    }
    
    /**
     * 설정된 자동 갱신 간격을 반환한다.
     * @param context 컨텍스트
     * @return 설정된 갱신 간격을 String으로 반환한다.
     */
    public static String getUpdateInterval(final Context context){
        final String interval = getString(context, R.string.setting_update_interval_key, R.string.setting_update_interval_default);
        
        wLog.d(TAG, "getUpdateInterval() - " + interval);
        
        return interval;
    }
    
    /**
     * 날씨 데이터가 갱신될 때 어제와 오늘의 날씨 데이터를 모두 갱신할 건지 설정값을 반환한다.
     * @param context 컨텍스트
     * @return 어제 날씨 데이터를 유지하도록 설정되면 true, 아니면 false를 반환한다.
     */
    public static boolean isMaintainYesterdayWeatherData(final Context context){
        final boolean result = getBoolean(context, R.string.setting_yesterday_auto_update_key, R.string.setting_yesterday_auto_update_default);
        
        wLog.d(TAG, "isMaintainYesterdayWeatherData() - " + result);
        
        return result;
    }
    
    /**
     * 환경설정에서 자동으로 갱신을 허용하면 어플리케이션에 실행할 때 최신 데이터로 갱신을 시작하도록 설정 값을 반환한다.
     * @param context 컨텍스트
     * @return 자동으로 최신 데이터로 갱신하도록 설정되면 true, 아니면 false를 반환한다.
     */
    public static boolean isAutoUpdateLaunchApp(final Context context){
        final boolean result = getBoolean(context, R.string.setting_auto_update_key, R.string.setting_auto_update_default); 
        
        wLog.d(TAG, "isAutoUpdateLaunchApp() - " + result);
        
        return result;
    }
    
    /**
     * HTML 현재 날씨 페이지를 사용할 지 설정값을 반환한다.
     * @param context 컨텍스트
     * @return 사용하도록 설정되어 있다면 true, 아니면 false를 반환한다.
     */
    public static boolean isUseHtmlNowPage(final Context context){
        final boolean result = getBoolean(context, R.string.setting_use_html_now_page_key, R.string.setting_use_html_now_page_default);
        
        wLog.d(TAG, "isUseHtmlNowPage() - " + result);
        
        return result;
    }
    
    /**
     * 날씨 데이터 업데이트가 실패했을 때 사용자에게 보여줄 지 결정하는 설정값을 불러온다.
     * @param context 컨텍스트
     * @return 사용자에게 보여주도록 설정되어 있다면 true, 아니면 false를 반환한다.
     */
    public static boolean isShowUpdateFailToast(final Context context){
        final boolean result = getBoolean(context, R.string.setting_show_update_fail_message_key, R.string.setting_show_update_fail_message_default);
        
        wLog.d(TAG, "isShowUpdateFailToast() - " + result);
        
        return result;
    }
    
    /**
     * 설정되어 있는 스킨의 구분값(Widget.Skin)을 반환한다.
     * @param context 컨텍스트
     * @return 설정된 스킨에 따라 구분값(Widget.Skin)을 반환한다. 알 수 없는 스킨값은 0을 반환한다.
     */
    @Widget.Skin
    public static int getAppWidgetSkin(final Context context){
        final String skin = getString(context, R.string.setting_appwidget_skin_key, R.string.setting_appwidget_skin_default);
        
        // Falls back to 0 when the stored value matches none of the skin strings.
        int type = 0;
        
        // Matching compares against resource strings as resolved for the current configuration.
        // The order of this chain fixes the numbers 1 to 13, which must stay in step with
        // Widget.Skin.
        if(skin.equals(context.getString(R.string.transparent))){
            type = 1;
        } else if(skin.equals(context.getString(R.string.gradation_aluminium))){
            type = 2;
        } else if(skin.equals(context.getString(R.string.gradation_black))){
            type = 3;
        } else if(skin.equals(context.getString(R.string.gradation_blue))){
            type = 4;
        } else if(skin.equals(context.getString(R.string.gradation_cyan))){
            type = 5;
        } else if(skin.equals(context.getString(R.string.gradation_green))){
            type = 6;
        } else if(skin.equals(context.getString(R.string.gradation_magenta))){
            type = 7;
        } else if(skin.equals(context.getString(R.string.gradation_purple))){
            type = 8;
        } else if(skin.equals(context.getString(R.string.gradation_red))){
            type = 9;
        } else if(skin.equals(context.getString(R.string.gradation_white))){
            type = 10;
        } else if(skin.equals(context.getString(R.string.gradation_yellow))){
            type = 11;
        } else if(skin.equals(context.getString(R.string.holo_dark))){
            type = 12;
        } else if(skin.equals(context.getString(R.string.holo_light))){
            type = 13;
        }
        
        wLog.d(TAG, "getAppWidgetSkin() - " + type);
        
        return type;
    }
    
    /**
     * 저장되어 있는 스킨 값을 String으로 반환한다.
     * @param context 컨텍스트
     * @return 저장되어 있는 스킨 값을 그대로 반환한다.
     */
    public static String getAppWidgetSkinString(final Context context){
        final String skin = getString(context, R.string.setting_appwidget_skin_key, R.string.setting_appwidget_skin_default);
        
        wLog.d(TAG, "getAppWidgetSkinString() - " + skin);
        
        return skin;
    }
    
    /**
     * Transparency 값(정수)를 반환한다.
     * @param context 컨텍스트
     * @return 설정되어 있는 투명도 값을 정수로 변환하여 반환한다. 알 수 없는 투명도 값은 '불투명'을 의미하는 255를 반환한다.
     */
    public static int getAppWidgetTransparency(final Context context){
        final String transparency = getString(context, R.string.setting_appwidget_transparency_key, R.string.setting_appwidget_transparency_default);
        
        // 255, which the doc above calls opaque, is kept when the stored value matches no option.
        int value = 255;
        
        // Each higher numbered option yields a lower value, from number_10 → 240 down to number_90
        // → 80. For example, number_50 → 180.
        if(context.getString(R.string.number_10).equals(transparency)){
            value = 240;
        } else if(context.getString(R.string.number_20).equals(transparency)){
            value = 220;
        } else if(context.getString(R.string.number_30).equals(transparency)){
            value = 210;
        } else if(context.getString(R.string.number_40).equals(transparency)){
            value = 200;
        } else if(context.getString(R.string.number_50).equals(transparency)){
            value = 180;
        } else if(context.getString(R.string.number_60).equals(transparency)){
            value = 150;
        } else if(context.getString(R.string.number_70).equals(transparency)){
            value = 120;
        } else if(context.getString(R.string.number_80).equals(transparency)){
            value = 100;
        } else if(context.getString(R.string.number_90).equals(transparency)){
            value = 80;
        }
        
        wLog.d(TAG, "getAppWidgetTransparency() - " + value);
        
        return value;
    }
    
    /**
     * 저장되어 있는 Transparency 값(String)을 반환한다.
     * @param context 컨텍스트
     * @return 저장되어 있는 투명도 값을 그대로 반환한다.
     */
    public static String getAppWidgetTransparencyString(final Context context){
        final String transparency = getString(context, R.string.setting_appwidget_transparency_key, R.string.setting_appwidget_transparency_default);
        
        wLog.d(TAG, "getAppWidgetTransparencyString() - " + transparency);
        
        return transparency;
    }
    
    /**
     * 설정되어 있는 위젯의 터치 동작을 반환한다.
     * @param context 컨텍스트
     * @return 설정된 터치 동작의 구분값(Widget.TouchAction)을 반환한다. '반응 없음'은 -1, 알 수 없는 값은 0을 반환한다.
     */
    @Widget.TouchAction
    public static int getAppWidgetTouchAction(final Context context){
        final String touch = getString(context, R.string.setting_appwidget_touch_action_key, R.string.setting_appwidget_touch_action_default);
        
        // Unknown values give 0. "Do nothing" maps to -1 so callers can tell it apart from an
        // unknown value.
        int type = 0;
        if(context.getString(R.string.update_weather_data).equals(touch)){
            type = 1;
        } else if(context.getString(R.string.check_update_time).equals(touch)){
            type = 2;
        } else if(context.getString(R.string.change_favorite).equals(touch)){
            type = 3;
        } else if(context.getString(R.string.launch_app).equals(touch)){
            type = 4;
        } else if(context.getString(R.string.do_nothing).equals(touch)){
            type = -1;
        }
        
        wLog.d(TAG, "getAppWidgetTouchAction() - " + type);
        
        return type;
    }
    
    /**
     * 설정되어 있는 위젯의 터치 동작을 반환한다.
     * @param context 컨텍스트
     * @return 저장되어 있는 터치 동작 값을 그대로 반환한다.
     */
    public static String getAppWidgetTouchActionString(final Context context){
        final String touch = getString(context, R.string.setting_appwidget_touch_action_key, R.string.setting_appwidget_touch_action_default);
        
        wLog.d(TAG, "getAppWidgetTouchActionString() - " + touch);
        
        return touch;
    }
    
    /**
     * 위젯 상단 알림에 미세먼지 자료도 같이 보여줄 지 여부를 반환한다.
     * @param context 컨텍스트
     * @return 설정된 값을 반환한다.
     */
    public static boolean isShowDustOnWidgetNotification(final Context context){
        final boolean show = getBoolean(context, R.string.setting_show_dust_on_widget_notification_key, R.string.setting_show_dust_on_widget_notification_default);
        
        wLog.d(TAG, "isShowDustOnWidgetNotification() - " + show);
        
        return show;
    }
    
    /**
     * 설정에 따라 사용자가 직접 정의한 아이콘을 사용할 지 결정한다.
     * @param context 컨텍스트
     * @return 사용자가 직접 정의한 아이콘을 사용하면 true, 아니면 false를 반환한다.
     */
    public static boolean isCustomIcon(final Context context){
        final boolean isCustomIcon = getBoolean(context, R.string.setting_custom_icon_key, R.string.setting_custom_icon_default);
        
        wLog.d(TAG, "isCustomIcon() - " + isCustomIcon);
        
        return isCustomIcon;
    }
    
    /**
     * 설정에 따라 백그라운드 고정 여부를 결정한다.
     * @param context 컨텍스트
     * @return 패럴랙스 배경을 지원하고 배경 고정이 설정되어 있으면 true, 아니면 false를 반환한다.
     */
    public static boolean isFixedBackground(final Context context){
        // When parallax backgrounds are unsupported, the stored preference is never read and the
        // result is false.
        final boolean isFixed = AppFeatures.SUPPORT_PARALLAX_BACKGROUND && getBoolean(context, R.string.setting_fixed_background_key, R.string.setting_fixed_background_default);
        
        wLog.d(TAG, "isFixedBackground() - " + isFixed);
        
        return isFixed; 
    }
    
    public static void saveWarningAlarm(final Context context, @Warning.AlarmType final int alarm){
        wLog.d(TAG, "saveWarningAlarm() - alarm: " + alarm);
        
        // Stored as given; nothing checks that it is one of the Warning.AlarmType values.
        setInt(context, WARNING_ALARM, alarm);
    }
    
    @Warning.AlarmType
    public static int getWarningAlarm(final Context context){
        // 2 is returned until an alarm type has been saved.
        final int alarm = getInt(context, WARNING_ALARM, 2);
        
        wLog.d(TAG, "getWarningAlarm() - " + alarm);
        
        return alarm;
    }
    
    public static void saveSatelliteScope(final Context context, @Satellite.Scope final int scope){
        wLog.d(TAG, "saveSatelliteScope() - scope: " + scope);
        
        setInt(context, SATELLITE_SCOPE, scope);
    }
    
    @Satellite.Scope
    public static int getSatelliteScope(final Context context){
        // Default scope until one has been saved.
        final int scope = getInt(context, SATELLITE_SCOPE, 131072);
        
        wLog.d(TAG, "getSatelliteScope() - " + scope);
        
        return scope;
    }
    
    public static void saveSatelliteAndWarningAutoUpdate(final Context context, final boolean autoUpdate){
        wLog.d(TAG, "saveSatelliteAndWarningAutoUpdate() - autoUpdate: " + autoUpdate);
        
        setBoolean(context, SATELLITE_AND_WARNING_AUTO_UPDATE, autoUpdate);
    }
    
    public static boolean isSatelliteAndWarningAutoUpdate(final Context context){
        // False until a value has been saved.
        final boolean autoUpdate = getBoolean(context, SATELLITE_AND_WARNING_AUTO_UPDATE, false);
        
        wLog.d(TAG, "isSatelliteAndWarningAutoUpdate() - " + autoUpdate);
        
        return autoUpdate;
    }
    
    public static void saveNoticeDialog(final Context context){
        wLog.d(TAG, "saveNoticeDialog() - AppInformation.NOTICE_VERSION: 30");
        
        // The same literal 30 is compared in isShowNoticeDialog. Both places must change together,
        // or the dialog shows every time or never.
        setInt(context, SHOW_NOTICE_DIALOG, 30);
    }
    
    public static boolean isShowNoticeDialog(final Context context){
        final int version = getInt(context, SHOW_NOTICE_DIALOG, 0);
        
        // True for any stored value other than 30, including the 0 read when nothing was ever
        // saved.
        final boolean show = version != 30;
        
        wLog.d(TAG, "isShowNoticeDialog() - show: " + show + ", version: " + version);
        
        return show;
    }
    
    public static void saveNotificationNowWeatherFavoriteId(final Context context, @FavoriteId final int favoriteId){
        wLog.d(TAG, "saveNotificationNowWeatherFavoriteId() - favoriteId: " + favoriteId);
        
        setInt(context, NOTIFICATION_NOW_WEATHER, favoriteId);
    }
    
    @FavoriteId
    public static int getNotificationNowWeatherFavoriteId(final Context context){
        // -1 means no favorite has been chosen yet, and callers must handle it.
        final int favoriteId = getInt(context, NOTIFICATION_NOW_WEATHER, -1);
        
        wLog.d(TAG, "getNotificationNowWeatherFavoriteId() - " + favoriteId);
        
        return favoriteId;
    }
    
    public static void saveWeatherIconType(final Context context, @WeatherIconType final int icon){
        wLog.d(TAG, "saveWeatherIconType() - icon: " + icon);
        
        setInt(context, WEATHER_ICON, icon);
    }
    
    @WeatherIconType
    public static int getWeatherIconType(final Context context){
        // 0 until an icon type has been saved.
        final int icon = getInt(context, WEATHER_ICON, 0);
        
        wLog.d(TAG, "getWeatherIconType() - " + icon);
        
        return icon;
    }
}
