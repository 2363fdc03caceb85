/*
 * Formats Y-axis labels with exactly two decimals and no digit grouping, so 1234.5 shows as
 * "1234.50", and 0.5 as ".50" because the integer digits are optional.
 */
package app.indices;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class DecimalAxisFormatter implements YAxisValueFormatter {

	private DecimalFormat mFormat;
	
	public DecimalAxisFormatter() {
	   this.mFormat = new DecimalFormat("#####.00");
	}
	
	@Override
	public String getFormattedValue(float value, YAxis axis) {
	   return mFormat.format(value);
	}

	
}
