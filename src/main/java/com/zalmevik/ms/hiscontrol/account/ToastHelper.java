/*
 * Shows a message in a custom toast layout, reusing one static Toast built on the application
 * context, so each call replaces the view and duration of that same Toast before showing it.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;

public class ToastHelper {
	public static Context mContext = null;
	public static Toast mToast = null;

	private static Toast getToast(Context ctx) {
		// The application context keeps the caller's activity out of the static fields.
		mContext = ctx.getApplicationContext();
		if (null == mToast)
			mToast = new Toast(mContext);
		return mToast;
	}

	public static void show(Context context, String message, int duration) {
		mToast = getToast(context);
		RelativeLayout layout = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.toast_helper, null);
		TextView text = (TextView) layout.findViewById(R.id.showtext);
		text.setText(message);
		mToast.setDuration(duration);
		mToast.setView(layout);
		mToast.show();
	}
}
