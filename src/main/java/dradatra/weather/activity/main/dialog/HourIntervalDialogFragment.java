/*
 * Lets the user pick the hourly forecast interval as a single-choice list. The choice is stored as
 * a string in default shared preferences, and only an actual change tells MainActivity to refresh.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;

public final class HourIntervalDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    String[] items = {
        getString(R.string.three_hours),
        getString(R.string.one_hour),
    };

    // Stored values matched to items by position: 0 for three hours, 2 for one hour.
    List<Integer> intervals = Arrays.asList(0, 2);

    Context context = requireActivity();
    // The interval is stored as a string preference
    String storedInterval = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        .getString(context.getString(R.string.hourly_forecast_interval_key), String.valueOf(0));
    // A missing key yields the default "0". A stored string that is not an integer makes parseInt
    // throw NumberFormatException.
    int currentInterval = storedInterval != null ? Integer.parseInt(storedInterval) : 0;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.select_hourly_forecast_interval);
    // indexOf returns -1 for a stored value outside the list, for example 1, so no row is
    // preselected.
    builder.setSingleChoiceItems(items, intervals.indexOf(currentInterval), (dialog, which) -> {
      int interval = intervals.get(which);
      // Re-picking the current interval writes nothing and skips the refresh. The dialog is
      // dismissed either way.
      if (interval != currentInterval) {
        context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).edit()
            .putString(context.getString(R.string.hourly_forecast_interval_key), String.valueOf(interval))
            .apply();
        ((MainActivity) getActivity())
            .diffWithIntervalOption();
      }
      dismiss();
    });
    builder.setNegativeButton(R.string.cancel, null);
    return builder.create();
  }
}
