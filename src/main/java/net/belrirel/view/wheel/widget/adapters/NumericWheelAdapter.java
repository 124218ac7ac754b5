package net.belrirel.view.wheel.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {   
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format = "%02d";

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The format is applied to the hour and the minute separately, so it must take a single
		// integer.
		this.format = format;
	}
	
	/**
	 * Constructor
	 * @param context the current context
	 */
	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, "%02d");
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// each value is a half-hour step, shown as hour:minute
			int value = minValue + index;
			// For example, value 17 gives "08:30" and value 18 gives "09:00" with "%02d". The
			// defaults 0..9 run from "00:00" to "04:30".
			int hour=value/2;
			int min=(value%2==1)?30:value%2;
			String formath=String.format(format, hour);
			String formatm=String.format(format, min);
			return String.format(format, hour)+":"+String.format(format, min);
		}
		// Returns null for an index outside 0..count-1.
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 0 and max 9 give 10 items.
		return maxValue - minValue + 1;
	}
}
