/*
 * Crops a bitmap to a circle by drawing a filled circle and then drawing the picture over it in
 * SRC_IN mode.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class UtilsPic {
	/**
	 * A round copy of the picture: the largest centred circle, transparent outside.
	 */
	public static Bitmap toRoundBitmap(Bitmap src) {
		int d = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		// SRC_IN keeps source pixels only where the circle made the canvas opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Offsets centre the picture: a 200x100 source gives d=100 and is drawn at x=-50, cutting
		// 50 pixels off each side.
		canvas.drawBitmap(src, (d - src.getWidth()) / 2f, (d - src.getHeight()) / 2f, paint);
		return out;
	}
}
