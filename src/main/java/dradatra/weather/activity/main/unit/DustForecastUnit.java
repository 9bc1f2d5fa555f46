/*
 * Wires the dust forecast panel's views in the hosting activity to callbacks and fills its image.
 * The close button is reported to the owner through OnDustForecastUnitListener. The update button
 * runs DustForecastUpdate.update on a new thread. display shows the stored photo, cropped and
 * color-inverted, or a guide view when no photo is available.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.dust.forecast.DustForecastUpdate;
import dradatra.weather.util.CommonUtils;

public class DustForecastUnit {
    
    // member
    private static final String TAG = DustForecastUnit.class.getSimpleName();
    
    private View mViewRoot;
    private ImageView mImageDustForecast;
    private View mViewDustForecastGuide;
    
    // interface
    public interface OnDustForecastUnitListener {
        public void onClickCloseDustForecast();
    }
    
    public DustForecastUnit(final Activity activity, final OnDustForecastUnitListener listener) {
        wLog.d(TAG, "DustForecastUnit()");
        
        mViewRoot = activity.findViewById(R.id.main_dust_forecast_layout);
        // The empty click listener makes the panel clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        mViewRoot.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // swallows clicks on the layout
            }
        });
        mImageDustForecast = (ImageView) activity.findViewById(R.id.main_dust_forecast_image);
        mViewDustForecastGuide = activity.findViewById(R.id.main_dust_forecast_guide);
        
        activity.findViewById(R.id.main_dust_forecast_close).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onClickCloseDustForecast();
            }
        });
        activity.findViewById(R.id.main_dust_forecast_update).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The update runs off the main thread and nothing here waits for it; the panel
                // changes only when display is called again.
                new Thread() {
                    
                    @Override
                    public void run() {
                        DustForecastUpdate.update(activity);
                    }
                }.start();
            }
        });
    }
    
    public View getRootView() {
        return mViewRoot;
    }
    
    public int getVisibility() {
        return mViewRoot.getVisibility();
    }
    
    public void display() {
        wLog.d(TAG, "display()");
        
        // A null photo means none is available yet; in both branches exactly one of the image and
        // the guide ends up visible.
        Bitmap bitmap = DustForecastUpdate.getPhoto();
        if (bitmap != null) {
            mImageDustForecast.setVisibility(View.VISIBLE);
            mViewDustForecastGuide.setVisibility(View.GONE);
            
            // Passes 85% of the width and 90% of the height, truncated to int, plus 0 and 0, then
            // inverts the colors of the result; a 1000×800 photo passes 850 and 720.
            bitmap = CommonUtils.applyNegativeEffect(CommonUtils.cropBitmap(bitmap, (int) (bitmap.getWidth() * 0.85), (int) (bitmap.getHeight() * 0.9), 0, 0));
            mImageDustForecast.setImageBitmap(bitmap);
            CommonUtils.setPhotoViewAttacher(mImageDustForecast);
        } else {
            mImageDustForecast.setVisibility(View.GONE);
            mViewDustForecastGuide.setVisibility(View.VISIBLE);
        }
    }
}
