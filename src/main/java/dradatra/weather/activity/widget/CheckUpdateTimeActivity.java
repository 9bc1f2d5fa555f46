/*
 * Shows the update-time title and message from CommonUtils in a dialog with only a close button.
 * Closing, cancelling or touching outside all finish the activity, so nothing stays behind the
 * dialog.
 */
package dradatra.weather.activity.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.util.CommonUtils;

public class CheckUpdateTimeActivity extends AbsWidgetActivity {

	private static final String TAG = CheckUpdateTimeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(CommonUtils.getUpdateTimeTitle(this));
		builder.setMessage(CommonUtils.getUpdateTimeMessage(this));
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Touching outside cancels the dialog, which goes through the cancel listener to finish().
		builder.show().setCanceledOnTouchOutside(true);
	}
}
