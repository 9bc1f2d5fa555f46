/*
 * Lets a widget switch to another saved favorite. The widget id comes from the intent's data URI
 * or, failing that, an "APP_WIDGET_ID" extra, and its stored record gives the current favorite and
 * size. The dialog lists every favorite except the current one; picking one saves the change and
 * redraws the widget with the update class for its size. With only one favorite there is nothing
 * to switch to, so a toast is shown and the activity ends.
 */
package dradatra.weather.activity.widget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.widget.WidgetData;
import dradatra.weather.widget.update.WidgetUpdate1x1Now;
import dradatra.weather.widget.update.WidgetUpdate2x1Now;
import dradatra.weather.widget.update.WidgetUpdate4x1Clock;
import dradatra.weather.widget.update.WidgetUpdate4x1Hour;
import dradatra.weather.widget.update.WidgetUpdate4x1Week;
import dradatra.weather.widget.update.WidgetUpdate4x2ClockHour;
import dradatra.weather.widget.update.WidgetUpdate4x2ClockWeek;
import dradatra.weather.widget.update.WidgetUpdate4x2Hour;
import dradatra.weather.widget.update.WidgetUpdate4x2Mix;
import dradatra.weather.widget.update.WidgetUpdate4x3ClockMix;
import dradatra.weather.widget.update.WidgetUpdate4x3Mix;

public class ChangeFavoriteActivity extends AbsWidgetActivity {

	private static final String TAG = ChangeFavoriteActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		final Intent intent = getIntent();
		final Uri uri = intent.getData();

		final int appWidgetId;
		if (uri != null) {
			// The URI string itself must be the decimal widget id; Integer.parseInt throws
			// NumberFormatException on anything else.
			appWidgetId = Integer.parseInt(uri.toString());
		} else {
			// This extra is the one TouchActionActivity puts on its change intent.
			appWidgetId = intent.getIntExtra("APP_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		final WidgetData widgetData = WidgetUtils.getWidgetData(this, appWidgetId);
		final FavoriteUtils.ExistFavoriteList existFavoriteList = FavoriteUtils.getExistFavoriteList(this);

		final int existFavoriteListSize = existFavoriteList.id.length;
		// One favorite means the only choice is the current one, so no dialog is built.
		if (existFavoriteListSize == 1) {
			CommonUtils.toast(this, R.string.toast_save_only_one_favorite, false);
			finish();
			return;
		}

		// Init display data.
		final String[] displayNameList = new String[existFavoriteListSize - 1];
		final int[] displayIdList = new int[existFavoriteListSize - 1];
		// num advances only on copied entries, so names and ids stay aligned at the same index.
		for (int i = 0, num = 0; i < existFavoriteListSize; i++) {
			if (widgetData.favoriteId != existFavoriteList.id[i]) {
				try {
					displayNameList[num] = existFavoriteList.name[i];
					displayIdList[num] = existFavoriteList.id[i];
					num++;
				} catch (ArrayIndexOutOfBoundsException e) {
					wLog.e(TAG, e.toString());
					finish();
				}
			}
		}

		// Show dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_change_favorite);

		final ChangeFavoriteActivity activity = this;
		builder.setItems(displayNameList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The row index maps straight to displayIdList because the names and ids were
				// filled together.
				final int selectedFavoriteId = displayIdList[which];
				// Uses the id from the stored widget record rather than the value parsed from the
				// intent.
				final int appWidgetId = widgetData.appWidgetId;
				// The new favorite is stored before the redraw so the update reads the same id.
				WidgetUtils.changeFavoriteId(activity, appWidgetId, selectedFavoriteId);

				// The stored size picks the update class, with the same case numbers as when the
				// widget was first placed.
				switch (widgetData.size) {
					case 1:
						WidgetUpdate1x1Now.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 2:
						WidgetUpdate2x1Now.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 3:
						WidgetUpdate4x1Clock.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 4:
						WidgetUpdate4x1Hour.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 5:
						WidgetUpdate4x1Week.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 6:
						WidgetUpdate4x2ClockHour.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 7:
						WidgetUpdate4x2ClockWeek.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 8:
						WidgetUpdate4x2Hour.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 9:
						WidgetUpdate4x2Mix.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 10:
						WidgetUpdate4x3ClockMix.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
					case 11:
						WidgetUpdate4x3Mix.update(activity, appWidgetId, selectedFavoriteId, false);
						break;
				}
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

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

		builder.show().setCanceledOnTouchOutside(true);
	}

}
