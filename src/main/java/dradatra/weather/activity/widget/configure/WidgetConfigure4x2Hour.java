/*
 * Supplies the configuration screen variant that reports widget size code 8 to
 * AbsWidgetConfigureActivity; all other configuration behavior is inherited, and only this
 * override and a debug log line set it apart from its sibling screens.
 */
package dradatra.weather.activity.widget.configure;

import dradatra.library.util.wLog;
import dradatra.weather.activity.widget.AbsWidgetConfigureActivity;

public class WidgetConfigure4x2Hour extends AbsWidgetConfigureActivity {

    //------------------------------------------------------------------------------------------|
    // Declarations
    //------------------------------------------------------------------------------------------|
    private static final String TAG = WidgetConfigure4x2Hour.class.getSimpleName();

    //------------------------------------------------------------------------------------------|
    // Override Methods
    //------------------------------------------------------------------------------------------|
    @Override
    protected int getAppWidgetSize() {
        wLog.d(TAG, "getSize()");

        // Sibling screens in this package return the codes 1 to 7 and 9 to 11.
        return 8;
    }
}
