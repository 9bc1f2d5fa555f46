/*
 * Explains the yesterday-temperature comparison, with an FAQ button that opens a guide page and a
 * close button.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dradatra.weather.R;

public final class YesterdayGuideDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(R.string.yesterday_temperature_guide_title);
    builder.setMessage(R.string.yesterday_temperature_guide_message);
    // Id 0 makes the listener cast this fragment back to YesterdayGuideDialogFragment and open the
    // FAQ page.
    builder.setPositiveButton(R.string.faq, new GuideLinkClickListener(this, 0));
    builder.setNegativeButton(R.string.close, null);
    return builder.create();
  }
}
