/*
 * Seek bar that marks ticks by clearing thin transparent vertical strips through its own drawing
 * at the given progress values, and consumes every touch so the user cannot drag it.
 */
package dradatra.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public final class TickSeekBar
extends AppCompatSeekBar {
    public static final int classInitMarker;
    public final Paint paint;
    public int[] ticks;

    public TickSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Flag 1 is ANTI_ALIAS_FLAG; CLEAR mode erases the pixels under each rectangle instead of
        // painting over them.
        Paint paint = new Paint(1);
        paint.setColor(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.paint = paint;
        this.ticks = new int[0];
        // Layer type 2 is LAYER_TYPE_HARDWARE; the offscreen layer limits CLEAR to this view's own
        // pixels instead of erasing through to whatever lies behind the view.
        this.setLayerType(2, null);
    }

    public final void setTicks(int ... ticks) {
        // Stores the array as given and does not redraw; the new ticks appear on the next onDraw.
        this.ticks = ticks;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Returns true without calling super, so every touch event is consumed and touch never
        // changes the progress.
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = 1.0f * (float)this.getWidth();
        float height = 1.0f * (float)this.getHeight();
        float max = this.getMax();
        // Each strip is 0.4% of the view width, centred at tick / max of the width: on a 500 px
        // bar with max 100, tick 25 clears x from 124 to 126.
        float halfTickWidth = 4.0E-3f * width / 2.0f;
        int[] ticks = this.ticks;
        int count = ticks.length;
        int index = 0;
        // Clears a thin vertical strip at each tick position
        while (index < count) {
            float tick = 1.0f * (float)ticks[index];
            canvas.drawRect(tick / max * width - halfTickWidth, 0.0f, tick / max * width + halfTickWidth, height, this.paint);
            ++index;
        }
    }

    static {
        classInitMarker = 0;
    }

}
