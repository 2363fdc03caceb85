/*
 * Stand-in for the MPAndroidChart 2.x API (com.github.mikephil.charting), which no package
 * registry reachable here serves. Written from the app's calls only; it holds just what the app uses.
 */
package com.github.mikephil.charting.components;

/**
 * Settings of the chart's x axis (the date labels).
 */
public class XAxis {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean avoidFirstLastClipping;
    private int spaceBetweenLabels = 4;
    private float xOffset = 5f;
    private XAxisPosition position = XAxisPosition.TOP;

    public enum XAxisPosition {
        TOP, BOTTOM, BOTTOM_INSIDE
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}
