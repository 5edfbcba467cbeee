package kankan.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * It contains callback methods that will fire on different wheel scrolling
 * phases. Such as
 * <ol>
 * <li>Scrolling is started - onScrollingStarted()
 * <li>Scrolling is finished - onScrollingFinished()
 * </ol>
 */
public interface ListOnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(ListWheelView wheel);

	/**
	 * Callback method to be invoked when scrolling finished.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(ListWheelView wheel);
}
