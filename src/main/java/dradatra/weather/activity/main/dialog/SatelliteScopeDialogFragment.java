/*
 * Lets the user choose the satellite image scope: Korean peninsula, Asia or the whole earth. The
 * choice is stored as an int in default shared preferences and the dialog closes after any pick.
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

public final class SatelliteScopeDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    String[] items = {
        getString(R.string.korean_peninsula),
        getString(R.string.asia),
        getString(R.string.earth),
    };

    // Here each value equals its position, so indexOf maps 0, 1 and 2 to rows 0, 1 and 2.
    List<Integer> scopes = Arrays.asList(0, 1, 2);

    Context context = requireActivity();
    int currentScope = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        .getInt("setting_satellite_scope", 0);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.select_satellite_image_scope);
    // A stored value outside 0 to 2 gives -1 from indexOf, so no row is preselected.
    builder.setSingleChoiceItems(items, scopes.indexOf(currentScope), (dialog, which) -> {
      int scope = scopes.get(which);
      // Unlike the hourly interval dialog, this saves even when the same scope is picked again.
      // The satellite page reloads through its listener on this setting.
      context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).edit()
          .putInt("setting_satellite_scope", scope).apply();
      dismiss();
    });
    builder.setNegativeButton(R.string.cancel, null);
    return builder.create();
  }
}
