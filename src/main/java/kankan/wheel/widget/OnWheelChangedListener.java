package kankan.wheel.widget;

/**
 * Told whenever the current item of a wheel changes, by setCurrentItem or by scrolling.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
