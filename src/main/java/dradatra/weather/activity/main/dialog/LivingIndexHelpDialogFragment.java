/*
 * Shows help text about the living weather index, with a button that opens the weather service's
 * index page and a close button.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dradatra.weather.R;

public final class LivingIndexHelpDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(R.string.living_weather_index);
    builder.setMessage(R.string.living_index_info);
    // Id 1 reaches the listener's default branch, which casts this fragment and opens the index
    // page.
    builder.setPositiveButton(R.string.kma_homepage, new GuideLinkClickListener(this, 1));
    builder.setNegativeButton(R.string.close, null);
    return builder.create();
  }
}
