/*
 * Stand-in for the MPAndroidChart 2.x API (com.github.mikephil.charting), which no package
 * registry reachable here serves. Written from the app's calls only; it holds just what the app uses.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A line chart view. No renderer: it keeps the data, axes, legend and marker it is given, and
 * draws only a plain line of the first data set's values.
 */
public class LineChart extends View {
    private LineData data;
    private MarkerView markerView;
    private Highlight highlight;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "";
    private String description = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean drawMarkerViews = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
    }

    public LineData getData() {
        return data;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Highlights the entry at xIndex of the data set and hands it to the marker's
     * refreshContent. An index with no entry clears the highlight.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry entry = null;
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            if (set != null) {
                entry = set.getEntryForXIndex(xIndex);
            }
        }
        if (entry == null) {
            highlight = null;
        } else {
            highlight = new Highlight(xIndex, dataSetIndex);
            if (markerView != null && drawMarkerViews) {
                markerView.refreshContent(entry, highlight);
            }
        }
        invalidate();
    }

    /** The current highlight, or null. */
    public Highlight getHighlight() {
        return highlight;
    }

    /** A touch highlights the point nearest to it on the x axis. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = data.getDataSetByIndex(0).getEntryCount();
            if (count > 0 && getWidth() > 0) {
                int index = Math.round(event.getX() / getWidth() * (count - 1));
                highlightValue(Math.max(0, Math.min(count - 1, index)), 0);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        if (count < 2 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForXIndex(i);
            if (e != null) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float range = max > min ? max - min : 1f;
        Path path = new Path();
        boolean started = false;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForXIndex(i);
            if (e == null) {
                continue;
            }
            float x = getWidth() * i / (float) (count - 1);
            float y = getHeight() - (e.getVal() - min) / range * getHeight();
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(set.getColor());
        canvas.drawPath(path, linePaint);
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setDrawMarkerViews(boolean drawMarkerViews) {
        this.drawMarkerViews = drawMarkerViews;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /** No animation is run; the data shows at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Nothing is cached, so only a redraw is asked for. */
    public void notifyDataSetChanged() {
        invalidate();
    }
}
