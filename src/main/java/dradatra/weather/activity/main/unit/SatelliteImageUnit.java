/*
 * Manages the satellite and radar images of the whole-country weather screen. The constructor
 * finds both image views, wraps each in a PhotoViewAttacher for zooming, finds their guide
 * placeholders and wires the scope, auto-update and update buttons to the listener. display()
 * reads the two stored bitmaps from SatelliteImageUpdate and, per image, shows either the bitmap
 * or its guide view. The getters hand the three buttons to the activity.
 */
package dradatra.weather.activity.main.unit;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.update.SatelliteImageUpdate;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;

public class SatelliteImageUnit {
    private static final String TAG = SatelliteImageUnit.class.getSimpleName();

    private final Activity mActivity;
    private final ImageView mImageSatellite;
    private final ImageView mImageRadar;
    /**
     * Each attacher belongs to one image view and has to be refreshed whenever that view's bitmap
     * changes.
     */
    private final PhotoViewAttacher mAttacherSatellite;
    private final PhotoViewAttacher mAttacherRadar;
    private final View mViewSatelliteGuide;
    private final View mViewRadarGuide;
    private final View mViewSatelliteScope;
    private final View mViewSatelliteAutoUpdate;
    private final View mViewSatelliteUpdate;

    public interface OnSatelliteImageUnitListener {
        void onClickSatelliteScope();

        void onClickSatelliteAutoUpdate();

        void onClickSatelliteUpdate();
    }

    /**
     * Call only after the activity's layout is set; the three buttons are used here directly to
     * attach click listeners.
     */
    public SatelliteImageUnit(Activity activity, OnSatelliteImageUnitListener listener) {
        wLog.d(TAG, "SatelliteImageUnit()");

        mActivity = activity;
        mImageSatellite = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_satellite);
        mImageRadar = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_radar);
        mAttacherSatellite = CommonUtils.getPhotoViewAttacher(mImageSatellite);
        mAttacherRadar = CommonUtils.getPhotoViewAttacher(mImageRadar);

        mViewSatelliteGuide = activity.findViewById(R.id.whole_coutnry_weather_satellite_guide);
        mViewRadarGuide = activity.findViewById(R.id.whole_coutnry_weather_radar_guide);
        mViewSatelliteScope = activity.findViewById(R.id.whole_country_weather_satellite_scope);
        mViewSatelliteScope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSatelliteScope();
            }
        });
        mViewSatelliteAutoUpdate = activity.findViewById(R.id.whole_country_weather_auto_update);
        mViewSatelliteAutoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSatelliteAutoUpdate();
            }
        });
        mViewSatelliteUpdate = activity.findViewById(R.id.whole_country_weather_satellite_update);
        mViewSatelliteUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSatelliteUpdate();
            }
        });
    }

    /**
     * These getters return the same views whose clicks this class forwards, so callers can reach
     * them without looking them up again.
     */
    public View getScopeButton() {
        return mViewSatelliteScope;
    }

    public View getAutoUpdate() {
        return mViewSatelliteAutoUpdate;
    }

    public View getUpdateButton() {
        return mViewSatelliteUpdate;
    }

    public void display() {
        wLog.d(TAG, "display()");

        // Without write-storage permission the method returns before touching any view, so the
        // images and guides keep whatever the last display() showed.
        if (!PermissionUtils.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            wLog.w(TAG, "display() - Stop because does not granted permission.");
            return;
        }

        // Image type 1: satellite
        Bitmap bitmapSatellite = SatelliteImageUpdate.getImage(1);
        // A null bitmap hides the image and shows its guide in its place, so exactly one of the
        // pair is visible after this check.
        if (bitmapSatellite != null) {
            mImageSatellite.setVisibility(View.VISIBLE);
            mViewSatelliteGuide.setVisibility(View.GONE);
            mImageSatellite.setImageBitmap(bitmapSatellite);
            // update() makes the attacher re-measure the new bitmap; without it the zoom and
            // scroll limits would still fit the previous image.
            mAttacherSatellite.update();
        } else {
            mImageSatellite.setVisibility(View.GONE);
            mViewSatelliteGuide.setVisibility(View.VISIBLE);
        }

        // Image type 2: radar
        Bitmap bitmapRadar = SatelliteImageUpdate.getImage(2);
        // The radar image follows the same show-or-guide rule but is checked on its own, so one
        // image can show while the other shows its guide.
        if (bitmapRadar != null) {
            mImageRadar.setVisibility(View.VISIBLE);
            mViewRadarGuide.setVisibility(View.GONE);
            mImageRadar.setImageBitmap(bitmapRadar);
            mAttacherRadar.update();
        } else {
            mImageRadar.setVisibility(View.GONE);
            mViewRadarGuide.setVisibility(View.VISIBLE);
        }
    }
}
