/*
 * Supplies the apps easter-egg string to the shared message-only dialog base.
 */
package dradatra.weather.activity.main.dialog;

import dradatra.weather.R;

public final class EasterEggAppsDialogFragment extends EasterEggDialogFragment {

  @Override
  public int getMessage() {
    return R.string.ester_egg_apps;
  }
}
