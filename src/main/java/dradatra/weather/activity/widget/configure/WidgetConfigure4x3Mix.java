/*
 * Supplies the configuration screen variant that reports widget size code 11 to
 * AbsWidgetConfigureActivity; all other configuration behavior is inherited, and only this
 * override and a debug log line set it apart from its sibling screens.
 */
package dradatra.weather.activity.widget.configure;

import dradatra.library.util.wLog;
import dradatra.weather.activity.widget.AbsWidgetConfigureActivity;

public class WidgetConfigure4x3Mix extends AbsWidgetConfigureActivity {

    //------------------------------------------------------------------------------------------|
    // Declarations
    //------------------------------------------------------------------------------------------|
    private static final String TAG = WidgetConfigure4x3Mix.class.getSimpleName();

    //------------------------------------------------------------------------------------------|
    // Override Methods
    //------------------------------------------------------------------------------------------|
    @Override
    protected int getAppWidgetSize() {
        wLog.d(TAG, "getSize()");

        // Sibling screens in this package return the codes 1 through 10.
        return 11;
    }
}
