/*
 * Supplies the whole numbers from min to max as wheel items, each passed through an overridable
 * format.
 */
package kankan.wheel.widget;

/**
 * The numbers min..max; item i is min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return format(minValue + index);
		}
		return null;
	}

	protected String format(int value) {
		return Integer.toString(value);
	}

	public int getItemsCount() {
		// For example, 0..59 gives 60 items. A max below min gives zero or fewer, and getItem then
		// returns null for every index.
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		return Math.max(format(minValue).length(), format(maxValue).length());
	}
}
