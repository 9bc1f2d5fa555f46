/*
 * Configures an MPAndroidChart LineChart as a bare temperature line with no axes, legend, touch or
 * description, and redraws it from lists of entries. When the spread of values is small, the
 * public draw overloads fix the Y-axis bounds so a flat series keeps room around its labels. They
 * then pass the built LineData to a private draw that sets the data, the bottom offset and the
 * view width. Past values use lineColor with formatted degree labels, while later values use a
 * faded textColor with no labels.
 */
package dradatra.weather.activity.main.tools

import android.os.Build
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.Utils
import dradatra.library.tools.Log
import dradatra.weather.R

internal class Chart(private val view: LineChart, padding: Float, private val lineColor: Int, private val textColor: Int)
{
    private val log = Log("Chart")
    /**
     * Dividing the pixel size by density gives a dp value; for example, 33px at density 3 gives
     * 11.
     */
    private val textSize = view.resources.getDimensionPixelSize(R.dimen.chart_temperature_text) / view.resources.displayMetrics.density
    private val valueFormatter = object : ValueFormatter() {
        // Decimals are truncated by toInt: 12.7 gives " 12˚" and -3.2 gives "-3˚", with a trailing
        // space added only below API 34.
        override fun getFormattedValue(value: Float): String
        {
            return (if (value < 0f) "" else " ") +
                    value.toInt().toString() + "˚" +
                    (if (value < 0f && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) " " else "")
        }
    }



    init
    {
        view.setTouchEnabled(false)

        view.description = null
        view.setNoDataText(null)

        view.xAxis.isEnabled = false

        view.axisRight.isEnabled = false

        view.axisLeft.isEnabled = false

        view.legend.isEnabled = false

        // A high limit keeps value labels drawn however many points the chart holds.
        view.setMaxVisibleValueCount(10000)

        view.setExtraLeftOffset(padding)
        view.setExtraTopOffset(22f)
        view.setExtraRightOffset(padding)
        view.setExtraBottomOffset(0f)
    }


    fun draw(pastEntries: List<Entry>, width: Int, entries: List<Entry>?)
    {
        // Null or empty entries mean only past values are drawn, so pastEntries must then be
        // non-empty because maxBy throws on an empty list.
        val isOnlyPastTime = entries == null || entries.isEmpty()

        if (isOnlyPastTime)
        {    // Y축 크기 재설정
            // min holds the largest y and max the smallest, so min - max is the spread. For
            // example, 10 to 12 has a spread of 2 and gives bounds 8..14, 10 to 13 gives 9..14,
            // and wider spreads let the chart choose.
            var min = pastEntries.maxBy { it.y }.y
            var max = pastEntries.minBy { it.y }.y
            if (min - max <= 2)
            {
                min += 2
                max -= 2
                view.axisLeft.axisMaximum = min
                view.axisLeft.axisMinimum = max
            }
            else if (min - max <= 3)
            {
                min++
                max--
                view.axisLeft.axisMaximum = min
                view.axisLeft.axisMinimum = max
            }
            else
            {
                view.axisLeft.resetAxisMaximum()
                view.axisLeft.resetAxisMinimum()
            }
        }
        else
        {
            // When later values are present, the chart picks its own bounds across both data sets.
            view.axisLeft.resetAxisMaximum()
            view.axisLeft.resetAxisMinimum()
        }
        val data = if (isOnlyPastTime) LineData(toDataSet(pastEntries))
                   else LineData(toDataSet(pastEntries), toOvertTimeDataSet(entries!!))
        // Adds an extra bottom offset of 30 when only past values are shown, and none otherwise.
        draw(data, width, if (isOnlyPastTime) 30f else 0f)
    }


