/*
 * Stand-in for MPAndroidChart's Description (not served by the registry). The callers clear the
 * chart's description; this stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Description {
}
