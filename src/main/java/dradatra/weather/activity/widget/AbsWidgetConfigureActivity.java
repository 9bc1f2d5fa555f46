/*
 * Runs when a widget is being placed: it checks that a place can be chosen, lists the existing
 * favorites and, once one is picked, stores the widget and draws it at once. Subclasses only
 * supply the widget size through getAppWidgetSize(), which picks both the clock registration and
 * the update class. The result starts as canceled and becomes OK only after a favorite is picked,
 * so every other way out leaves the widget unplaced. showCannotAddDialog() covers a missing
 * address database or favorite list.
 */
package dradatra.weather.activity.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.activity.MainActivity;
import dradatra.weather.data.constant.Widget;
import dradatra.weather.util.GoogleAnalyticsUtils;
import dradatra.weather.util.db.AddressUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.db.WidgetUtils;
import dradatra.weather.widget.clock.WidgetClockRegister;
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

public abstract class AbsWidgetConfigureActivity extends Activity {

	private static final String TAG = AbsWidgetConfigureActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		GoogleAnalyticsUtils.sendScreenView(this);

		// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
		final int appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		final Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Set before any check so that finishing early, cancelling or backing out all return a
		// canceled result, which tells the host not to add the widget.
		setResult(RESULT_CANCELED, resultIntent);

		// If address db does not exist.
		if (!AddressUtils.exists(this)) {
			wLog.d(TAG, "does not exist address db");
			showCannotAddDialog();
			return;
		}

		wLog.d(TAG, "exist address db");

		// If favorite list does not exist.
		final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(this);
		// A null list is handled the same way as a missing database.
		if (list == null) {
			showCannotAddDialog();
			return;
		}

		wLog.d(TAG, "appWidgetId - " + appWidgetId);
		// If appWidgetId invalid.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		// If widget can be added.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_select_favorite);

		final AbsWidgetConfigureActivity activity = this;
		// The names and list.id are used as parallel arrays: the tapped row index which selects
		// the id stored and drawn.
		builder.setItems(list.name, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Clock widgets need the clock register.
				final int widgetSize = getAppWidgetSize();
				// Sizes 3, 6, 7 and 10 register the clock before the widget is saved and drawn.
				if (widgetSize == 3 ||
						widgetSize == 6 ||
						widgetSize == 7 ||
						widgetSize == 10) {
					WidgetClockRegister.register(activity);
				}

				// Save favoriteId.
				WidgetUtils.save(activity, appWidgetId, list.id[which], widgetSize);

				// Show widget.
				setResult(RESULT_OK, resultIntent);
				// A size outside 1 to 11 matches no case: the widget is still saved and returned
				// as OK, but nothing is drawn here.
				switch (widgetSize) {
					case 1:
						WidgetUpdate1x1Now.update(activity, appWidgetId, list.id[which], false);
						break;
					case 2:
						WidgetUpdate2x1Now.update(activity, appWidgetId, list.id[which], false);
						break;
					case 3:
						WidgetUpdate4x1Clock.update(activity, appWidgetId, list.id[which], false);
						break;
					case 4:
						WidgetUpdate4x1Hour.update(activity, appWidgetId, list.id[which], false);
						break;
					case 5:
						WidgetUpdate4x1Week.update(activity, appWidgetId, list.id[which], false);
						break;
					case 6:
						WidgetUpdate4x2ClockHour.update(activity, appWidgetId, list.id[which], false);
						break;
					case 7:
						WidgetUpdate4x2ClockWeek.update(activity, appWidgetId, list.id[which], false);
						break;
					case 8:
						WidgetUpdate4x2Hour.update(activity, appWidgetId, list.id[which], false);
						break;
					case 9:
						WidgetUpdate4x2Mix.update(activity, appWidgetId, list.id[which], false);
						break;
					case 10:
						WidgetUpdate4x3ClockMix.update(activity, appWidgetId, list.id[which], false);
						break;
					case 11:
						WidgetUpdate4x3Mix.update(activity, appWidgetId, list.id[which], false);
						break;
				}
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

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

		// Touching outside cancels the dialog, which reaches the cancel listener and finishes the
		// activity.
		builder.show().setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		wLog.d(TAG, "onStart()");

		super.onStart();
		GoogleAnalyticsUtils.reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		wLog.d(TAG, "onStop()");
		GoogleAnalyticsUtils.reportActivityStop(this);
		super.onStop();
	}


	/**
	 * OK opens MainActivity so a favorite can be added and then finishes; every path leaves the
	 * result canceled.
	 */
	private void showCannotAddDialog() {
		wLog.d(TAG, "showCannotAddDialog()");

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_should_add_favorite);
		builder.setMessage(R.string.dialog_message_should_add_favorite);
		final AbsWidgetConfigureActivity activity = this;
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(activity, MainActivity.class));
						finish();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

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

	/**
	 * Each subclass returns the fixed size of its widget, one of the cases handled above.
	 */
	@Widget.Size
	protected abstract int getAppWidgetSize();
}
