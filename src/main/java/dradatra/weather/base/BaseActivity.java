/*
 * Gives the generic AbsBaseActivity the AdMob app id and a new AdManager built on this activity,
 * for every screen that extends it.
 */
package dradatra.weather.base;

import dradatra.library.AbsBaseActivity;
import dradatra.weather.data.ad.AdManager;

abstract public class BaseActivity extends AbsBaseActivity<AdManager> {

    @Override
    protected String getAdMobAppId() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    protected AdManager getAdManager() {
        return new AdManager(this);
    }
}
