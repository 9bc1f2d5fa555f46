/*
 * Stand-in for MPAndroidChart's XAxis (not served by the registry). The callers switch it off;
 * this stand-in draws no axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
