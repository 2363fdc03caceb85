/*
 * Stand-in for the MPAndroidChart 2.x API (com.github.mikephil.charting), which no package
 * registry reachable here serves. Written from the app's calls only; it holds just what the app uses.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A line data set as the chart reads it.
 */
public interface ILineDataSet {

    int getEntryCount();

    /** The entry at this x index, or null when there is none. */
    Entry getEntryForXIndex(int xIndex);

    int getColor();
}
