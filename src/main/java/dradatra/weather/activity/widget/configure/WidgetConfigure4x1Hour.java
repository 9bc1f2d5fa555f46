/*
 * Supplies the configuration screen variant that reports widget size code 4 to
 * AbsWidgetConfigureActivity; all other configuration behavior is inherited, and only this
 * override and a debug log line set it apart from its sibling screens.
 */
package dradatra.weather.activity.widget.configure;

import dradatra.library.util.wLog;
import dradatra.weather.activity.widget.AbsWidgetConfigureActivity;

public class WidgetConfigure4x1Hour extends AbsWidgetConfigureActivity {

    //------------------------------------------------------------------------------------------|
    // Declarations
    //------------------------------------------------------------------------------------------|
    private static final String TAG = WidgetConfigure4x1Hour.class.getSimpleName();

    //------------------------------------------------------------------------------------------|
    // Override Methods
    //------------------------------------------------------------------------------------------|
    @Override
    protected int getAppWidgetSize() {
        wLog.d(TAG, "getSize()");

        // Sibling screens in this package return the codes 1 to 3 and 5 to 11.
        return 4;
    }
}
