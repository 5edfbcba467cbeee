/*
 * Shows an upload-success screen with two info lines and close/open texts. After binding the
 * views, onCreate reads a task id, a service type and a device id from the launching Intent's
 * extras. The close text and the Back key both finish the activity.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class ServiceToastActivity extends Activity  implements View.OnClickListener  {
	private TextView service_toast_info_up;
	private TextView service_toast_info_down;
	
	private TextView close;
	private TextView open;
	
	private Context mContext;
	/**
	 * These start as empty strings and stay empty when the Intent has no extras at all.
	 */
	private String taskId = "";
	private String kid = "";
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.service_upload_success);
		
		service_toast_info_up=(TextView) findViewById(R.id.service_toast_info_up);
		service_toast_info_down=(TextView) findViewById(R.id.service_toast_info_down);
		
		close=(TextView) findViewById(R.id.close);
		close.setOnClickListener(this);
		open=(TextView) findViewById(R.id.open);
		open.setOnClickListener(this);
		
		initData();
	}
	
	private void initData() {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// If a bundle exists but lacks a key, Bundle.getString returns null, so a field can become
		// null rather than empty.
		if (null != mBundle) {
			taskId = mBundle.getString("TASK_ID");
			type = mBundle.getString("SERVICE_TYPE");
			kid = mBundle.getString("wgDeviceId");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the close id has a branch; any other registered view falls through to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Consumes only the key-down of Back and finishes; all other key events use the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
