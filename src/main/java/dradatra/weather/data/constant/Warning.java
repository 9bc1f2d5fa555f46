/*
 * Warning codes: announcement type, main or preliminary, and which warning levels trigger an
 * alarm.
 */
package dradatra.weather.data.constant;

public interface Warning
{
    public @interface Type
    {
        int MAIN = 0; // [주의보,경보]
        int PRELIMINARY = 1; // [예비특보]
    }

    public @interface AlarmType
    {
        int WARNING_ONLY = 0;
        int WATCH_AND_WARNING = 1;
        int NONE = 2;
    }
}
