/*
 * Korean text constants: day names, placeholders, day markers, and weather words matched against
 * forecast text.
 */
package dradatra.weather.data.constant;

public @interface WeatherString
{
    /**
     * Index zero is blank so a day number from one to seven, starting at Sunday, indexes it
     * directly.
     */
    String[] DAY_OF_WEEK = { "", "일", "월", "화", "수", "목", "금", "토" };

    String DEFAULT_CONVERTED_ANNOUNCE_TIME = "0000.00.00 00:00";

    String DEFAULT_VALUE = "-";

    /**
     * Day offsets as strings: zero today, one tomorrow, two the day after.
     */
    String HOUR_SIGN_TODAY = "0";
    String HOUR_SIGN_TOMORROW = "1";
    String HOUR_SIGN_DAY_AFTER_TOMORROW = "2";
    String DEFAULT_KMA_ANNOUNCE_TIME = "000000000000";
    String SAVE_YESTERDAY_WEATHER_ANNOUNCED_HOUR = "23";

    // 기상청(kma) 텍스트 정보 처리 관련
    String EXCLUSION = "제외";
    String RAIN_SLASH_SNOW = "비/눈";
    String SNOW_SLASH_RAIN = "눈/비";
    String SLEET = "진눈개비";
    String SHOWER = "소나기";
    String RAIN = "비";
    String SNOW = "눈";
    String SERENITY = "맑음";
    String CLOUDY = "흐림";
    String LITTLE = "조금";
    String MANY = "많음";
    String CLOUD = "구름";
    String THUNDER = "천둥번개";
    String FOG = "안개";
    String YELLOW_DUST = "황사";
    String SMOKE_AND_FOG = "연무";
    String THIN_MIST = "박무";
    String ZERO_DOT_ZERO = "0.0";

    String SEJONG = "세종특별자치시";
}
