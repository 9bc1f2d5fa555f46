/*
 * Stand-in for MPAndroidChart's ComponentBase (not served by the registry): a chart part that
 * callers switch on or off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
