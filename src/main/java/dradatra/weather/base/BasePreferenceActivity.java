/*
 * Gives the generic AbsBasePreferenceActivity a new AdManager built on this preference screen.
 */
package dradatra.weather.base;

import dradatra.library.AbsBasePreferenceActivity;
import dradatra.weather.data.ad.AdManager;

abstract public class BasePreferenceActivity extends AbsBasePreferenceActivity<AdManager> {

    @Override
    protected AdManager getAdManager() {
        return new AdManager(this);
    }
}
