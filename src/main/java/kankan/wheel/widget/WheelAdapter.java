package kankan.wheel.widget;

/**
 * The items a wheel shows, by index.
 */
public interface WheelAdapter {

	/**
	 * @return the text of the item, or null when the index is out of range
	 */
	String getItem(int index);

	int getItemsCount();

	/**
	 * @return the longest item length in characters, a width hint for the wheel
	 */
	int getMaximumLength();
}
