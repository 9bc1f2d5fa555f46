/*
 * Stand-in for MPAndroidChart's YAxis (not served by the registry): the value range the lines are
 * scaled to. An unset end follows the data. The callers switch the axis line off; this stand-in
 * draws none.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void resetAxisMaximum() {
        axisMaximum = Float.NaN;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void resetAxisMinimum() {
        axisMinimum = Float.NaN;
    }
}
