/*
 * Loads and serves the weather icon bitmaps and background drawables for weather conditions
 * numbered 0 to 12. A type-0 instance, which is what getInstance builds, fills a bitmap list with
 * 16 icons as it is constructed. The icons come from PNG files in a folder that its directory
 * provider returns, when the custom-icon preference, storage access and a file check all allow it;
 * otherwise they come from one of five built-in resource sets. get maps a condition and a day flag
 * to a list position, and getNotification maps the same pair to the same position in the
 * notification set. A type-1 instance instead decodes backgrounds when they are asked for and
 * caches them by resource id.
 */
package dradatra.weather.tools.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import dradatra.library.tools.Log;
import dradatra.library.tools.PermissionUtils;
import dradatra.weather.R;
import dradatra.weather.lab.MainAlertViewModelLambda13;

public final class WeatherIcon {
	/*****************************************************************************************
	 * static fields
	 *****************************************************************************************/
	public static volatile WeatherIcon INSTANCE;
	public static volatile WeatherIcon BACKGROUND_INSTANCE;

	/**
	 * The icon instance, built once from the application context.
	 */
	public static WeatherIcon getInstance(Context context) {
		// Copying the volatile field into a local means the fast path reads it only once.
		WeatherIcon instance = INSTANCE;
		if (instance == null) {
			synchronized (WeatherIcon.class) {
				// The second read, inside the lock, stops two threads that both saw null from
				// building two instances.
				instance = INSTANCE;
				if (instance == null) {
					// Type 0 builds the icon variant, so the shared instance loads its 16 bitmaps
					// right here, on the first caller's thread.
					instance = new WeatherIcon(context, 0);
					INSTANCE = instance;
				}
			}
		}
		return instance;
	}

	/**
	 * The status-bar icon resource, in the same order as get().
	 */
	public static int getNotification(int conditions, boolean isDaytime) {
		// Each entry is the notification-array position for conditions 0 to 12, the same positions
		// get() reads from its list. For example, condition 5 maps to 7 and condition 11 maps to
		// 12.
		int[] index = {0, 2, 4, 6, 7, 7, 9, 9, 11, 13, 15, 12, 14};
		if (conditions < 0 || conditions >= index.length) {
			throw new IllegalStateException("Wrong weather conditions.");
		}
		int i = index[conditions];
		// Only the pairs have a night icon right after the daytime one.
		boolean paired = i < 6 || i == 7 || i == 9;
		// Example: condition 4 at night gives i = 7, which is paired, so position 8, the
		// little-bar night icon. Condition 8 gives 11, which is unpaired, so it returns the rain
		// icon whatever isDaytime is.
		return INTERNAL_RESOURCES_NOTIFICATION[(paired && !isDaytime) ? i + 1 : i];
	}

	/**
	 * The five built-in sets and the notification set share one 16-entry layout: positions 0-5 are
	 * three daytime/night pairs, 6 is a single icon, 7-10 are two more pairs, and 11-15 are single
	 * icons. get() and getNotification depend on this order, so any new entry must go at the same
	 * position in every array and in EXTERNAL_RESOURCE_FILE_NAMES.
	 */
	public static final int[] INTERNAL_RESOURCES_1_ORIGIN = {
			R.drawable.weather_icon_1_01_sunny_daytime,
			R.drawable.weather_icon_1_01_sunny_night,
			R.drawable.weather_icon_1_02_cloud_little_daytime,
			R.drawable.weather_icon_1_02_cloud_little_night,
			R.drawable.weather_icon_1_03_cloud_many_daytime,
			R.drawable.weather_icon_1_03_cloud_many_night,
			R.drawable.weather_icon_1_04_cloud_only,
			R.drawable.weather_icon_1_05_bar_little_daytime,
			R.drawable.weather_icon_1_05_bar_little_night,
			R.drawable.weather_icon_1_06_bar_many_daytime,
			R.drawable.weather_icon_1_06_bar_many_night,
			R.drawable.weather_icon_1_07_rain,
			R.drawable.weather_icon_1_08_snow,
			R.drawable.weather_icon_1_09_shower,
			R.drawable.weather_icon_1_10_sleet,
			R.drawable.weather_icon_1_11_thunder
	};

