/*
 * Shows the settings screen: a sound switch stored through UtilsPersistence, links to the user
 * info and about screens, and an update check. The check runs on a background HandlerThread. The
 * upgradeHandler calls mUpgradeManager.isUpgrade and posts the integer result to uiHandler on the
 * main thread. uiHandler updates the version line and notify icon, closes any showing wait dialog
 * and, only when the user started the check, opens the upgrade dialog. Accepting an upgrade binds
 * DownloadService and sends it the new version as a serialized bundle through a Messenger, reusing
 * the binding while it is held.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.BaseActivity;
import com.zalmevik.ms.hiscontrol.account.ToastHelper;
import com.zalmevik.ms.hiscontrol.account.WaitDialog;
import com.zalmevik.ms.hiscontrol.areainfo.AreaInfoProvider;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadService;
import com.zalmevik.ms.hiscontrol.upgrade.Status;
import com.zalmevik.ms.hiscontrol.upgrade.UpgradeManager;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

public class SettingsMainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MS_HISCONTROL_SETTINGS";

	public static final String SER_KEY = "HISCTL_UPGRADE";

	/**
	 * Dialog id passed to ShowDialog and matched in onCreateDialog.
	 */
	private final int WAIT_CHECK_NEWVERSION = 1;

	/**
	 * MSG_UPGRADE_CKSERVER_DOWN is only sent to uiHandler and MSG_UPGRADE_CKSERVER_START only to
	 * upgradeHandler, so sharing small values across the two handlers does not clash.
	 */
	private final int MSG_UPGRADE_CKSERVER_DOWN = 1;
	private final int MSG_UPGRADE_CKSERVER_START = 2;

	private HandlerThread mHandlerThread;
	private Handler upgradeHandler;
	private Handler uiHandler;
	private UpgradeManager mUpgradeManager;

	private ImageView img_verNotify;

	private ImageButton btn_back;
	private ImageButton btn_userinfo;
	private ImageButton btn_sound;
	private ImageButton btn_checkUpdate;
	private ImageButton btn_about;
	private TextView tx_title;
	private TextView tx_userinfo;
	private TextView tx_sound;
	private TextView tx_checkUpdate;
	private TextView tx_version;
	private TextView tx_about;

	private Context mContext;

	/**
	 * Both label prefixes are built in onCreate from string resources with a trailing colon, and
	 * stay null until then.
	 */
	private String PRE_VERSION = null;
	private String PRE_CURVER = null;

	/**
	 * Holds -1 until the first check result arrives on uiHandler.
	 */
	private int checkResult = -1;

	private Thread th_checkUpgrade;
	/**
	 * True only from a tap on an update view until the next onResume or onPause; it decides
	 * whether a check result pops up the upgrade dialog, so the automatic check started in
	 * onCreate stays silent.
	 */
	private boolean userAttention = false;

	private WaitDialog mWaitDialog;
	private ProgressDialog mProgressDialog = null;

	private boolean soundActivce;

	private UpgradeDialog mUpgradeDialog;
	private UpgradeDialog.UpgradeCallBack mUpgradeCallBack;

	private Messenger mService = null;
	/**
	 * Set true in onServiceConnected rather than when bindService is called, and cleared in onStop
	 * after unbinding.
	 */
	private boolean isBinded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The prefixes must be set before findViews runs, because findViews writes PRE_CURVER into
		// tx_version.
		PRE_VERSION = this.mContext.getResources()
				.getString(R.string.new_version_notify) + ":";
		PRE_CURVER = this.mContext.getResources().getString(
				R.string.current_version)
				+ ":";

		setContentView(R.layout.activity_settings_main);

		findViews();
		setOnTopbar();
		setViewClickListeners();

		mUpgradeManager = UpgradeManager.getUniqueInstance(this);

		// The dedicated looper keeps the server check off the main thread; onDestroy quits it.
		mHandlerThread = new HandlerThread("upgrade");
		mHandlerThread.start();
		upgradeHandler = new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case MSG_UPGRADE_CKSERVER_START: {
					boolean mannual = true;
					// The integer result is forwarded unchanged as arg1 of the reply message.
					int result = mUpgradeManager.isUpgrade(mannual);
					uiHandler.obtainMessage(MSG_UPGRADE_CKSERVER_DOWN, result,
							0).sendToTarget();
					break;
				}

				default:
					break;
				}
			}

		};

		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so view updates below are made there.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPGRADE_CKSERVER_DOWN:

					checkResult = msg.arg1;

					// 2 and 3 mean a newer version exists, 1 means up to date
					if (checkResult == 2 || checkResult == 3) {
						img_verNotify.setVisibility(View.VISIBLE);

						// Replaces the current-version text that findViews set, giving the
						// new-version prefix followed by the name from getNewVersion.
						tx_version.setText(PRE_VERSION
								+ mUpgradeManager.getNewVersion().getVername());
						Log.d(TAG, "Find new app");
					} else if (checkResult == 1) {
						img_verNotify.setVisibility(View.INVISIBLE);
						Log.d(TAG, "No need upgrade current app");
					}

					// The wait dialog is closed for any result, whether or not the user asked for
					// the check.
					if (mWaitDialog != null && mWaitDialog.isShowing()) {
						mWaitDialog.dismiss();
					}
					if (userAttention == true) {
						Log.d(TAG,
								"Pop up upgrade dailog for user to interactive");
						showUpgradeDialog(checkResult);
					}

					break;

				default:

					Log.d(TAG, "Should not run here");
					break;

				}

			}

		};

		// Prepares AreaInfoProvider on its own thread so onCreate does not wait for it; the thread
		// is started and never joined.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				AreaInfoProvider provider = AreaInfoProvider
						.getUniqueInstance(mContext);
				Log.d(TAG, "Init neccesary location info");
				provider.prepare();

			}

		});
		thread.start();

		// Check whether new app is found
		if (Status.newAppFind == false) {

			// Queued after uiHandler is assigned, so the worker thread can always reply. The reply
			// is handled on the main looper only after onCreate returns, by which time
			// mUpgradeDialog and mWaitDialog exist.
			upgradeHandler.obtainMessage(MSG_UPGRADE_CKSERVER_START)
					.sendToTarget();

		} else {
			img_verNotify.setVisibility(View.VISIBLE);
			tx_version.setText(PRE_VERSION
					+ mUpgradeManager.getNewVersion().getVername());
		}

		isBinded = false;

		// On accept, sends message 22 at once if the service is already bound; otherwise it binds,
		// and onServiceConnected sends the same message once the connection is up.
		mUpgradeCallBack = new UpgradeDialog.UpgradeCallBack() {

			@Override
			public void notifyResult(boolean upgrade) {
				if (mUpgradeDialog.isShowing()) {
					mUpgradeDialog.dismiss();
				}

				if (upgrade) {
					Log.d(TAG, "Upgrade current version");
					Intent it = new Intent(SettingsMainActivity.this,
							DownloadService.class);

					if (isBinded) {
						Log.d(TAG,
								"Already binded, send message to download service directly");
						Bundle bundle = new Bundle();
						bundle.putSerializable(SER_KEY,
								mUpgradeManager.getNewVersion());
						// Code 22 with the bundle as obj is the same message that serConStub sends
						// after binding.
						Message message = Message.obtain(null, 22, bundle);
						try {
							mService.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						bindService(it, serConStub, Context.BIND_AUTO_CREATE);
					}
				} else {
					Log.d(TAG, "Do not upgrade");
				}

			}

		};

		mUpgradeDialog = new UpgradeDialog(this, R.style.dialog_style,
				getWindowManager(), mUpgradeCallBack, null);

		mWaitDialog = new WaitDialog(this, R.style.dialog_style);

	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, "onStart");

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

		// Read again on every resume so the switch image matches the stored value.
		soundActivce = UtilsPersistence.getSound();

		if (soundActivce) {
			btn_sound.setBackgroundResource(R.drawable.button_settings_switch_on);
		} else {
			btn_sound.setBackgroundResource(R.drawable.button_settings_switch_off);
		}

		userAttention = false; // Reset flag
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		userAttention = false;

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");

		// Unbinding here and clearing the flag means the next accepted upgrade binds the service
		// again.
		if (isBinded) {
			unbindService(serConStub);
			isBinded = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Quitting the looper drops any check still queued on the worker thread.
		mHandlerThread.quit();
		Log.d(TAG, "onDestroy");
	}

	private void findViews() {

		btn_userinfo = (ImageButton) findViewById(R.id.btn_userinfo);
		btn_sound = (ImageButton) findViewById(R.id.btn_sound);
		btn_checkUpdate = (ImageButton) findViewById(R.id.btn_updateCheck);
		btn_about = (ImageButton) findViewById(R.id.btn_about);

		tx_userinfo = (TextView) findViewById(R.id.tx_userinfo);
		tx_sound = (TextView) findViewById(R.id.tx_sound);
		tx_checkUpdate = (TextView) findViewById(R.id.tx_update);
		tx_version = (TextView) findViewById(R.id.tx_updateInfo);
		tx_about = (TextView) findViewById(R.id.tx_about);

		img_verNotify = (ImageView) findViewById(R.id.img_notify);

		// Starts by showing the installed version; uiHandler or onCreate replaces it when a newer
		// one is known.
		tx_version.setText(PRE_CURVER + Status.getCurVerName());

	}

	private void setOnTopbar() {
		tx_title = (TextView) findViewById(R.id.tx_title);
		tx_title.setText(this.mContext.getResources().getString(
				R.string.settings));

		btn_back = (ImageButton) findViewById(R.id.btn_back);

		// Only the back button is wired to this listener, so only its case does anything.
		View.OnClickListener onTopBarButtonClick = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {

				case R.id.btn_back:
					SettingsMainActivity.this.finish();
					break;

				default:
					break;
				}
			}

		};

		// set listener
		btn_back.setOnClickListener(onTopBarButtonClick);
	}

	private void setViewClickListeners() {
		btn_userinfo.setOnClickListener(this);
		tx_userinfo.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		tx_checkUpdate.setOnClickListener(this);
		tx_version.setOnClickListener(this);
		btn_checkUpdate.setOnClickListener(this);
		tx_about.setOnClickListener(this);

		// The switch flips on ACTION_UP, so one full tap toggles it once. Returning false leaves
		// the event unconsumed, so the button's own touch handling still runs.
		btn_sound.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (soundActivce) { // Set sound inactivce
						Log.d(TAG, "Set sound unactive");

						btn_sound
								.setBackgroundResource(R.drawable.button_settings_switch_off);
						soundActivce = false;
						UtilsPersistence.setSound(soundActivce);

					} else {

						Log.d(TAG, "Set sound unactive");

						btn_sound
								.setBackgroundResource(R.drawable.button_settings_switch_on);
						soundActivce = true;
						UtilsPersistence.setSound(soundActivce);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				}

				return false;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tx_update:
		case R.id.tx_updateInfo:
		case R.id.btn_updateCheck:
			// The flag is set before the check is queued, so the result that comes back opens the
			// upgrade dialog.
			userAttention = true; // Set flag to indicate user has interactive
			ShowDialog(WAIT_CHECK_NEWVERSION);
			upgradeHandler.obtainMessage(MSG_UPGRADE_CKSERVER_START)
					.sendToTarget();
			break;

		case R.id.tx_userinfo:
		case R.id.btn_userinfo:
			// In demo mode a toast is shown and the user screen is not opened.
			if (UtilsPersistence.isDemo()) {
				ToastHelper.show(
						mContext,
						mContext.getResources().getString(R.string.please_login),
						Toast.LENGTH_SHORT);
				return;
			}
			Intent it = new Intent(mContext, UserActivity.class);
			// With FLAG_ACTIVITY_NO_HISTORY the started screen is not kept on the back stack once
			// the user leaves it.
			it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mContext.startActivity(it);
			break;

		case R.id.tx_about:
		case R.id.btn_about:
			Log.d(TAG, "Show About information");
			Intent mIntent = new Intent(mContext, AboutActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mContext.startActivity(mIntent);
			break;

		default:
			Log.d(TAG, "Do not attention this view, do nothing");
			break;
		}
	}

	/**
	 * Shows the custom WaitDialog created in onCreate; ids other than WAIT_CHECK_NEWVERSION do
	 * nothing.
	 */
	private void ShowDialog(int id) {
		if (id == WAIT_CHECK_NEWVERSION) {
			mWaitDialog.setTextContent(R.string.checking_newversion);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case WAIT_CHECK_NEWVERSION:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog
					.setMessage(mContext.getResources().getString(
							R.string.checking_newversion));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog = mProgressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private void showUpgradeDialog(int result) {
		// 2 and 3 mean a newer version exists, 1 up to date, -2 connection error
		if (result == 2 || result == 3) {
			mUpgradeDialog.setNewVerInfo(true, mUpgradeManager.getNewVersion());
		} else if (result == 1) {
			mUpgradeDialog.setNewVerInfo(false, null);
		} else if (result == -2) {
			ToastHelper.show(this,
					mContext.getResources().getString(R.string.connect_error),
					Toast.LENGTH_SHORT);

			return;
		}

		mUpgradeDialog.show();

	}

	/**
	 * Handles the connection made by bindService in mUpgradeCallBack; the send done here completes
	 * an upgrade accepted before the service was bound.
	 */
	ServiceConnection serConStub = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// no-op
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "on service connected");
			// To communicate Messenger with IBinder
			isBinded = true;
			mService = new Messenger(service);
			Bundle bundle = new Bundle();
			bundle.putSerializable(SER_KEY, mUpgradeManager.getNewVersion());
			Message message = Message.obtain(null, 22, bundle);
			try {
				mService.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

}
