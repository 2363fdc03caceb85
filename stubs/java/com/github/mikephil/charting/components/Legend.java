/*
 * Stand-in for the MPAndroidChart 2.x API (com.github.mikephil.charting), which no package
 * registry reachable here serves. Written from the app's calls only; it holds just what the app uses.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend; only whether it is shown.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