	public static final int[] INTERNAL_RESOURCES_2_THIN = {
			R.drawable.weather_icon_2_01_sunny_daytime,
			R.drawable.weather_icon_2_01_sunny_night,
			R.drawable.weather_icon_2_02_cloud_little_daytime,
			R.drawable.weather_icon_2_02_cloud_little_night,
			R.drawable.weather_icon_2_03_cloud_many_daytime,
			R.drawable.weather_icon_2_03_cloud_many_night,
			R.drawable.weather_icon_2_04_cloud_only,
			R.drawable.weather_icon_2_05_bar_little_daytime,
			R.drawable.weather_icon_2_05_bar_little_night,
			R.drawable.weather_icon_2_06_bar_many_daytime,
			R.drawable.weather_icon_2_06_bar_many_night,
			R.drawable.weather_icon_2_07_rain,
			R.drawable.weather_icon_2_08_snow,
			R.drawable.weather_icon_2_09_shower,
			R.drawable.weather_icon_2_10_sleet,
			R.drawable.weather_icon_2_11_thunder
	};

	public static final int[] INTERNAL_RESOURCES_3_COLORFUL = {
			R.drawable.weather_icon_3_01_sunny_daytime,
			R.drawable.weather_icon_3_01_sunny_night,
			R.drawable.weather_icon_3_02_cloud_little_daytime,
			R.drawable.weather_icon_3_02_cloud_little_night,
			R.drawable.weather_icon_3_03_cloud_many_daytime,
			R.drawable.weather_icon_3_03_cloud_many_night,
			R.drawable.weather_icon_3_04_cloud_only,
			R.drawable.weather_icon_3_05_bar_little_daytime,
			R.drawable.weather_icon_3_05_bar_little_night,
			R.drawable.weather_icon_3_06_bar_many_daytime,
			R.drawable.weather_icon_3_06_bar_many_night,
			R.drawable.weather_icon_3_07_rain,
			R.drawable.weather_icon_3_08_snow,
			R.drawable.weather_icon_3_09_shower,
			R.drawable.weather_icon_3_10_sleet,
			R.drawable.weather_icon_3_11_thunder
	};

	public static final int[] INTERNAL_RESOURCES_4_BOLD = {
			R.drawable.weather_icon_4_01_sunny_daytime,
			R.drawable.weather_icon_4_01_sunny_night,
			R.drawable.weather_icon_4_02_cloud_little_daytime,
			R.drawable.weather_icon_4_02_cloud_little_night,
			R.drawable.weather_icon_4_03_cloud_many_daytime,
			R.drawable.weather_icon_4_03_cloud_many_night,
			R.drawable.weather_icon_4_04_cloud_only,
			R.drawable.weather_icon_4_05_bar_little_daytime,
			R.drawable.weather_icon_4_05_bar_little_night,
			R.drawable.weather_icon_4_06_bar_many_daytime,
			R.drawable.weather_icon_4_06_bar_many_night,
			R.drawable.weather_icon_4_07_rain,
			R.drawable.weather_icon_4_08_snow,
			R.drawable.weather_icon_4_09_shower,
			R.drawable.weather_icon_4_10_sleet,
			R.drawable.weather_icon_4_11_thunder
	};

	public static final int[] INTERNAL_RESOURCES_5_REAL = {
			R.drawable.weather_icon_5_01_sunny_daytime,
			R.drawable.weather_icon_5_01_sunny_night,
			R.drawable.weather_icon_5_02_cloud_little_daytime,
			R.drawable.weather_icon_5_02_cloud_little_night,
			R.drawable.weather_icon_5_03_cloud_many_daytime,
			R.drawable.weather_icon_5_03_cloud_many_night,
			R.drawable.weather_icon_5_04_cloud_only,
			R.drawable.weather_icon_5_05_bar_little_daytime,
			R.drawable.weather_icon_5_05_bar_little_night,
			R.drawable.weather_icon_5_06_bar_many_daytime,
			R.drawable.weather_icon_5_06_bar_many_night,
			R.drawable.weather_icon_5_07_rain,
			R.drawable.weather_icon_5_08_snow,
			R.drawable.weather_icon_5_09_shower,
			R.drawable.weather_icon_5_10_sleet,
			R.drawable.weather_icon_5_11_thunder
	};

