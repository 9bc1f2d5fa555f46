/*
 * Stand-in for MPAndroidChart's LineChart (not served by the registry): a plain View that draws
 * the given lines with Canvas, scaled into the view less its extra offsets (in dp), with circles
 * and value labels where the data sets ask for them. No touch, axes, legend or description are
 * drawn; the callers switch those off.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    /**
     * With this text left unset an empty chart draws nothing here, whereas MPAndroidChart shows
     * its own default no-data text.
     */
    private String noDataText;
    private int maxVisibleValueCount = 100;
    private float extraLeft, extraTop, extraRight, extraBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in answers no touch (no zoom, drag or highlight), whatever is set. */
    public void setTouchEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Value labels are drawn only while the chart holds at most this many points. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setExtraLeftOffset(float dp) {
        extraLeft = dp;
    }

    public void setExtraTopOffset(float dp) {
        extraTop = dp;
    }

    public void setExtraRightOffset(float dp) {
        extraRight = dp;
    }

    public void setExtraBottomOffset(float dp) {
        extraBottom = dp;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        int count = 0;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                    count++;
                }
            }
        }
        // This branch also runs when data is set but holds no points, while MPAndroidChart shows
        // its no-data text only when no data is set.
        if (count == 0) {
            if (noDataText != null) {
                paint.setColor(Color.GRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(dp(12));
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        // Only the left axis limits are applied, so limits set on the right axis are ignored.
        // Unlike MPAndroidChart's YAxis, no space is added above or below the data, so the highest
        // and lowest points lie on the plot edges.
        if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) yMax = axisLeft.getAxisMaximum();
        if (xMax <= xMin) { xMin -= 1; xMax += 1; }
        if (yMax <= yMin) { yMin -= 1; yMax += 1; }
        float left = dp(extraLeft), top = dp(extraTop);
        float w = getWidth() - dp(extraRight) - left, h = getHeight() - dp(extraBottom) - top;
        boolean values = count <= maxVisibleValueCount;

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int n = entries.size();
            float[] px = new float[n], py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = left + (entries.get(i).getX() - xMin) / (xMax - xMin) * w;
                py[i] = top + (yMax - entries.get(i).getY()) / (yMax - yMin) * h;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < n; i++) {
                paint.setColor(pick(set.getColors(), i - 1));
                canvas.drawLine(px[i - 1], py[i - 1], px[i], py[i], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n && set.getCircleRadius() > 0; i++) {
                paint.setColor(pick(set.getCircleColors(), i));
                canvas.drawCircle(px[i], py[i], set.getCircleRadius(), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px[i], py[i], set.getCircleHoleRadius(), paint);
            }
            if (!values || set.getValueTextSize() <= 0 || Color.alpha(set.getValueTextColor()) == 0) {
                continue;
            }
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(set.getValueTextSize());
            paint.setTypeface(set.getValueTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            float lift = Math.max(set.getCircleRadius(), set.getLineWidth()) + dp(4);
            for (int i = 0; i < n; i++) {
                String label = set.getValueFormatter().getFormattedValue(entries.get(i).getY());
                canvas.drawText(label, px[i], py[i] - lift, paint);
            }
        }
    }

    private static int pick(List<Integer> colors, int i) {
        return colors.isEmpty() ? Color.BLACK : colors.get(i % colors.size());
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
