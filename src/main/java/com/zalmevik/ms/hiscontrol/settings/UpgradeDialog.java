/*
 * Shows an upgrade prompt whose content depends on setNewVerInfo. That call must come before the
 * dialog is shown, because onStart reads the flag to choose between an update layout and a
 * no-update layout. With an update, the dialog shows the version name, the size in MB and a
 * description split into lines at literal "$$" markers. OK then either reports true to the
 * callback at once or, when the active network is mobile, switches to a traffic-confirm layout
 * whose cancel and confirm buttons report false or true. Without an update, OK only dismisses the
 * dialog.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.upgrade.HisControlApp;
import com.zalmevik.ms.hiscontrol.upgrade.NewVersion;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
	// Log TAG
	private static final String TAG = "MS_HISCONTROL_UPGRADE";

	private Context mContext;
	private UpgradeCallBack mCallBack;
	private WindowManager mWindowManager;

	// Data need to be parsed
	private String PRE_CURVER = null;
	/**
	 * PRE_SIZE and PRE_DES, like PRE_CURVER above, are label prefixes read from string resources
	 * in the constructor, each ending in a colon.
	 */
	private String PRE_SIZE = null;
	private String PRE_DES = null;
	/**
	 * This flag is set only by setNewVerInfo. It decides the layout, which buttons get listeners,
	 * and what OK does.
	 */
	private boolean isNewAppFind = false;
	private NewVersion newApp;

	// View
	private Button btn_cancel;
	private Button btn_ok;
	/**
	 * btn_confirm is found only after OK has switched to the traffic-confirm layout.
	 */
	private Button btn_confirm;

	private TextView tx_curver;
	private TextView tx_size;
	private TextView tx_desp;

	// CallBack interface
	public interface UpgradeCallBack {
		/**
		 * notifyResult receives true when the user goes ahead with the upgrade and false when
		 * cancel is pressed.
		 */
		public void notifyResult(boolean result);
	}

	// Constructor
	public UpgradeDialog(Context context, int theme,
			WindowManager windowmanager, UpgradeCallBack ncallback, Bundle nBun) {
		super(context, theme);

		mContext = context;
		mCallBack = ncallback;
		mWindowManager = windowmanager;

		PRE_CURVER = mContext.getResources().getString(
				R.string.new_version_notify)
				+ ":";
		PRE_SIZE = mContext.getResources().getString(R.string.size) + ":";
		PRE_DES = mContext.getResources().getString(R.string.upgrade_info) + ":";

		Log.d(TAG, "Create new upgrade dialog");
	}

	// Set parameters
	public void setNewVerInfo(boolean result, NewVersion applyNewVer) {
		// Both values are read in onStart, so this must run before show().
		Log.d(TAG, "Set update flag");
		isNewAppFind = result;
		newApp = applyNewVer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(TAG, "onStart");

		// The layout is chosen in onStart rather than onCreate, so it follows the flag's value at
		// start time. Views and listeners are looked up again after each setContentView.
		if (isNewAppFind == true)
			setContentView(R.layout.dialog_settings_update);
		else
			setContentView(R.layout.dialog_settings_noupdate);

		adjustDialogWidth();
		findViews();
		setClickListeners();

		// The cancel button is styled only when an update exists, matching setClickListeners,
		// which wires it under the same condition.
		if (isNewAppFind == true)
			btn_cancel.setTextColor(mContext.getResources().getColor(
					R.color.color_btn_nagtive));
		btn_ok.setTextColor(mContext.getResources().getColor(
				R.color.color_btn_select));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			Log.d(TAG, "Do not upgrade current version");

			btn_cancel.setTextColor(mContext.getResources().getColor(
					R.color.color_btn_select));
			btn_ok.setTextColor(mContext.getResources().getColor(
					R.color.color_btn_nagtive));

			// The dialog is not dismissed here. Only the colors change before false is reported.
			mCallBack.notifyResult(false);
			break;
		case R.id.btn_confirm:
			Log.d(TAG, "User confirm to start download new app");
			mCallBack.notifyResult(true);
			break;
		case R.id.btn_ok:
			if (isNewAppFind == true) {
				Log.d(TAG, "Upgrade current version");

				btn_cancel.setTextColor(mContext.getResources().getColor(
						R.color.color_btn_nagtive));
				btn_ok.setTextColor(mContext.getResources().getColor(
						R.color.color_btn_select));

				// on mobile data, ask the user to confirm the traffic first
				if (isMobileActive() == true) {
					setContentView(R.layout.dialog_settings_phonetraffic);

					// The new layout brings new button views, so they are looked up and given this
					// listener again. Later taps then land in the btn_cancel and btn_confirm
					// cases.
					btn_cancel = (Button) findViewById(R.id.btn_cancel);
					btn_confirm = (Button) findViewById(R.id.btn_confirm);
					btn_cancel.setOnClickListener(this);
					btn_confirm.setOnClickListener(this);

					btn_cancel.setTextColor(mContext.getResources().getColor(
							R.color.color_btn_nagtive));
					btn_confirm.setTextColor(mContext.getResources().getColor(
							R.color.color_btn_select));
				} else
					mCallBack.notifyResult(true);
			} else {
				// With no update found, OK only recolors itself and closes the dialog.
				btn_ok.setTextColor(mContext.getResources().getColor(
						R.color.color_btn_select));
				dismiss();
			}
			break;
		default:
			Log.d(TAG, "Should not run here");
			break;
		}
	}

	private void findViews() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		tx_curver = (TextView) findViewById(R.id.tx_curVersion);
		tx_size = (TextView) findViewById(R.id.tx_size);
		tx_desp = (TextView) findViewById(R.id.tx_upgradeDes);

		if (isNewAppFind == true) {
			tx_curver.setText(PRE_CURVER + newApp.getVername());
			// The size is printed with an "M" suffix after the value from getSizeInMB.
			tx_size.setText(PRE_SIZE + newApp.getSizeInMB() + "M");

			// description lines are separated by a literal "$$"
			String[] newver_desp = newApp.getVerDesp().split("\\$\\$");
			// Each piece gets a trailing newline. For example, "Fix A$$Fix B" becomes "Fix A\nFix
			// B\n".
			StringBuilder sb = new StringBuilder();
			for (String tmp : newver_desp) {
				sb.append(tmp);
				sb.append('\n');
			}

			tx_desp.setText(PRE_DES + '\n' + sb.toString());
		}
	}

	private void adjustDialogWidth() {
		Display ndisplay = mWindowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.width = ndisplay.getWidth();
		getWindow().setAttributes(lp);
	}

	private void setClickListeners() {
		if (isNewAppFind == true)
			btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * Returns true only when an active network exists, its type is TYPE_MOBILE, and the mobile
	 * NetworkInfo reports available. With no active network it returns false, so OK reports true
	 * with no confirm step.
	 */
	private boolean isMobileActive() {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) HisControlApp
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = null;

		if (mConnectivityManager.getActiveNetworkInfo() != null) {
			if (mConnectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
				mWiFiNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mWiFiNetworkInfo != null)
					result = mWiFiNetworkInfo.isAvailable();
			}
		}
		return result;
	}
}