	public static final int[] INTERNAL_RESOURCES_NOTIFICATION = {
			R.drawable.notification_icon_01_sunny_daytime,
			R.drawable.notification_icon_01_sunny_night,
			R.drawable.notification_icon_02_cloud_little_daytime,
			R.drawable.notification_icon_02_cloud_little_night,
			R.drawable.notification_icon_03_cloud_many_daytime,
			R.drawable.notification_icon_03_cloud_many_night,
			R.drawable.notification_icon_04_cloud_only,
			R.drawable.notification_icon_05_bar_little_daytime,
			R.drawable.notification_icon_05_bar_little_night,
			R.drawable.notification_icon_06_bar_many_daytime,
			R.drawable.notification_icon_06_bar_many_night,
			R.drawable.notification_icon_07_rain,
			R.drawable.notification_icon_08_snow,
			R.drawable.notification_icon_09_shower,
			R.drawable.notification_icon_10_sleet,
			R.drawable.notification_icon_11_thunder
	};

	/**
	 * File names follow the same 16-position order, with a _d or _n suffix marking the two halves
	 * of a pair. Each name is looked up inside the folder that the directory provider returns.
	 */
	public static final String[] EXTERNAL_RESOURCE_FILE_NAMES = {
			"1_d.png",
			"1_n.png",
			"2_d.png",
			"2_n.png",
			"3_d.png",
			"3_n.png",
			"4.png",
			"5_d.png",
			"5_n.png",
			"6_d.png",
			"6_n.png",
			"7.png",
			"8.png",
			"9.png",
			"10.png",
			"11.png"
	};

	/*****************************************************************************************
	 * instance fields
	 *****************************************************************************************/
	public final WeakReference<Context> context;
	// Bitmap list for icons, Log for backgrounds
	public final Object                 icons;
	// directory provider for icons, SparseArray<Drawable> cache for backgrounds
	public final Object                 externalDirectory;

	/*****************************************************************************************
	 * instance methods
	 *****************************************************************************************/
	public WeatherIcon(Context context, int type) {
		// Type 1 builds the background variant; every other value, 0 included, falls through to
		// the icon variant.
		switch (type) {
			case 1:
				// background variant
				this.icons             = new Log("WeatherBackground");
				this.context           = new WeakReference<>(context.getApplicationContext());
				this.externalDirectory = new SparseArray<Drawable>();
				break;
			default:
				// Both branches keep the application context, which lives as long as the process,
				// so the weak reference is not cleared when the caller's own context goes away.
				context = context.getApplicationContext();
				this.context           = new WeakReference<>(context);
				this.icons             = new ArrayList<Bitmap>();
				// context and externalDirectory must be set before the checks below, because
				// isValidExternalIcons and loadExternal read both of them.
				this.externalDirectory = new MainAlertViewModelLambda13(29);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

				// The default is a string resource parsed as a boolean; any text other than
				// "true", in any letter case, gives false.
				boolean loadCustom = preferences.getBoolean
						(
								context.getString(R.string.custom_icon_key),
								Boolean.parseBoolean(
										context.getString(R.string.custom_icon_default)
								)
						);

				// Short-circuit order means the files are probed only when the preference is on
				// and storage is usable; on Android 10 (Q) and later, no write permission is asked
				// for. loadExternal depends on this check, because a file that fails to decode
				// would hand a null bitmap to the scaling call.
				if ( loadCustom
						&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
						|| PermissionUtils.INSTANCE.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
						&& isValidExternalIcons()) {
					loadExternal();
				} else {
					// Used when custom icons are off, unavailable or incomplete. A stored value
					// outside 0-4 makes loadInternal throw, so construction fails.
					int iconType = preferences.getInt(context.getString(R.string.weather_icon_key), 0);
					loadInternal(iconType);
				}

				break;
		}
	}

