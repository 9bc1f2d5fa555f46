/*
 * Base for the activities a widget opens: on creation it logs a screen view and recopies the
 * address database when AddressUtils reports it needs an update. Start and stop are reported to
 * analytics around the lifecycle.
 */
package dradatra.weather.activity.widget;

import android.app.Activity;
import android.os.Bundle;

import dradatra.library.util.wLog;
import dradatra.weather.util.GoogleAnalyticsUtils;
import dradatra.weather.util.db.AddressUtils;

public abstract class AbsWidgetActivity extends Activity {

	private static final String TAG = AbsWidgetActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		GoogleAnalyticsUtils.sendScreenView(this);

		// If address db file need update.
		if (AddressUtils.isNeedUpdate(this)) {
			// Copy again address db file.
			AddressUtils.copyDb(this);
		}
	}

	@Override
	protected void onStart() {
		wLog.d(TAG, "onStart()");
		super.onStart();
		// Reported after super.onStart(), and stop is reported before super.onStop(), so the
		// reports sit inside the visible span.
		GoogleAnalyticsUtils.reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		wLog.d(TAG, "onStop()");
		GoogleAnalyticsUtils.reportActivityStop(this);
		super.onStop();
	}

}
