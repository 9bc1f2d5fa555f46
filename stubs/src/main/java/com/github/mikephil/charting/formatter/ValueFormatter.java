/*
 * Stand-in for MPAndroidChart's ValueFormatter (not served by the registry): turns a point's
 * value into the label drawn above it. Callers override getFormattedValue.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
