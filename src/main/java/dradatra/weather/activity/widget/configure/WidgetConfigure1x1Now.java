/*
 * Supplies the configuration screen variant that reports widget size code 1 to
 * AbsWidgetConfigureActivity; all other configuration behavior is inherited, and only this
 * override and a debug log line set it apart from its sibling screens.
 */
package dradatra.weather.activity.widget.configure;

import dradatra.library.util.wLog;
import dradatra.weather.activity.widget.AbsWidgetConfigureActivity;

public class WidgetConfigure1x1Now extends AbsWidgetConfigureActivity {

    //------------------------------------------------------------------------------------------|
    // Declarations
    //------------------------------------------------------------------------------------------|
    private static final String TAG = WidgetConfigure1x1Now.class.getSimpleName();

    //------------------------------------------------------------------------------------------|
    // Override Methods
    //------------------------------------------------------------------------------------------|
    @Override
    protected int getAppWidgetSize() {
        wLog.d(TAG, "getSize()");

        // Sibling screens in this package return the codes 2 through 11.
        return 1;
    }
}
