/*
 * Plain holder for one parsed warning snapshot: text, effect time and both images.
 */
package dradatra.weather.warning;

import android.graphics.Bitmap;

public class WarningData {

    public String contentMain;
    public String contentPreliminary;
    public String takeEffectTime;
    public Bitmap imageMain;
    public Bitmap imagePreliminary;

}
