/*
 * Sends the phone's current Wi-Fi credentials to a device so it can join that network. It switches
 * among four layouts: a credentials form when HisMainManager reports Wi-Fi enabled, a no-Wi-Fi
 * screen otherwise, a notice the user can mark "don't show again", and a progress screen while
 * configuration runs. Two static Handlers receive messages from outside. mWifiCallback toggles
 * between the form and the no-Wi-Fi screen, and mDeviceCallback receives configuration results.
 * Confirming saves the credentials, calls configureStart and schedules a delayed 30006 error
 * message as a timeout. A later result either opens DeviceConnect or closes with an error.
 * finish() and onDestroy both drop pending messages, detach the handlers and call configureFinish.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

/**
 * @Description:设备配网
 */
public class DeviceWifiInit extends Activity implements OnClickListener {

	private Context mContext = null;
	/**
	 * Shared manager that reports Wi-Fi state and the local SSID and BSSID, and starts and ends
	 * configuration; its hasStartConfig flag gates all result handling here.
	 */
	private HisMainManager mainManager = HisMainManager.getInstance();

	private TextView wifiInfoChangeTextView;
	private TextView notconnectTv;
	private TextView connectTv;
	private TextView ssidTv;
	private EditText passwardTv;
	private ImageButton eyeImg;
	private TextView cancleTv;
	private TextView sureTv;

	private TextView iknowBtn;
	private ImageView btn_img_check;

	/**
	 * Read when the form is shown; if it is empty, confirming closes the screen with a toast
	 * instead of configuring.
	 */
	private String bssidString = "";
	private String ssidString = "";

	private boolean isPwdDis = false;
	/**
	 * Set while wifiInitInfo runs so that a nested call is only logged.
	 */
	private boolean isWifiInit = false;