    fun draw(width: Int, entries: List<Entry>, animationEnded: Boolean)
    {
        // Y축 크기 재설정
        val min = entries.maxBy { it.y }.y
        // As above, min is the largest y and max the smallest.
        val max = entries.minBy { it.y }.y
        // With animationEnded the chart pads more below the line, else more above it. Example: y from
        // 10 to 11 gives 8..12 with it, else 9..13.
        if (min - max <= 1)
        {
            if (animationEnded)
            {
                view.axisLeft.axisMaximum = min + 1
                view.axisLeft.axisMinimum = max - 2
            }
            else
            {
                view.axisLeft.axisMaximum = min + 2
                view.axisLeft.axisMinimum = max - 1
            }
        }
        else if (min - max <= 2)
        {
            if (animationEnded)
            {
                // Example: 10 to 12 gives 8.5..12.5 with animationEnded, and 9.5..13.5 otherwise.
                view.axisLeft.axisMaximum = min + 0.5f
                view.axisLeft.axisMinimum = max - 1.5f
            }
            else
            {
                view.axisLeft.axisMaximum = min + 1.5f
                view.axisLeft.axisMinimum = max - 0.5f
            }
        }
        else if (min - max <= 3)
        {
            if (animationEnded)
            {
                // Only one bound is fixed here. For example, 10 to 13 with animationEnded fixes
                // the bottom at 9 and lets the chart pick the top.
                view.axisLeft.resetAxisMaximum()
                view.axisLeft.axisMinimum = max - 1
            }
            else
            {
                view.axisLeft.axisMaximum = min + 1
                view.axisLeft.resetAxisMinimum()
            }
        }
        else
        {
            view.axisLeft.resetAxisMaximum()
            view.axisLeft.resetAxisMinimum()
        }

        draw(LineData(toDataSet(entries)), width, 0f)
    }


    private fun draw(data: LineData, width: Int, bottomMargin: Float)
    {
        view.data = data
        view.setExtraBottomOffset(bottomMargin)
        // The cast requires the view to already have layout params, and reassigning them makes the
        // new width take effect.
        val lp = view.layoutParams as ViewGroup.LayoutParams
        lp.width = width
        view.layoutParams = lp

        if (width > 10000)
        {
            OneShotPreDrawListener.add(view) {
            }
        }
    }


    /**
     * Applies alpha 110 of 255 to textColor's RGB; because of LazyThreadSafetyMode.NONE, it must
     * be read from one thread only.
     */
    private val subColor by lazy(LazyThreadSafetyMode.NONE) { Color.argb(110, Color.red(textColor), Color.green(textColor), Color.blue(textColor)) }


    /**
     * Later values get a thin faded line and labels hidden by zero size and a transparent color.
     * Each dot's hole matches its circle in size and color, so it shows as a solid faded dot.
     */
    private fun toOvertTimeDataSet(entries: List<Entry>) = LineDataSet(entries).apply {
        val color = subColor
        colors.run {
            clear()
            add(color)
        }
        lineWidth = Utils.convertDpToPixel(0.8f)
        valueTextSize = Utils.convertDpToPixel(0f)
        setValueTextColor(Color.TRANSPARENT)

        circleRadius = Utils.convertDpToPixel(1.95f)
        val circleColor = subColor
        circleColors.run {
            clear()
            add(circleColor)
        }
        circleHoleColor = subColor
        circleHoleRadius = Utils.convertDpToPixel(1.95f)
    }


    private fun toDataSet(pastEntries: List<Entry>) = LineDataSet(pastEntries).apply {
        colors.run {
            clear()
            add(lineColor)
        }
        lineWidth = Utils.convertDpToPixel(1.6f)

        // textSize holds a dp value, which is converted here.
        valueTextSize = Utils.convertDpToPixel(textSize)
        setValueTextColor(textColor)
        valueTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)

        valueFormatter = this@Chart.valueFormatter

        // The 5dp circle is transparent, so each point shows as a white 3dp hole.
        circleRadius = Utils.convertDpToPixel(5f)
        circleColors.run {
            clear()
            add(Color.TRANSPARENT)
        }
        circleHoleRadius = Utils.convertDpToPixel(3f)
        circleHoleColor = Color.WHITE
    }
}
