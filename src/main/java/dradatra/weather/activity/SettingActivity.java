/*
 * Hosts the settings screen built from a preference XML resource. Each section's initializer
 * attaches listeners that push changes out through service intents, broadcasts or alarm
 * registration. Backing up and restoring the favorites database runs on a worker thread, which
 * reports back through a UI-thread Handler. The activity remembers a successful restore and the
 * starting HTML-page choice, and finish() turns any change in these into result extras for the
 * caller. Actions that need a permission run again from the permission callback once it is
 * granted.
 */
package dradatra.weather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import dradatra.library.util.wLog;
import dradatra.weather.AppFeatures;
import dradatra.weather.R;
import dradatra.weather.base.BasePreferenceActivity;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.data.constant.FolderPath;
import dradatra.weather.data.constant.RequestCode;
import dradatra.weather.update.WeatherUpdateService;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.yesterday.YesterdayRegister;

public class SettingActivity extends BasePreferenceActivity {
	private static final String TAG = SettingActivity.class.getSimpleName();

	/**
	 * Set only by a successful restore; finish() reports it to the caller.
	 */
	private boolean mIsSuccessRestoreFavorite;
	/**
	 * HTML-page setting captured at creation so finish() can tell whether the user changed it.
	 */
	private boolean mInitialHtmlNowForecast;
	/**
	 * Per-instance flag, so the transparency hint toast shows at most once while this activity
	 * lives, and again after it is recreated.
	 */
	private boolean mIsShownTransparencyGuide;

	/**
	 * Kept as a field so the permission callback can tick the box after a custom-icon request is
	 * granted.
	 */
	private CheckBoxPreference mPreferenceCustomIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		// The preferences must be inflated before the init methods, because each of them looks up
		// its preferences by key.
		addPreferencesFromResource(R.xml.setting);

		initUpdate();
		initAppWidget();
		initApplication();
		initFavoriteLocation();

		// The action bar Up button on these API levels ends up in onOptionsItemSelected, which
		// finishes through finish().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		wLog.d(TAG, "onOptionsItemSelected() - item.getItemId(): " + item.getItemId());

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every close path, including Up and the icon picker's OK, reports here. Example: a restore
	 * succeeded and the HTML toggle is unchanged, so result is 1 and the caller gets RESULT_OK
	 * with only RESTORED_FAVORITE. When result stays 0, setResult is skipped and the caller sees
	 * the activity's default result.
	 */
	@Override
	public void finish() {
		wLog.d(TAG, "finish()");

		int result = 0;

		final Intent i = new Intent();
		if (mIsSuccessRestoreFavorite) {
			i.putExtra("RESTORED_FAVORITE", true);
			result++;
		}
		if (mInitialHtmlNowForecast != SettingUtils.isUseHtmlNowPage(this)) {
			i.putExtra("CHANGED_USE_HTML_NOW_PAGE", true);
			result++;
		}

		if (result != 0) {
			setResult(RESULT_OK, i);
		}

		super.finish();
	}