	/**
	 * Positions follow the shared 16-entry layout; for example, condition 6 at night reads
	 * position 10. The list must first be filled by loadInternal or loadExternal, since after
	 * release() it is empty and every lookup throws.
	 */
	public Bitmap get(int conditions, boolean isDaytime) {
		@SuppressWarnings("unchecked")
		ArrayList<Bitmap> icons = (ArrayList<Bitmap>) this.icons;
		switch (conditions) {
			case 0:
				if (isDaytime) return icons.get(0);
				else return icons.get(1);
			case 1:
				if (isDaytime) return icons.get(2);
				else return icons.get(3);
			case 2:
				if (isDaytime) return icons.get(4);
				else return icons.get(5);
			case 3:
				return icons.get(6);
			case 4:
			case 5:
				if (isDaytime) return icons.get(7);
				else return icons.get(8);
			case 6:
			case 7:
				if (isDaytime) return icons.get(9);
				else return icons.get(10);
			case 8:
				return icons.get(11);
			// From condition 9 on, condition and position are out of step: 9 reads 13, 10 reads
			// 15, 11 reads 12 and 12 reads 14, matching getNotification's table.
			case 9:
				return icons.get(13);
			case 10:
				return icons.get(15);
			case 11:
				return icons.get(12);
			case 12:
				return icons.get(14);
			// Conditions outside 0-12 throw.
			default:
				throw new IllegalStateException("Wrong weather conditions.");
		}
	}

	/**
	 * Valid only when every one of the 16 files exists and decodes as an image. A single missing
	 * or undecodable file, or a collected context, means false.
	 */
	public boolean isValidExternalIcons() {
		Context context = this.context.get();
		if (context != null) {
			File saveFolder = (File) ((MainAlertViewModelLambda13) this.externalDirectory).invoke(context);
			// Errors are only counted, never reported per file, and the loop always visits all 16
			// names; only a count of zero passes.
			int errorCount = 0;
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Decoding bounds only allocates no pixel memory, so checking 16 files stays cheap;
			// one Options object serves every file.
			bounds.inJustDecodeBounds = true;

			// 16 is the length of EXTERNAL_RESOURCE_FILE_NAMES and of the list that get() reads.
			for (int i = 0; i < 16; i++) {
				File file = new File(saveFolder, EXTERNAL_RESOURCE_FILE_NAMES[i]);
				if (!file.exists()) errorCount++;
				// Reads only the header; a file that is no image leaves the width at -1.
				BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
				if (bounds.outWidth <= 0) errorCount++;
			}

			if (errorCount == 0) return true;
		}

		return false;
	}

	public void loadExternal() {
		Context context = this.context.get();
		// With no context nothing is added, and get() on a list left empty throws.
		if (context == null) return;

		Resources resources = context.getResources();
		// getDimensionPixelSize turns the dimension into whole pixels for the current display
		// density.
		int size = resources.getDimensionPixelSize(R.dimen.custom_icon_size);
		File saveFolder = (File) ((MainAlertViewModelLambda13) this.externalDirectory).invoke(context);

		@SuppressWarnings("unchecked")
		ArrayList<Bitmap> icons = (ArrayList<Bitmap>) this.icons;
		// Appends in file order, so list position i holds file i. On a list that is not empty, the
		// new icons land after the old ones, and get() keeps reading the first 16.
		for (int i = 0; i < 16; i++) {
			File file = new File(saveFolder, EXTERNAL_RESOURCE_FILE_NAMES[i]);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

			// Each file is scaled to a square of custom_icon_size pixels. The decoded original is
			// then recycled, and only the scaled copy is kept; a file already of that size is
			// kept itself, as the scaling returns it.
			Bitmap image = Bitmap.createScaledBitmap(bitmap, size, size, true);
			icons.add(image);

			if (image != bitmap) bitmap.recycle();
		}

	}

