/*
 * Shows a plain alert dialog whose message is the "KEY_MESSAGE" string from the fragment's
 * arguments; requireArguments throws if no arguments were set.
 */
package dradatra.library.tools;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class DebugDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(requireArguments().getString("KEY_MESSAGE"));
        return builder.create();
    }
}
