package dradatra.weather.activity.alarm.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog$Builder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import dradatra.library.tools.AppUpdateDialogFragment$$ExternalSyntheticLambda0;
import dradatra.weather.R;

/**
 * Asks for confirmation before an alarm is deleted.
 */
public final class DeleteConfirmDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        AlertDialog$Builder builder = new AlertDialog$Builder(activity);
        builder.setMessage(R.string.do_you_really_want_to_delete_alarm);
        // The delete action receives both the activity and this dialog fragment.
        builder.setPositiveButton(R.string.delete, new AppUpdateDialogFragment$$ExternalSyntheticLambda0(activity, this));
        builder.setNegativeButton(R.string.cancel);
        return builder.create();
    }
}
