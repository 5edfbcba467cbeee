package kankan.wheel.widget;

/**
 * The simple Array wheel adapter
 */
public class ListWheelAdapter<T> implements WheelAdapter {
	
	/** The default items length */
	public static final int DEFAULT_LENGTH = 3; 
	
	// items
	private T items[];
	/**
	 * Only reported through getMaximumLength; it never limits how many items are shown.
	 */
	private int length;
	
	/**
	 * Constructor
	 * @param items the items
	 * @param length the maximum length
	 */
	public ListWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	/**
	 * Constructor
	 * @param items the items
	 */
	public ListWheelAdapter(T items[]) {
		// Uses DEFAULT_LENGTH, so the maximum length is 3.
		this(items, DEFAULT_LENGTH);
	}

	/* (non-Javadoc)
	 * @see kankan.wheel.widget.WheelAdapter#getItem(int)
	 */
	public String getItem(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			return items[index].toString();
		} 
		return null;
	}

	/* (non-Javadoc)
	 * @see kankan.wheel.widget.WheelAdapter#getItemsCount()
	 */
	public int getItemsCount() {
		return items.length;
	}
	
	/* (non-Javadoc)
	 * @see kankan.wheel.widget.WheelAdapter#getMaximumLength()
	 */
	public int getMaximumLength() {
		return length;
	}
}