	/**
	 * iconType 0-4 selects one of the five built-in sets. Any other value throws.
	 */
	public void loadInternal(int iconType) {
		Context context = this.context.get();
		Resources resources = null;
		if(context != null)
			resources = context.getResources();

		int[] resourceIds;
		// The number comes from the weather_icon_key preference, where 0 is the default and
		// selects the first set.
		switch (iconType) {
			case 0:
				resourceIds = INTERNAL_RESOURCES_1_ORIGIN;
				break;
			case 1:
				resourceIds = INTERNAL_RESOURCES_2_THIN;
				break;
			case 2:
				resourceIds = INTERNAL_RESOURCES_3_COLORFUL;
				break;
			case 3:
				resourceIds = INTERNAL_RESOURCES_4_BOLD;
				break;
			case 4:
				resourceIds = INTERNAL_RESOURCES_5_REAL;
				break;
			default:
				throw new IllegalStateException("Wrong icon type.");
		}

		@SuppressWarnings("unchecked")
		ArrayList<Bitmap> icons = (ArrayList<Bitmap>) this.icons;
		int len = resourceIds.length;

		// Decodes the 16 resources in array order so that list positions match the layout get()
		// reads. Like loadExternal, it appends rather than replacing.
		for(int index = 0; index < len; ++index) {
			int element = resourceIds[index];
			icons.add(BitmapFactory.decodeResource(resources, element));
		}

	}

	public void release() {
		@SuppressWarnings("unchecked")
		ArrayList<Bitmap> icons = (ArrayList<Bitmap>) this.icons;
		// Every bitmap is recycled before the list is cleared. Afterwards get() throws until a
		// load call fills the list again, while the instance held in INSTANCE stays in place.
		for(Bitmap icon : icons)
			icon.recycle();

		icons.clear();
	}

	public Drawable getBackground(int conditions, boolean isDaytime) {
		@SuppressWarnings("unchecked")
		SparseArray<Drawable> backgrounds = (SparseArray<Drawable>) this.externalDirectory;
		int res;
		// Several conditions share one background: 1, 4 and 5 use the little-cloud pair, 2 and 3
		// the many-cloud pair, 8 and 9 rain, and 11 and 12 snow. Only conditions 0-5 have a night
		// version.
		switch (conditions) {
			case 0:
				if(isDaytime) res = R.drawable.weather_background_1_sunny_daytime;
				else res = R.drawable.weather_background_1_sunny_night;
				break;
			case 1:
			case 4:
			case 5:
				if(isDaytime) res = R.drawable.weather_background_2_cloud_little_daytime;
				else res = R.drawable.weather_background_2_cloud_little_night;
				break;
			case 2:
			case 3:
				if(isDaytime) res = R.drawable.weather_background_3_cloud_many_daytime;
				else res = R.drawable.weather_background_3_cloud_many_night;
				break;
			case 6:
				res =  R.drawable.weather_background_8_yellow_dust;
				break;
			case 7:
				res = R.drawable.weather_background_7_fog;
				break;
			case 8:
			case 9:
				res = R.drawable.weather_background_4_rain;
				break;
			case 10:
				res = R.drawable.weather_background_6_thunder;
				break;
			case 11:
			case 12:
				res = R.drawable.weather_background_5_snow;
				break;
			default:
				throw new IllegalStateException("Wrong weather conditions.");
		}

		// The condition is checked before the context, so an unknown condition throws its own
		// message even when the context is gone.
		Context context = this.context.get();
		if(context != null) {
			Resources resources = context.getResources();
			if(resources != null) {
				// decoded backgrounds are cached by resource id
				Drawable background = backgrounds.get(res);
				// Because the key is the resource id, conditions 8 and 9 share one Drawable
				// object. Entries are never removed, so each background is decoded on its first
				// request and then served from the cache.
				if(background == null) {
					Bitmap image = BitmapFactory.decodeResource(resources, res);
					background = new BitmapDrawable(resources, image);
					backgrounds.put(res, background);
				}

				return background;
			}
		}

		// Reached when the weak reference has been cleared or getResources gave null; in that case
		// no cached Drawable is returned, even one already decoded.
		throw new IllegalStateException("Null context.");
	}
}
