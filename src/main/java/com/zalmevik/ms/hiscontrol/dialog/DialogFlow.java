/*
 * Shows a confirmation screen with two text buttons that report the user's choice to
 * HisControlMainActivity's static handler and then close. Confirming first clears the persisted
 * flow flag and sends message 11. Cancelling sends 12 and leaves the flag as it is. Back key
 * presses are swallowed, so the back key cannot dismiss this screen.
 */
package com.zalmevik.ms.hiscontrol.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

public class DialogFlow extends Activity {

	private TextView mBtnStart;
	private TextView mBtnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_flow);
		initUI();
	}

	private void initUI() {
		mBtnStart = (TextView) findViewById(R.id.sure);
		mBtnClose = (TextView) findViewById(R.id.cancle);
		
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before message 11 is queued, so whatever handles 11 already
				// sees it as false.
				UtilsPersistence.setFlowFlag(false);
				HisControlMainActivity.mFlowCallbackHander
						.sendEmptyMessage(11);
				finish();
			}
		});
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HisControlMainActivity.mFlowCallbackHander
                        .sendEmptyMessage(12);
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Action 0 is key-down; consuming it without calling finish keeps the screen open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == 0) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
