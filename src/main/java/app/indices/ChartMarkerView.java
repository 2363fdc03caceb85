package app.indices;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.canadastocks.markets.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shows the highlighted entry's value and its date label above the touched point.
 */
public class ChartMarkerView extends MarkerView {
 
    /** Custom TextView to display the current marker label on the chart */
	private TextView indices;
	ArrayList<String> dates;
	
	/**
	 * Constructor. Sets up the MarkerView with a custom layout resource and the labels for each x index.
	 *
	 * @param context
	 * @param layoutResource the layout resource to use for the MarkerView
	 * @param dates the labels shown next to the value
	 */
	public ChartMarkerView(Context context, int layoutResource, ArrayList<String> dates)
    {
        super(context, layoutResource);
        this.dates = dates;
        indices = (TextView) findViewById(R.id.indices);
    }
	
	//To set the position of the marker, edit the value of offset
	@Override
    public int getXOffset(float xpos) {
        // The offset is in pixels. Within 50 px of the left edge the marker starts at the point,
        // and within 50 px of the screen's right edge it ends at the point. Otherwise it is
        // centred, so a 200 px marker gets an x offset of -100.
        float offset = 50;
 
        if(xpos < offset)
            return 0;
 
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
 
        if(dm.widthPixels - xpos < offset || dm.widthPixels - xpos < 0) // near screen end
            return -getWidth();
 
        return -getWidth() / 2;
    }
 
    @Override
    public int getYOffset(float ypos) {
        // Moves the marker up by its full height so it sits entirely above the point.
        return -getHeight();
    }

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// For example, 0.5 shows as "0.50" and 1234.567 as "1234.57".
		NumberFormat formatter = new DecimalFormat("#0.00");
		// dates must hold a label for every x index the chart can highlight.
		String date = dates.get(e.getXIndex());
		indices.setText(formatter.format(e.getVal()) + ", " + date);
	}


}