	/**
	 * Static so other code can post Wi-Fi state changes here; it is nulled on finish and destroy,
	 * so senders must check for null.
	 */
	public static Handler mWifiCallback = null;
	/**
	 * Recreated each time the form is shown. It receives configuration results from outside and
	 * the delayed timeout posted by wifiInitSure.
	 */
	public static Handler mDeviceCallback = null;
	private ImageView mImgSearching;
	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The first screen depends on the manager's current Wi-Fi flag; later changes arrive
		// through mWifiCallback.
		if (HisMainManager.isWifiEnabled) {
			showWifiInitUI();
		} else {
			showNoWifiUI();
		}
		initWifiCallback();
	}

	/**
	 * @Descritpion:显示正常界面
	 */
	private void showWifiInitUI() {
		// Any configuration still running is ended and its queued messages dropped before a new
		// handler is made, so results from an earlier attempt cannot reach this form.
		cancleWifiInit();
		initDeviceCallback();
		setContentView(R.layout.dialog_wifiinit_wlan);
		ssidTv = (TextView) findViewById(R.id.ssid);
		passwardTv = (EditText) findViewById(R.id.passward);
		// Enter in the password field hides the keyboard and confirms, the same as tapping sure.
		passwardTv.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					hideInputMethod();
					wifiInitSure();
					return true;
				}
				return false;
			}
		});
		eyeImg = (ImageButton) findViewById(R.id.eye_img);
		eyeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPwdDis == false) {
					eyeImg.setBackgroundResource(R.drawable.eye_grey_open);
					passwardTv.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					eyeImg.setBackgroundResource(R.drawable.eye_grey_close);
					passwardTv.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				isPwdDis = !isPwdDis;
			}
		});
		cancleTv = (TextView) findViewById(R.id.cancle);
		sureTv = (TextView) findViewById(R.id.sure);
		bssidString = mainManager.getLocalBSSID(mContext);
		ssidString = mainManager.getLocalSSID(mContext);
		if (!TextUtils.isEmpty(ssidString)) {
			ssidTv.setText("SSID:" + ssidString);
			// The saved password is filled in only when the current SSID equals the saved SSID and
			// a saved password exists.
			if (ssidString.equals(UtilsPersistence.getSSIDName())
					&& !TextUtils.isEmpty(UtilsPersistence.getSSIDPW())) {
				passwardTv.setText(UtilsPersistence.getSSIDPW());
			}
		} else {
			ssidTv.setText("");
		}

		cancleTv.setOnClickListener(this);
		sureTv.setOnClickListener(this);
	}

	/**
	 * @Descritpion:显示网络断开界面
	 */
	private void showNoWifiUI() {
		// Ending configuration here also nulls mDeviceCallback, so no result message reaches this
		// screen.
		cancleWifiInit();
		setContentView(R.layout.dialog_wifiinit_nowifi);
		notconnectTv = (TextView) findViewById(R.id.notconnect);
		connectTv = (TextView) findViewById(R.id.connect);
		notconnectTv.setOnClickListener(this);
		connectTv.setOnClickListener(this);
	}

	/**
	 * @Descritpion:显示提示界面
	 */
	private void showNoticeUI() {
		cancleWifiInit();
		setContentView(R.layout.dialog_wifiinit_nowifi_notice);
		btn_img_check = (ImageView) findViewById(R.id.btn_img_check);
		// The box starts checked; tapping iknow while it is still checked stores the flag that
		// skips this notice next time.
		btn_img_check.setSelected(true);
		btn_img_check.setOnClickListener(this);
		iknowBtn = (TextView) findViewById(R.id.iknow);
		iknowBtn.setOnClickListener(this);
	}

	/**
	 * @Descritpion:隐藏输入法
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							DeviceWifiInit.this.getCurrentFocus()
									.getWindowToken(), 2);
		}
	}

	/**
	 * @Descritpion:显示WiFi修改过程
	 */
	private void showWifiInfoChangeUI() {
		// Progress screen: stateSuccess and stateError later write their outcome into
		// wifiInfoChangeTextView, which is bound here.
		setContentView(R.layout.dialog_wifiinit_infochange);
		wifiInfoChangeTextView = (TextView) findViewById(R.id.wifiinfochange);
		wifiInfoChangeTextView.setOnClickListener(this);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
	}

	private void initWifiCallback() {
		mWifiCallback = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 101 switches to the no-Wi-Fi screen and 102 returns to the form. Each switch
				// first calls cancleWifiInit, ending any configuration in progress.
				case 101:
					Log.i(UtilsLog.DEVICE_INIT, "WIFI_CHANGE_TO_DISABLE");
					showNoWifiUI();
					break;
				case 102:
					Log.i(UtilsLog.DEVICE_INIT, "WIFI_CHANGE_TO_CONNECTED");
					showWifiInitUI();
					break;
				default:
					Log.i(UtilsLog.DEVICE_INIT, "receive  WIFI CONNECT  DEFAULT");
					break;
				}
			}
		};
	}

	private void initDeviceCallback() {
		mDeviceCallback = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A success result counts only if configuration has started, the message has a
				// Bundle, and its wifiId has no row in the local database. A device already stored
				// is logged and ignored.
				case 30005:
					Log.d(UtilsLog.DEVICE_INIT, "CONFIGUE_SUCCESS");
					if (mainManager.hasStartConfig) {
						Bundle bundle = msg.getData();
						if (bundle != null) {
							String devideDid = bundle.getString("wifiId");
							DeviceInfo mdDev = new DeviceInfo();
							// 查询数据库一个数据
							mdDev = HisControlMainActivity.mDbDeviceInfoHelper
									.findOneData(devideDid);
							if (mdDev == null) {
								wifiInitInfo("configue_success");
							} else {
								Log.e(UtilsLog.DEVICE_INIT,
										"CONFIGUE_SUCCESS NOT A NEW ONE");
							}
						}
					} else {
						Log.d(UtilsLog.DEVICE_INIT, "has not StartConfig");
					}
					break;
				// Both an error reported from outside and the timeout from wifiInitSure arrive
				// here; either is acted on only while configuration is started.
				case 30006:
					Log.e(UtilsLog.DEVICE_INIT, "CONFIGUE_ERROR");
					if (mainManager.hasStartConfig) {
						wifiInitInfo("configue_error");
					} else {
						Log.d(UtilsLog.DEVICE_INIT, "has not StartConfig");
					}
					break;
				default:
					Log.i(UtilsLog.DEVICE_INIT, "receive CONFIGUE default");
					break;
				}
			}
		};
	}

	/**
	 * Picks the outcome from the result string. Exactly "configue_success" leads to stateSuccess;
	 * any other text, including empty, leads to stateError. Nothing happens unless configuration
	 * has started.
	 */
	private void wifiInitInfo(String wifiInfo) {
		if (!isWifiInit) {
			Log.i(UtilsLog.DEVICE_INIT, "wifiInitInfo start");
			isWifiInit = true;
			if (mainManager.hasStartConfig) {
				if (TextUtils.isEmpty(wifiInfo)) {
					stateError();
				} else if (wifiInfo.equals("configue_success")) {
					stateSuccess();
				} else {
					stateError();
				}
			}
			isWifiInit = false;
		} else {
			Log.i(UtilsLog.DEVICE_INIT, "wifiInitInfo has already start");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancle:
			finish();
			break;
		case R.id.notconnect:
			// If the user has already opted out of the notice, this button closes at once;
			// otherwise the notice is shown first.
			if (UtilsPersistence.isWifiInitNotice()) {
				finish();
			} else {
				showNoticeUI();
			}
			break;
		case R.id.connect:
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			break;
		case R.id.sure:
			wifiInitSure();
			break;
		case R.id.btn_img_check:
			if (btn_img_check.isSelected()) {
				btn_img_check.setSelected(false);
			} else {
				btn_img_check.setSelected(true);
			}
			break;
		case R.id.iknow:
			// A checked box saves the opt-out and closes; an unchecked box returns to the no-Wi-Fi
			// screen.
			if (btn_img_check.isSelected()) {
				UtilsPersistence.setWifiInitNotice(true);
				finish();
			} else {
				showNoWifiUI();
			}
			break;
		default:
			break;
		}
	}

	private void wifiInitSure() {
		// Without a BSSID there is no target network to send, so the screen closes.
		if (TextUtils.isEmpty(bssidString)) {
			UtilsHelper.onShowToast(mContext,
					R.string.wifi_init_wlan_bssid_empty);
			finish();
		} else {
			String passwardString = passwardTv.getText().toString();
			// Only a non-empty password is saved together with the SSID; an empty one is still
			// sent but leaves the saved pair unchanged.
			if (!TextUtils.isEmpty(passwardString)) {
				UtilsPersistence.setSSIDName(ssidString);
				UtilsPersistence.setSSIDPW(passwardString);
			}
			Log.i(UtilsLog.DEVICE_INIT, "passwardString entered");
			// The progress screen must be in place before any result arrives, because both outcome
			// methods write into its text view.
			showWifiInfoChangeUI();
			// A return of 0 allows 60000 ms before the 30006 error fires. Any other return, such
			// as -1 when configuration was already started, fires it after 1000 ms.
			if (startWifiInit(bssidString, passwardString) == 0) {
				mDeviceCallback
						.sendEmptyMessageDelayed(30006,
								60000);
			} else {
				mDeviceCallback
						.sendEmptyMessageDelayed(30006,
								1000);
			}
		}
	}

	private void stateSuccess() {
		Log.i(UtilsLog.DEVICE_INIT, "stateSuccess");
		// The pending timeout is removed and the handler dropped before moving on to
		// DeviceConnect, so the delayed error cannot follow a success.
		mDeviceCallback.removeMessages(30006);
		mDeviceCallback = null;
		wifiInfoChangeTextView.setText(UtilsHelper
				.getString(R.string.wifi_init_wifiinfo_change_success));
		UtilsHelper.onShowToast(mContext,
				R.string.wifi_init_wifiinfo_change_success);
		Intent intent = new Intent();
		intent.setClass(mContext, DeviceConnect.class);
		mContext.startActivity(intent);
		finish();
	}

	private void stateError() {
		wifiInfoChangeTextView.setText(UtilsHelper
				.getString(R.string.wifi_init_wifiinfo_change_error));
		UtilsHelper.onShowToast(mContext,
				R.string.wifi_init_wifiinfo_change_error);
		finish();
	}

	private int startWifiInit(String Bssid, String passward) {
		// If configuration is already started, configureStart is not called again and -1 is
		// returned.
		int ret = -1;
		if (!mainManager.hasStartConfig) {
			ret = mainManager.configureStart(Bssid, passward);
		}
		return ret;
	}

	private void stopWifiInit() {
		mainManager.configureFinish();
	}

	private void cancleWifiInit() {
		mainManager.configureFinish();
		if (mDeviceCallback != null) {
			mDeviceCallback.removeMessages(30006);
			mDeviceCallback.removeMessages(30005);
			mDeviceCallback = null;
		}
	}

	@Override
	public void finish() {
		// onDestroy repeats this cleanup, so leaving by the back key or being destroyed by the
		// system both drop queued messages, detach both static handlers and end configuration.
		if (mDeviceCallback != null) {
			mDeviceCallback.removeMessages(30006);
			mDeviceCallback.removeMessages(30005);
			mDeviceCallback = null;
		}
		mWifiCallback = null;
		stopWifiInit();
		super.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		if (mDeviceCallback != null) {
			mDeviceCallback.removeMessages(30006);
			mDeviceCallback.removeMessages(30005);
			mDeviceCallback = null;
		}
		mWifiCallback = null;
		stopWifiInit();
		super.onDestroy();
	}
}
