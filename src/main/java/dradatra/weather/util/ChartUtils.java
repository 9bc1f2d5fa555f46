/*
 * Renders a list of entries as one styled line chart in a horizontally sized view. The caller
 * fills a ChartData with the chart view, the entries, and color and dimension resource IDs, then
 * calls draw. draw builds a single data set and labels each point with its value plus the celsius
 * suffix string. It then hides axes, legend, description and touch, and finally sets the view's
 * layout width from the entry count, so each point gets a fixed-width slot.
 */
package dradatra.weather.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Dimension;
import android.support.v4.content.res.ResourcesCompat;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;

public class ChartUtils {

    private static final String TAG = ChartUtils.class.getSimpleName();

    private ChartUtils() {
        throw new AssertionError();
    }

    /**
     * Parameter bundle read by draw, which checks none of it. chartView and entries must be set
     * and every resource ID must resolve, except itemWidthOffsetResId, where 0 means no gap
     * between items.
     */
    public static class ChartData {
        @ColorRes
        public int textColorResId;
        @ColorRes
        public int lineColorResId;
        public LineChart chartView;
        public List<Entry> entries;
        public boolean floatDataFormat;
        @DimenRes
        public int itemWidthResId;
        @DimenRes
        public int itemWidthOffsetResId;
        /**
         * Extra left and right padding passed to setExtraOffsets; the top offset is fixed at 20
         * and the bottom at 0.
         */
        @Dimension
        public float extraOffsetHorizontal;
    }

    public static void draw(final Context context, final ChartData chartData) {
        wLog.d(TAG, "draw() - floatDataFormat: " + chartData.floatDataFormat);

        Resources resources = context.getResources();
        int whiteColor = ResourcesCompat.getColor(resources, R.color.white, null);
        int lineColor = ResourcesCompat.getColor(resources, chartData.lineColorResId, null);
        int textColor = ResourcesCompat.getColor(resources, chartData.textColorResId, null);

        // The label is null because the legend is disabled further down; all points share this one
        // data set and its line color.
        LineDataSet lineDataSet = new LineDataSet(chartData.entries, null);
        lineDataSet.setColor(lineColor);
        lineDataSet.setLineWidth(1.6f);

        lineDataSet.setCircleRadius(3f);
        lineDataSet.setValueTextColor(textColor);

        // Fill and hole are both white, so points appear as solid white dots on the colored line.
        lineDataSet.setCircleColor(whiteColor);
        lineDataSet.setCircleColorHole(whiteColor);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // One x label per entry, "0" up to "n-1"; the x axis is hidden, so these labels only feed
        // the LineData constructor.
        List<String> xVals = new ArrayList<>();
        int listSize = chartData.entries.size();
        for (int i = 0; i < listSize; i++) {
            xVals.add(String.valueOf(i));
        }

        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextSize(context.getResources().getInteger(R.integer.chart_temperature_text_size));
        lineData.setValueTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex
                    , ViewPortHandler viewPortHandler) {
                // The text is a leading space, the number and the celsius suffix. In integer mode
                // the cast truncates toward zero, so 23.7 shows as 23 and -0.6 as 0; float mode
                // keeps the float's own text, such as 23.5.
                StringBuilder sb = new StringBuilder();
                sb.append(" ");

                if (chartData.floatDataFormat) {
                    sb.append(value);
                } else {
                    sb.append((int) value);
                }

                sb.append(context.getString(R.string.celsius));

                return sb.toString();
            }
        });

        chartData.chartView.setDescription(null);
        chartData.chartView.setTouchEnabled(false);
        chartData.chartView.getXAxis().setEnabled(false);
        chartData.chartView.getAxisRight().setEnabled(false);
        chartData.chartView.getAxisLeft().setEnabled(false);
        chartData.chartView.getLegend().setEnabled(false);

        chartData.chartView.setData(lineData);

        chartData.chartView.setExtraOffsets(chartData.extraOffsetHorizontal, 20, chartData.extraOffsetHorizontal, 0);

        // Redraws once data and offsets are in place; setting the layout params below also
        // requests a new layout.
        chartData.chartView.invalidate();

        // Width is one item per entry plus the optional gaps between items
        int dataCount = chartData.entries.size();
        // Example: an item width of 40px, a gap of 8px and 5 entries give 5*40 + 4*8 = 232px.
        int chartWidth = resources.getDimensionPixelOffset(chartData.itemWidthResId) * dataCount;
        if (0 != chartData.itemWidthOffsetResId) {
            chartWidth += resources.getDimensionPixelOffset(chartData.itemWidthOffsetResId) * (dataCount - 1);
        }

        // The chart must already have layout params, as it does when inflated from a layout; the
        // computed width replaces whatever width the layout declared.
        ViewGroup.LayoutParams layoutParams = chartData.chartView.getLayoutParams();
        layoutParams.width = chartWidth;
        chartData.chartView.setLayoutParams(layoutParams);
    }
}
