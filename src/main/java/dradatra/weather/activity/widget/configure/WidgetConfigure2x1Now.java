/*
 * Supplies the configuration screen variant that reports widget size code 2 to
 * AbsWidgetConfigureActivity; all other configuration behavior is inherited, and only this
 * override and a debug log line set it apart from its sibling screens.
 */
package dradatra.weather.activity.widget.configure;

import dradatra.library.util.wLog;
import dradatra.weather.activity.widget.AbsWidgetConfigureActivity;

public class WidgetConfigure2x1Now extends AbsWidgetConfigureActivity {

    //------------------------------------------------------------------------------------------|
    // Declarations
    //------------------------------------------------------------------------------------------|
    private static final String TAG = WidgetConfigure2x1Now.class.getSimpleName();

    //------------------------------------------------------------------------------------------|
    // Override Methods
    //------------------------------------------------------------------------------------------|
    @Override
    protected int getAppWidgetSize() {
        wLog.d(TAG, "getSize()");

        // Sibling screens in this package return the code 1 and the codes 3 through 11.
        return 2;
    }
}
