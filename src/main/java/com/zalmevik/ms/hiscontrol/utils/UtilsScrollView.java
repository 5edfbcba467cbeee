/*
 * Lays each child out at i times the view's width and moves between them by scrolling its own
 * content, with a Scroller animating each snap through computeScroll. onInterceptTouchEvent takes
 * a gesture from the children once it moves past the touch slop or starts during a snap.
 * onTouchEvent then drags the content and, on release, picks the page from fling speed or
 * position. mCurScreen is the page last reported; layout and snaps scroll to it.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: its children are pages as wide as the view, side by side. A swipe moves one
 * page at a time (a fast fling goes to the next page, a slow drag to the nearest one), and each
 * change of page is reported to the OnViewChangeListener.
 */
public class UtilsScrollView extends ViewGroup {
	/**
	 * Pixels per second; a release faster than this moves one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private OnViewChangeListener mListener;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private boolean mDragging;

	public UtilsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly this view's size, so every page fills the view.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Layout does not jump over a snap still animating; otherwise it keeps the current page
		// aligned after a size change.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** Scrolls to the page (kept within the pages) and reports it when it changed. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in milliseconds, so a 300-pixel move takes 300 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mListener != null) {
				mListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once dragging starts it stays on for the rest of the gesture.
			mDragging = mDragging || Math.abs(ev.getX() - mLastMotionX) > mTouchSlop;
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left from x=200 to x=180 scrolls by +20, towards the next page.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int width = getWidth();
			// Positive velocity is a rightward fling, which goes back one page.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else if (width > 0) {
				// Rounds to the nearest page: width 400 and scrollX 650 give (650+200)/400 = 2.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}
}
