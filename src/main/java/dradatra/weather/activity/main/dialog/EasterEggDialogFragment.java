/*
 * Builds a message-only alert with no title or buttons, its text taken from the subclass's
 * getMessage. onCreateDialog is final, so a subclass only chooses the string resource.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public abstract class EasterEggDialogFragment extends DialogFragment {

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setMessage(getMessage());
    return builder.create();
  }

  @StringRes
  public abstract int getMessage();
}
