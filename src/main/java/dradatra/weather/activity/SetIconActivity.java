/*
 * Shows one list row per icon style, each with a sample weather background and sixteen icons taken
 * from that style's row of WeatherIcon.INTERNAL_RESOURCE_LIST. A tap saves the row index as the
 * icon type and reloads WeatherIcon. On success it sends an update-start broadcast and then an
 * update-success broadcast so weather views redraw, and it closes with RESULT_OK. The up arrow
 * closes the screen without a result.
 */
package dradatra.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseActivity;
import dradatra.weather.data.WeatherBackground;
import dradatra.weather.data.WeatherIcon;
import dradatra.weather.util.preference.SettingUtils;

public class SetIconActivity extends BaseActivity {

	private static final String TAG = SetIconActivity.class.getSimpleName();

	/**
	 * Rows are matched by position across parallel arrays, so BACKGROUND_STATE and
	 * BACKGROUND_UPDATE_TIME must keep the same length.
	 */
	private static class IconAdapter extends BaseAdapter {

		private static final String DAYTIME = "2015.01.11 10:00";
		private static final String NIGHT = "2015.01.11 22:00";

		/**
		 * Its length, five, sets the row count; each entry is passed to WeatherBackground with the
		 * time of the same index.
		 */
		private static final String[] BACKGROUND_STATE = {
			"\ub9d1\uc74c", "\uad6c\ub984\uc870\uae08", "\uad6c\ub984\uc870\uae08",
            "\uad6c\ub984\ub9ce\uc74c", "\uad6c\ub984\ub9ce\uc74c"
		};

		/**
		 * Alternates daytime and night, so rows 0, 2 and 4 get a daytime background and rows 1 and
		 * 3 a night one.
		 */
		private static final String[] BACKGROUND_UPDATE_TIME = {
			DAYTIME, NIGHT, DAYTIME, NIGHT, DAYTIME
		};

		/**
		 * Icon slot i of every row is filled from column i of that row in INTERNAL_RESOURCE_LIST.
		 */
		private static final int[] IMAGE_VIEW_ID = {
			R.id.set_icon_image_1,  R.id.set_icon_image_2,  R.id.set_icon_image_3,  R.id.set_icon_image_4,
			R.id.set_icon_image_5,  R.id.set_icon_image_6,  R.id.set_icon_image_7,  R.id.set_icon_image_8,
			R.id.set_icon_image_9,  R.id.set_icon_image_10, R.id.set_icon_image_11, R.id.set_icon_image_12,
			R.id.set_icon_image_13, R.id.set_icon_image_14, R.id.set_icon_image_15, R.id.set_icon_image_16,
		};
		
		private final Context mContext;

		public IconAdapter(Context context) {
			wLog.d(TAG, "IconAdapter()");
			
			mContext = context;
		}

		@Override
		public int getCount() {
			return BACKGROUND_STATE.length;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed, and the click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			wLog.d(TAG, "getView() - position: " + position + ", convertView null: " + (convertView == null));

			// A recycled row is reused; every image is set again below, so no content from its
			// previous position survives.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.set_icon_list_item, parent, false);
			}

			final ImageView background = (ImageView) convertView.findViewById(R.id.set_icon_background);
			background.setImageBitmap(WeatherBackground.getInstance(mContext).get(
				BACKGROUND_STATE[position], BACKGROUND_UPDATE_TIME[position]
			));

			// The fixed bound of 16 matches IMAGE_VIEW_ID and requires each resource row to have
			// at least 16 entries.
			for (int i = 0; i < 16; i++) {
				final ImageView icon = (ImageView) convertView.findViewById(IMAGE_VIEW_ID[i]);
				icon.setImageResource(WeatherIcon.INTERNAL_RESOURCE_LIST[position][i]);
			}

			return convertView;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_set_icon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		final ListView listView = (ListView) findViewById(R.id.set_icon_list);
		final IconAdapter adapter = new IconAdapter(this);

        final SetIconActivity activity = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map to the same index; any other position keeps 0.
                int index = 0;

                switch (position) {
                    case 0: {
                        index = 0;
                        break;
                    }

                    case 1: {
                        index = 1;
                        break;
                    }

                    case 2: {
                        index = 2;
                        break;
                    }

                    case 3: {
                        index = 3;
                        break;
                    }

                    case 4: {
                        index = 4;
                        break;
                    }
                }

                // The icon type is saved before WeatherIcon reloads with set(false).
                SettingUtils.saveWeatherIconType(activity, index);

                // When set returns false, nothing is broadcast and the screen stays open.
                if (WeatherIcon.getInstance(activity).set(false)) {
                    sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_START"));
                    sendBroadcast(new Intent("dradatra.weather.RESULT_WEATHER_DATA_UPDATE_SUCCESS"));

                    setResult(RESULT_OK);
                    finish();
                }
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		wLog.d(TAG, "onOptionsItemSelected() - item.getItemId(): " + item.getItemId());

		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home: {
			// Finishes without calling setResult, so the caller receives the default
			// RESULT_CANCELED.
			finish();
			break;
		}

		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}

		return result;
	}
}
