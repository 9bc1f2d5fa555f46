/*
 * Key strings whose values each spell their own constant name exactly, so a key read back from
 * storage or a log names its constant directly, and keys stay distinct as long as the constant
 * names do.
 */
package dradatra.weather.data.constant;

public @interface Extra
{
    String APP_WIDGET_ID                    = "APP_WIDGET_ID";
    String FAVORITE_ID                      = "FAVORITE_ID";
    String START_UPDATE_THREAD              = "START_UPDATE_THREAD";
    String FIRST_EXECUTE                    = "FIRST_EXECUTE";
    String REQUEST_CODE                     = "REQUEST_CODE";
    String HOUR                             = "HOUR";
    String CHANGED_USE_HTML_NOW_PAGE        = "CHANGED_USE_HTML_NOW_PAGE";
    String LAUNCH_WITH_DUST                 = "LAUNCH_WITH_DUST";
    String LAUNCH_WITH_WEEK_WEATHER         = "LAUNCH_WITH_WEEK_WEATHER";
    String LAUNCH_WITH_WARNING              = "LAUNCH_WITH_WARNING";
    String RESTORED_FAVORITE                = "RESTORED_FAVORITE";
}
