/*
 * Opens when a widget is touched and offers four actions for it: update the weather, check the
 * update time, change the favorite, or open the app. The dialog title is the name of the widget's
 * favorite, found through its widget id. Every choice, and cancelling, ends this activity.
 */
package dradatra.weather.activity.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;

public class TouchActionActivity extends AbsWidgetActivity {

	private static final String TAG = TouchActionActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		final Uri uri = getIntent().getData();
		// The data URI must carry the decimal widget id; a missing URI or non-numeric text fails
		// here.
		final int appWidgetId = Integer.parseInt(uri.toString());
		final String[] action = new String[]{
				getString(R.string.update_weather_data),
				getString(R.string.check_update_time),
				getString(R.string.change_favorite),
				getString(R.string.launch_app)
		};

		final int favoriteId = WidgetUtils.getFavoriteId(this, appWidgetId);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(FavoriteUtils.getName(this, favoriteId, true));
		final TouchActionActivity activity = this;
		builder.setItems(action, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The case numbers follow the order of the action array built above, so the two
				// must change together.
				switch (which) {
					case 0:
						// Asks WeatherUpdateService to refresh by action string and returns at
						// once; no screen is opened.
						final Intent updateIntent = new Intent(activity, WeatherUpdateService.class);
						updateIntent.setAction("dradatra.weather.ACTION_UPDATE_WEATHER_DATA");
						startService(updateIntent);
						break;

					case 1:
						// The dialog is dismissed before the next activity starts, while the
						// shared finish() below still ends this one.
						dialog.dismiss();
						startActivity(new Intent(activity, CheckUpdateTimeActivity.class));
						break;

					case 2:
						dialog.dismiss();
						final Intent changeIntent = new Intent(activity, ChangeFavoriteActivity.class);
						// Passed as the "APP_WIDGET_ID" extra, which ChangeFavoriteActivity reads
						// when the intent has no data URI.
						changeIntent.putExtra("APP_WIDGET_ID", appWidgetId);
						startActivity(changeIntent);
						break;

					case 3:
						final Intent launchIntent = new Intent(activity, MainActivity.class);
						launchIntent.putExtra("FAVORITE_ID", favoriteId);
						startActivity(launchIntent);
						break;
				}
				// Runs after every choice, so this activity never stays open behind what it
				// started.
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		builder.show().setCanceledOnTouchOutside(true);
	}
}
