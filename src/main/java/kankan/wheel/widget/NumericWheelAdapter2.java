package kankan.wheel.widget;

/**
 * The numbers min..max shown with two digits, as on a clock ("07").
 */
public class NumericWheelAdapter2 extends NumericWheelAdapter {

	public NumericWheelAdapter2(int minValue, int maxValue) {
		super(minValue, maxValue);
	}

	@Override
	protected String format(int value) {
		return String.format("%02d", value);
	}
}
