/*
 * AlertDialog that, when created, anchors its window to the bottom edge and stretches it to the
 * full pixel width of the default display.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

public class CustomAlertDialog extends AlertDialog {

	protected CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.BOTTOM);
		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is read once, when the dialog is created.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}
}
