/*
 * Thirteen weather condition codes, numbered zero to twelve without gaps, clear sky first.
 */
package dradatra.weather.data.constant;

public @interface WeatherType
{
    int SERENITY = 0;
    int CLOUD_LITTLE = 1;
    int CLOUD_MANY = 2;
    int CLOUD_ONLY = 3;
    int RAIN = 4;
    int SNOW = 5;
    int SHOWER = 6;
    int SLEET = 7;
    int THUNDER = 8;
    int FOG = 9;
    int YELLOW_DUST = 10;
    int SMOKE_AND_FOG = 11; // 연무
    int THIN_MIST = 12; // 박무
}
