/*
 * Stand-in for CustomGauge (pl.pawelkleczkowski.customgauge, not served by the registry): a plain
 * View that draws a half-circle track and, over it, the arc from 0 to the value within 0..end
 * value, shaded from the point start colour to the point end colour.
 */
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * onDraw fits the half circle to half the width or the full height, less a density-scaled stroke,
 * and draws nothing when no radius is left. A value of 250 against an end value of 1000 sweeps 45
 * degrees; the sweep is clamped to 0..180 and is empty when the end value is not positive.
 */
public class CustomGauge extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;
    private int endValue = 1000;
    private int pointStartColor = Color.WHITE;
    private int pointEndColor = Color.WHITE;

    public CustomGauge(Context context) {
        super(context);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    /** Also the "value" property that ObjectAnimator animates. */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    public int getPointStartColor() {
        return pointStartColor;
    }

    public void setPointStartColor(int color) {
        pointStartColor = color;
        invalidate();
    }

    public int getPointEndColor() {
        return pointEndColor;
    }

    public void setPointEndColor(int color) {
        pointEndColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth() / 2f, getHeight()) - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = stroke + radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setShader(null);
        paint.setColor(0x40FFFFFF);
        canvas.drawArc(oval, 180, 180, false, paint);
        float part = endValue <= 0 ? 0 : Math.max(0, Math.min(1, value / (float) endValue));
        paint.setColor(Color.WHITE);
        paint.setShader(new LinearGradient(cx - radius, 0, cx + radius, 0,
                pointStartColor, pointEndColor, Shader.TileMode.CLAMP));
        canvas.drawArc(oval, 180, 180 * part, false, paint);
    }
}
