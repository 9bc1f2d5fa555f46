/*
 * Shows a fixed developer-information alert with a title, a message and a close button. The close
 * button has no listener, so pressing it only dismisses the dialog.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dradatra.weather.R;

public final class DevInfoDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(R.string.dev_info_title);
    builder.setMessage(R.string.dev_info_message);
    builder.setNegativeButton(R.string.close, null);
    return builder.create();
  }
}
