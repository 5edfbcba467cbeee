/*
 * A WheelView with no behaviour of its own. Each constructor only passes its arguments to the
 * matching WheelView constructor.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel that shows a ListWheelAdapter's items.
 */
public class ListWheelView extends WheelView {

	public ListWheelView(Context context) {
		super(context);
	}

	public ListWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