	/**
	 * Sets up the update-interval list and the yesterday auto-update checkbox, then snapshots the
	 * HTML-page setting.
	 */
	private void initUpdate() {
		wLog.d(TAG, "initUpdate()");

		final ListPreference updateInterval = (ListPreference) findPreference(getString(R.string.setting_update_interval_key));
		updateInterval.setSummary(SettingUtils.getUpdateInterval(this));
		// Each pick shows the chosen value as the summary and asks the update service to apply the
		// new interval.
		updateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final String value = newValue.toString();
				updateInterval.setSummary(value);

				Intent i = new Intent(SettingActivity.this, WeatherUpdateService.class);
				i.setAction("dradatra.weather.ACTION_CHANGE_UPDATE_INTERVAL");
				SettingActivity.this.startService(i);

				return true;	// 바로 변하게하려먼 true, 값에 따라 제어하려면 false
			}
		});

		final CheckBoxPreference updateYesterDay = (CheckBoxPreference) findPreference(getString(R.string.setting_yesterday_auto_update_key));
		final Activity activity = this;
		updateYesterDay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value arrives as an Object, so it is parsed from its string form; a
				// toast appears only when the option is turned on.
				final boolean value = Boolean.parseBoolean(newValue.toString());

				if (value) {
					CommonUtils.toast(activity, R.string.toast_yesterday_auto_update, true);
				}

				// Registration runs for both states, so turning the option off is also passed on
				// with false.
				YesterdayRegister.register(SettingActivity.this, value);

				return true;	// 바로 변하게하려먼 true, 값에 따라 제어하려면 false
			}
		});

		mInitialHtmlNowForecast = SettingUtils.isUseHtmlNowPage(this);
	}

	/**
	 * Skin, transparency and touch action all share one reaction: show the new value and have the
	 * update service restyle the widgets.
	 */
	private void initAppWidget() {
		wLog.d(TAG, "initAppWidget()");

		final ListPreference appWidgetSkin = (ListPreference) findPreference(getString(R.string.setting_appwidget_skin_key));
		appWidgetSkin.setSummary(SettingUtils.getAppWidgetSkinString(this));
		appWidgetSkin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetSkin.setSummary(newValue.toString());
				startUpdateAppWidgetStyle();

				return true;
			}
		});

		final ListPreference appWidgetTransparency = (ListPreference) findPreference(getString(R.string.setting_appwidget_transparency_key));
		appWidgetTransparency.setSummary(String.valueOf(SettingUtils.getAppWidgetTransparencyString(this)));
		appWidgetTransparency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetTransparency.setSummary(newValue.toString());
				startUpdateAppWidgetStyle();

				return true;
			}
		});
		final Activity activity = this;
		// A ListPreference opens its dialog before this click listener runs, so the hint toast
		// appears alongside the choice list.
		appWidgetTransparency.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!mIsShownTransparencyGuide) {
					mIsShownTransparencyGuide = true;
					CommonUtils.toast(activity, R.string.toast_more_transparent, true);
				}

				return true;
			}
		});

		final ListPreference appWidgetTouchAction = (ListPreference) findPreference(getString(R.string.setting_appwidget_touch_action_key));
		appWidgetTouchAction.setSummary(SettingUtils.getAppWidgetTouchActionString(this));
		appWidgetTouchAction.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetTouchAction.setSummary(newValue.toString());
				startUpdateAppWidgetStyle();

				return true;
			}
		});

		final CheckBoxPreference showDustOnWidgetNotification = (CheckBoxPreference) findPreference(getString(R.string.setting_show_dust_on_widget_notification_key));
		// The checkbox has already toggled and saved by the time this click listener runs. The
		// start and success broadcasts are sent back to back with no fetch, so receivers of a
		// finished update react using the new setting.
		showDustOnWidgetNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SettingActivity.this.sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START"));
				SettingActivity.this.sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS"));

				return true;
			}
		});
	}

	private void initApplication() {
		wLog.d(TAG, "initApplication()");

		final Activity activity = this;
		findPreference(getString(R.string.setting_change_weather_icon_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Request code 2 is matched in onActivityResult, where an OK result from the icon
				// picker also closes this screen.
				startActivityForResult(new Intent(activity, SetIconActivity.class), 2);

				return true;
			}
		});

		mPreferenceCustomIcon = (CheckBoxPreference) findPreference(getString(R.string.setting_custom_icon_key));
		mPreferenceCustomIcon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning this method's result lets the checkbox change only when custom icons
				// were really applied, so a pending permission request or a load failure leaves it
				// unchanged.
				return setCustomIconEnabled(Boolean.parseBoolean(newValue.toString()));
			}
		});

		// Without parallax support the fixed-background option is taken out of the application
		// category and never shown.
		if (!AppFeatures.SUPPORT_PARALLAX_BACKGROUND) {
			PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.setting_category_application));
			category.removePreference(findPreference(getString(R.string.setting_fixed_background_key)));
		}
	}

	/**
	 * Returns true only when WeatherIcon accepted the new state. Enabling first needs the
	 * custom-icon permission: if a request goes out, false is returned now, and the grant callback
	 * calls this method again.
	 */
	private boolean setCustomIconEnabled(boolean enabled) {
		wLog.d(TAG, "setCustomIconEnabled() - enabled: " + enabled);

		boolean result = false;

		if (enabled && !PermissionUtils.checkAndRequestCustomIconPermission(this)) {
			return false;
		}

		if (WeatherIcon.getInstance(this).set(enabled)) {
			// Same start/success broadcast pair as the dust option, so screens showing icons pick
			// up the switch without a data fetch.
			sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START"));
			sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS"));
			result = true;

		} else {
			// On failure a dialog explains the problem, and its positive button opens a help page
			// in the browser.
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(R.string.dialog_title_failed_load_custom_icon);
			d.setMessage(R.string.dialog_message_failed_load_custom_icon);
			d.setNegativeButton(R.string.close, null);
			d.setPositiveButton(R.string.how_to_use, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/m/62")));
				}
			});
			d.show().setCanceledOnTouchOutside(true);
		}

		return result;
	}

	private void initFavoriteLocation() {
		wLog.d(TAG, "initFavoriteLocation()");

		final Activity activity = this;

		final Preference favoriteBackup = findPreference(getString(R.string.setting_favorite_backup_key));
		// When permission still has to be requested, nothing starts here;
		// onRequestPermissionsResult resumes backup or restore after the grant.
		favoriteBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (PermissionUtils.checkAndRequestFavoriteBackupPermission(activity)) {
					startFavoriteBackup();
				}

				return true;
			}
		});

		final Preference favoriteRestore = findPreference(getString(R.string.setting_favorite_restore_key));
		favoriteRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (PermissionUtils.checkAndRequestFavoriteRestorePermission(activity)) {
					startFavoriteRestore();
				}

				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		wLog.d(TAG, "onActivityResult() - requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionUtils.OnGrantPermissionListener() {
			@Override
			public void onGrant(@RequestCode.Permission int requestCode) {
				switch (requestCode) {
					case 1:
						startFavoriteBackup();
						break;

					case 2:
						startFavoriteRestore();
						break;

					case 4:
						// The earlier checkbox change was rejected while permission was pending,
						// so the value is saved by hand and the box is ticked to match.
						if (setCustomIconEnabled(true)) {
							PreferenceManager.getDefaultSharedPreferences(SettingActivity.this)
									.edit()
									.putBoolean(getString(R.string.setting_custom_icon_key), true)
									.commit();

							mPreferenceCustomIcon.setChecked(true);
						}
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Shared by every widget-appearance listener to have the update service redraw the widgets
	 * with the current settings.
	 */
	private void startUpdateAppWidgetStyle() {
		Intent i = new Intent(this, WeatherUpdateService.class);
		i.setAction("dradatra.weather.ACTION_UPDATE_APPWIDGET_STYLE");
		startService(i);
	}

	/**
	 * Copies the internal favorites database to external storage after checking that storage can
	 * be used. The Handler is created on the UI thread, so its result toasts run there even though
	 * the copy runs on DbCopyThread.
	 */
	private void startFavoriteBackup() {
		if (CommonUtils.isAvailableStorage()) {
			final Activity activity = this;

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DbCopyResult.SUCCESS) {
						CommonUtils.toast(activity, "/data/com.dradatra.weather/favorit.db" + getString(R.string.toast_saved_to), true);

					} else if (msg.what == DbCopyResult.FAIL) {
						CommonUtils.toast(activity, R.string.toast_backup_fail, false);
					}
				}
			};

			final DbCopyThread thread = new DbCopyThread(DbCopyType.BACKUP, handler);

			// An existing backup file triggers an overwrite confirmation; the thread starts only
			// on OK, and Cancel leaves the old file in place.
			if (!new File(FolderPath.EXTERNAL_DATA_FULL + "favorit.db").exists()) {
				thread.start();

			} else {
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle(R.string.dialog_title_overwrite);
				d.setMessage(R.string.dialog_message_overwrite);
				d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						thread.start();
					}
				});
				d.setNegativeButton(R.string.cancel, null);
				d.show().setCanceledOnTouchOutside(true);
			}
		} else {
			CommonUtils.toast(this, R.string.toast_cannot_use_storage, false);
		}
	}

	/**
	 * Restore always asks for confirmation first, because it replaces the app's database file with
	 * the external copy.
	 */
	private void startFavoriteRestore() {
		if (CommonUtils.isAvailableStorage()) {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(R.string.dialog_title_restore);
			d.setMessage(R.string.dialog_message_restore);
			final Activity activity = this;
			d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					new DbCopyThread(DbCopyType.RESTORE, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == DbCopyResult.SUCCESS) {
								// Read later by finish(), so the caller learns that favorites were
								// replaced.
								mIsSuccessRestoreFavorite = true;
								CommonUtils.toast(activity, R.string.toast_restore_success, false);

							} else if (msg.what == DbCopyResult.FAIL) {
								CommonUtils.toast(activity, R.string.toast_restore_fail, false);
							}
						}
					}).start();
				}
			});
			d.setNegativeButton(R.string.cancel, null);
			d.show().setCanceledOnTouchOutside(true);
		} else {
			CommonUtils.toast(this, R.string.toast_cannot_use_storage, false);
		}
	}

	/**
	 * Integer constants for the copy direction; the DbCopyThread constructor and run() branch on
	 * these values.
	 */
	private @interface DbCopyType {
		int BACKUP = 0;
		int RESTORE = BACKUP + 1;
	}

	/**
	 * Message codes the copy thread sends to its Handler as msg.what.
	 */
	private @interface DbCopyResult {
		int SUCCESS = 0;
		int FAIL = SUCCESS + 1;
	}

	/**
	 * Copies one database file in the direction given by its type and posts exactly one SUCCESS or
	 * FAIL message to the Handler it was given.
	 */
	private static class DbCopyThread extends Thread {
		private final Handler mHandler;
		private final int mType;
		/**
		 * Full source path, while mToDir is joined to a base directory that run() chooses.
		 */
		private String mFrom;
		private String mToDir;

		public DbCopyThread(@DbCopyType int type, Handler handler) {
			wLog.d(TAG, "DbCopyThread() - type: " + type);
			mType = type;
			mHandler = handler;

			// Backup reads from the internal database folder, restore from the external data
			// folder; both use the same file name.
			if (mType == DbCopyType.BACKUP) {
				mFrom = FolderPath.INTERNAL_DB_FULL + "favorit.db";
				// Relative to the base directory chosen in run(). For example, a backup lands in
				// <external storage>/data/com.dradatra.weather/favorit.db.
				mToDir = "/data/com.dradatra.weather/";

			} else if (mType == DbCopyType.RESTORE) {
				mFrom = FolderPath.EXTERNAL_DATA_FULL + "favorit.db";
				mToDir = "/data/dradatra.weather/databases/";
			}
		}

		@Override
		public void run() {
			File dir = null;
			// The base directory matches the direction: external storage for a backup, the system
			// data directory for a restore.
			if (mType == DbCopyType.BACKUP) {
				dir = Environment.getExternalStorageDirectory();

			} else if (mType == DbCopyType.RESTORE) {
				dir = Environment.getDataDirectory();
			}

			File from = new File(mFrom);
			File to = new File(dir, mToDir);

			// Only the backup target folder is created when it is missing, so a restore relies on
			// the databases folder already existing.
			if (mType == DbCopyType.BACKUP && !to.exists()) {
				to.mkdirs();
			}

			// The target keeps the source's file name, so each backup and restore deals with
			// favorit.db.
			File f = new File(to, from.getName());

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				f.createNewFile();

				fis = new FileInputStream(from);
				fos = new FileOutputStream(f);

				FileChannel in = fis.getChannel();
				FileChannel out = fos.getChannel();

				// The whole file is copied from position 0 through in.size() as a single channel
				// transfer.
				in.transferTo(0, in.size(), out);

				fis.close();
				fos.close();
				in.close();
				out.close();

				// Posted only after the copy and the explicit closes, so the UI-thread toast
				// follows a finished write.
				mHandler.sendEmptyMessage(DbCopyResult.SUCCESS);

			} catch (IOException e) {
				wLog.e(TAG, e.toString());
				mHandler.sendEmptyMessage(DbCopyResult.FAIL);
			} finally {
				closeQuietly(fis);
				closeQuietly(fos);
			}
		}

		/**
		 * Accepts null for streams that were never opened and logs close errors, so that cleanup
		 * cannot replace the result message that was already sent.
		 */
		private static void closeQuietly(Closeable c) {
			if (c == null) {
				return;
			}
			try {
				c.close();
			} catch (IOException e) {
				wLog.e(TAG, e.toString());
			}
		}
	}
}
