/*
 * Displays an about screen with the application name and "current version:versionName", both taken
 * from Status, under a top bar with a title and a back button. onCreate sets mContext before
 * findViews and setOnTopbar run, because both read string resources through it. The remaining
 * lifecycle overrides only call through to super.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.upgrade.Status;

public class AboutActivity extends Activity{
	
	public static final String TAG = "MS_HISCTL_ABOUT";
	
	private Context mContext;
	
	private ImageView img_appIcon;
	private TextView tx_appName;
	private TextView tx_appDes;
	private TextView tx_version;
	private TextView tx_copyright;
	
	private ImageButton btn_back;
	private TextView tx_title;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be assigned before findViews() and setOnTopbar(), which dereference mContext.
		mContext = this;
		setContentView(R.layout.activity_settings_about);
		findViews();
		setOnTopbar();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void findViews() {
		img_appIcon = (ImageView) findViewById(R.id.img_appIcon);
		tx_appName = (TextView) findViewById(R.id.tx_appName);
		tx_appDes = (TextView) findViewById(R.id.tx_appDes);
		tx_version = (TextView) findViewById(R.id.tx_version);
		tx_copyright = (TextView) findViewById(R.id.tx_copyRight);
		
		tx_appName.setText(Status.getApplicationName());
		// Joins the localized label and the version name with a colon. For example, a label
		// "Version" and a version name "2.1" display "Version:2.1".
		tx_version.setText(mContext.getResources().getString(R.string.current_version) + ":"
				+ Status.getCurVerName());
	}

	private void setOnTopbar() {
		tx_title = (TextView) findViewById(R.id.tx_title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		
		tx_title.setText(mContext.getResources().getString(R.string.about));
		
		// The listener switches on the view id, but btn_back is the only view it is attached to,
		// so a click always finishes the activity.
		View.OnClickListener onTopBarButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					AboutActivity.this.finish();
					break;
				}
			}
		};
		btn_back.setOnClickListener(onTopBarButtonClick);
	}
	
	
}
