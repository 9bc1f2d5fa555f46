/*
 * Asks the user to confirm deleting an alarm. Delete reads the alarm id from the "KEY_ID" argument
 * and launches a coroutine that calls AlarmUtils.delete; Cancel only dismisses.
 */
package dradatra.weather.activity.alarm.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import dradatra.weather.R;
import dradatra.weather.util.database.AlarmUtils;

public final class DeleteConfirmDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.do_you_really_want_to_delete_alarm);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            // Read at click time; a missing KEY_ID yields 0.
            int id = requireArguments().getInt("KEY_ID");
            // Runs in the activity's lifecycle scope, so deletion outlives the dismissed dialog
            // and is cancelled only when the activity is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> AlarmUtils.INSTANCE.delete(activity, id, continuation));
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
