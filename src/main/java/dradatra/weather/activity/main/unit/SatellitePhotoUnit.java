/*
 * Binds the satellite and radar images, their guide views and three buttons inside the hosting
 * activity's layout. Button clicks are forwarded unchanged to OnSatellitePhotoUnitListener, so the
 * owner decides what scope, auto update and update do. display fills each image from
 * SatellitePhotoUpdate, or shows its guide when no photo is stored.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.update.SatellitePhotoUpdate;
import dradatra.weather.util.CommonUtils;

public class SatellitePhotoUnit {
    
    // member
    private static final String TAG = SatellitePhotoUnit.class.getSimpleName();
    
    /**
     * All views are looked up once in the constructor and kept for the unit's lifetime.
     */
    private final ImageView mImageSatellite;
    private final ImageView mImageRadar;
    private final View mViewSatelliteGuide;
    private final View mViewRadarGuide;
    private final View mViewSatelliteScope;
    private final View mViewSatelliteAutoUpdate;
    private final View mViewSatelliteUpdate;
    
    // interface OnSatellitePhotoUnitListener
    public interface OnSatellitePhotoUnitListener {
        /**
         * Each listener method matches one of the three buttons, takes no arguments and is called
         * directly from that button's click.
         */
        public void onClickSatelliteScope();
        
        public void onClickSatelliteAutoUpdate();
        
        public void onClickSatelliteUpdate();
    }
    
    /**
     * The activity's content view must already contain these ids; otherwise findViewById returns
     * null and the setOnClickListener calls throw.
     */
    public SatellitePhotoUnit(Activity activity, final OnSatellitePhotoUnitListener listener) {
        wLog.d(TAG, "SatellitePhotoUnit()");
        
        mImageSatellite = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_satellite);
        mImageRadar = (ImageView) activity.findViewById(R.id.whole_coutnry_weather_radar);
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
     * The three getters return the button views themselves, so the owner can reach them outside
     * the click callbacks.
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
    
    /**
     * Can be called again after new photos are stored; each call rereads both sources and sets
     * visibility again from scratch.
     */
    public void display() {
        wLog.d(TAG, "display()");
        
        // photo source 1: satellite
        Bitmap bitmap = SatellitePhotoUpdate.getPhoto(1);
        // A null bitmap shows the guide in place of the image, so only one of the two views is
        // visible at a time.
        if (bitmap != null) {
            mImageSatellite.setVisibility(View.VISIBLE);
            mViewSatelliteGuide.setVisibility(View.GONE);
            mImageSatellite.setImageBitmap(bitmap);
            CommonUtils.setPhotoViewAttacher(mImageSatellite);
        } else {
            mImageSatellite.setVisibility(View.GONE);
            mViewSatelliteGuide.setVisibility(View.VISIBLE);
        }
        
        // photo source 2: radar
        bitmap = SatellitePhotoUpdate.getPhoto(2);
        // The radar is checked on its own, so one image can show while the other shows its guide.
        if (bitmap != null) {
            mImageRadar.setVisibility(View.VISIBLE);
            mViewRadarGuide.setVisibility(View.GONE);
            mImageRadar.setImageBitmap(bitmap);
            CommonUtils.setPhotoViewAttacher(mImageRadar);
        } else {
            mImageRadar.setVisibility(View.GONE);
            mViewRadarGuide.setVisibility(View.VISIBLE);
        }
    }
    
}
