package com.zalmevik.ms.hiscontrol.servicecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsScreenInfo;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 * 
 */
public final class ViewfinderView extends View {
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 100L;
	private static final int OPAQUE = 0xFF;
	private static final int aOPAQUE = 0x0F;
	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private final int framecornercolor;
	private int scannerAlpha;
	private Bitmap resultBitmap;

	private final int viewfinder_resultBorder;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);

		viewfinder_resultBorder = resources.getColor(R.color.viewfinder_resultBorder);
		framecornercolor = resources.getColor(R.color.frame_rect_corner);
		scannerAlpha = 0;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// The frame is fixed rather than taken from the camera. It is inset 70 px on each side and
		// spans 230 px vertically, from 215 px above mid-screen to 15 px below. On a 1080x1920
		// screen that is x 70..1010, y 745..975.
		Rect frame = new Rect();
		frame.left = 70;
		frame.top = UtilsScreenInfo.screenHeight / 2 - 215;
		frame.right = UtilsScreenInfo.screenWidth - 70;
		frame.bottom = UtilsScreenInfo.screenHeight / 2 + 15;

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The +1 offsets leave the frame's right and bottom edge pixels unmasked, so the clear
		// area includes both edges.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// In result mode the frame interior is filled too, so the whole view takes resultColor
			// behind the bitmap.
			canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.bottom + 1, paint);

			// Draw the opaque result bitmap
			paint.setAlpha(OPAQUE);
			// The bitmap is drawn at (10,10), not inside the frame. The four lines below outline
			// it at its own size.
			canvas.drawBitmap(resultBitmap, 10, 10, paint);

			
			int mheight = resultBitmap.getHeight();
			int mlength = resultBitmap.getWidth();
			Log.e("test", "mheight="+mheight+"  mlength="+mlength);
			paint.setColor(viewfinder_resultBorder);
			canvas.drawLine(10, 10, 10, mheight+10, paint);
			canvas.drawLine(10, 10,mlength+10, 10, paint);
			canvas.drawLine(mlength+10, 10 ,mlength+10, mheight+10 , paint);
			canvas.drawLine(10, mheight+10, mlength+10, mheight+10, paint);
		} else {

			// Draw the corners of the framing rect
			paint.setColor(framecornercolor);
			// Each corner is two 6 px bars, 55 px long and inset 5 px from the frame edge. Every
			// pair mirrors the top-left pair.
			canvas.drawRect(frame.left + 5, frame.top + 5, frame.left + 11, frame.top + 60, paint);
			canvas.drawRect(frame.left + 5, frame.top + 5, frame.left + 60, frame.top + 11, paint);

			canvas.drawRect(frame.right - 11, frame.top + 5, frame.right - 5, frame.top + 60, paint);
			canvas.drawRect(frame.right - 60, frame.top + 5, frame.right - 5, frame.top + 11, paint);

			canvas.drawRect(frame.left + 5, frame.bottom - 60, frame.left + 11, frame.bottom - 5, paint);
			canvas.drawRect(frame.left + 5, frame.bottom - 11, frame.left + 60, frame.bottom - 5, paint);

			canvas.drawRect(frame.right - 11, frame.bottom - 60, frame.right - 5, frame.bottom - 5, paint);
			canvas.drawRect(frame.right - 60, frame.bottom - 11, frame.right - 5, frame.bottom - 5, paint);

			// Draw a "laser scanner" line through the middle to show
			// decoding is active
			paint.setColor(laserColor);
			paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
			// The index wraps after 8 steps. At one step per 100 ms redraw, the laser pulses once
			// every 0.8 s.
			scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
			// The laser runs across the vertical middle, 115 px below frame.top for the 230 px
			// frame.
			int middle = frame.height() / 2 + frame.top;
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

			// Request another update at the animation interval, but only
			// repaint the framing rect, not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap instead of the live scanning display.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
