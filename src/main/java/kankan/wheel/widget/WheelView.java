package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item sits in the middle band with the label beside it, the items
 * around it above and below. A drag or a fling moves the current item; a cyclic wheel wraps.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint labelPaint;
	private Paint bandPaint;
	private float textSize;
	private int itemHeight;

	/** How far, in pixels, the items are dragged down from their rest place. */
	private float scrollOffset;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastFlingY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		itemHeight = (int) (textSize * 2);
		itemPaint = newPaint(0xFF888888, Paint.Align.CENTER);
		valuePaint = newPaint(0xFF000000, Paint.Align.CENTER);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint = newPaint(0xFF000000, Paint.Align.LEFT);
		bandPaint = new Paint();
		bandPaint.setColor(0x3300A0E0);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	private Paint newPaint(int color, Paint.Align align) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		return paint;
	}

	/**
	 * Sets the items. The current item is kept; one past the new end moves to the last item and
	 * the listeners are told, so that a day wheel shortened to 30 days never keeps day 31.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= itemsCount()) {
			setCurrentItem(itemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item and tells the listeners if it differs from the current one. An index out of
	 * range wraps on a cyclic wheel and is ignored on another one, as it is without items.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private String itemText(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = Math.max(adapter == null ? 0 : adapter.getMaximumLength(), 1);
		float width = valuePaint.measureText("0") * chars + textSize * 2;
		if (label != null) {
			width += labelPaint.measureText(label);
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = Math.max(1, h / VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2;
		int reach = VISIBLE_ITEMS / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset + baseline;
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemPaint);
			if (i == 0 && label != null) {
				canvas.drawText(label, centerX + valuePaint.measureText(text) / 2 + textSize / 4, y,
						labelPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(flingStep);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll(-distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastFlingY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			post(flingStep);
			return true;
		}
	};

	private final Runnable flingStep = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastFlingY);
			lastFlingY = y;
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	/**
	 * Moves the items down by delta pixels; each whole item passed makes the one above (or below,
	 * when moving up) the current item.
	 */
	private void doScroll(float delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += delta;
		int steps = (int) (scrollOffset / itemHeight);
		if (steps != 0) {
			int target = currentItem - steps;
			scrollOffset -= steps * itemHeight;
			if (!cyclic && (target < 0 || target >= count)) {
				target = target < 0 ? 0 : count - 1;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
			setCurrentItem(target);
		}
		invalidate();
	}

	/** Settles on the item nearest the middle band. */
	private void justify() {
		if (scrollOffset > itemHeight / 2f) {
			doScroll(itemHeight - scrollOffset);
		} else if (scrollOffset < -itemHeight / 2f) {
			doScroll(-itemHeight - scrollOffset);
		}
		scrollOffset = 0;
		invalidate();
	}
}
