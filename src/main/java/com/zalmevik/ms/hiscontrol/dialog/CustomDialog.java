/*
 * Builder collects resource ids for the title, the message and two button labels, plus their
 * listeners. create inflates dialog_custom in dialog_style and wires them up. A label id of 0, the
 * default when a setter is never called, hides that button. A button with a listener passes the
 * dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code to it and leaves dismissing to the
 * listener. Without a listener, the click just dismisses.
 */
package com.zalmevik.ms.hiscontrol.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

/**
 * A confirmation dialog with a title, a message and two buttons, built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		/**
		 * Resource ids; 0 means the setter was not called.
		 */
		private int title;
		private int message;
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog_style);
			// The layout must be set before the findViewById calls, which look up views inside it.
			dialog.setContentView(R.layout.dialog_custom);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			bind(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * which is fixed per button, so one listener given to both setters can tell the two apart.
		 */
		private void bind(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
