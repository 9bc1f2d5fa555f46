/*
 * Stand-in for MPAndroidChart's LineDataSet (not served by the registry): one line's points and
 * how LineChart draws them. Sizes are in pixels, as the callers pass them.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final List<Integer> colors = new ArrayList<>(List.of(Color.BLACK));
    private final List<Integer> circleColors = new ArrayList<>(List.of(Color.BLACK));
    private float lineWidth = 1f;
    /**
     * Zero means no value labels until a size is set, whereas MPAndroidChart draws labels by
     * default and takes the size in dp.
     */
    private float valueTextSize = 0f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    /**
     * Zero means no circles by default, whereas MPAndroidChart draws circles unless they are
     * switched off and takes radii in dp.
     */
    private float circleRadius = 0f;
    private int circleHoleColor = Color.WHITE;
    private float circleHoleRadius = 0f;

    public LineDataSet(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** Line colours, one per segment in turn. */
    public List<Integer> getColors() {
        return colors;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    /** Outer circle colours, one per point in turn. */
    public List<Integer> getCircleColors() {
        return circleColors;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }
}
