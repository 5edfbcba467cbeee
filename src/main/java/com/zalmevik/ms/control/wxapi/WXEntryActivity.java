/*
 * Handles the result of a WeChat OAuth login: the SDK reads each incoming intent and calls onResp,
 * which sends a successful auth code to AccountManager.OAuthLogin while a wait dialog shows.
 * AccountManager reports the outcome through onAccountInfoNotify, which posts it to uiHandler so
 * dialog dismissal, persistence and navigation run on the handler's looper thread. On success the
 * token data is saved and the main screen opens in a fresh task; on a failed result or any
 * non-auth response the activity finishes. The activity listens for account results only between
 * onResume and onPause.
 */
package com.zalmevik.ms.control.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.AccountToastNotify;
import com.zalmevik.ms.hiscontrol.account.ToastHelper;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.account.WaitDialog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements
		AccountManager.accountListener, IWXAPIEventHandler {

	/**
	 * Dialog id used by both ShowDialog and onCreateDialog.
	 */
	private static final int WAIT_DAILOG = 0;

	private static final String TAG = "WXEntryActivity";
	private WaitDialog mWaitDialog;
	private Handler mHandler;
	private AccountManager mAccountManager;
	private IWXAPI api;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mAccountManager = AccountManager.getUniqueInstance();
		mWaitDialog = new WaitDialog(this, R.style.dialog_style);
		// The no-argument Handler constructor binds to the looper of the calling thread, here the
		// main thread, since onCreate runs there.
		mHandler = new uiHandler(this);
		mContext = this;

		// handleIntent passes the launch intent to the SDK, which calls back onReq or onResp on
		// this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so an OAuthLogin result that arrives while the
		// activity is paused is not handled by this listener.
		AccountManager.addAccoutListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AccountManager.rmAccountListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		api.handleIntent(intent, this);
	}

	/**
	 * msg.what is the login result passed to onAccountInfoNotify (0 success, 1 failure) and
	 * msg.arg1 is its error code.
	 */
	public class uiHandler extends Handler {

		WeakReference<WXEntryActivity> activityWeakReference;

		uiHandler(WXEntryActivity activity) {
			activityWeakReference = new WeakReference<WXEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				Log.d(TAG, "login failed");
				finish();

				break;
			case 0:
				/*
				 * 登录成功：保存用户信息并跳转到主界面
				 */
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				Log.d(TAG, "login successfully");
				Log.d(TAG, "obtain token");
				UserInfo accountInfo = mAccountManager.getUserInfoData();
				// Token fields are copied from the manager into the user info before it is stored.
				accountInfo.setCustomerId((mAccountManager.getCustomerId()));
				accountInfo.setToken((mAccountManager.getToken()));
				accountInfo.setTokenCreate((mAccountManager.getTokenCreate()));
				accountInfo.setTokenExpired((mAccountManager
						.getTokenExpiredTime()));
				mAccountManager.storeUserInfo(accountInfo);
				UtilsPersistence.setLand(true);
				UtilsPersistence.setToken(mAccountManager.getToken());
				UtilsPersistence
						.setTokenTime(mAccountManager.getTokenExpiredTime(),
								mAccountManager.getTokenCreate());
				UtilsPersistence.setRefreshToken(mAccountManager
						.getRefreshToken());
				// The refresh-token start time is the current time in seconds, computed here,
				// unlike the token's create time, which comes from the manager.
				UtilsPersistence.setRefreshTokenTime(
						mAccountManager.getRefreshTokenExpire(),
						System.currentTimeMillis() / 1000);
				UtilsPersistence.setDemo(false);
				UtilsPersistence.setCustomerId(mAccountManager.getCustomerId());
				Intent intent = new Intent(getApplicationContext(),
						HisControlMainActivity.class);
				// NEW_TASK is required when starting from the application context, and CLEAR_TASK
				// drops the existing task so Back does not return to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplicationContext().startActivity(intent);
				break;
			default:
				break;
			}
			// Runs after the switch, so a toast is shown for every result code, including unknown
			// ones.
			AccountToastNotify.showToast(msg.what, msg.arg1, 0);
		}
	}

	/**
	 * 
	 * @param message
	 *            登录结果，0表示登录成功，1表示登录失败
	 * @param errorcode
	 *            登录结果附带的错误码
	 */

	@Override
	public void onAccountInfoNotify(int message, int errorcode) {
		// Message fields are what=message, arg1=errorcode, arg2=0; posting keeps the UI work on
		// the handler's thread whatever thread calls this method.
		mHandler.obtainMessage(message, errorcode, 0).sendToTarget();
	}

	private void ShowDialog(int flag) {
		switch (flag) {
		// Only WAIT_DAILOG has a case; any other flag does nothing. This shows mWaitDialog, not
		// the ProgressDialog built in onCreateDialog.
		case WAIT_DAILOG:
			mWaitDialog.setTextContent(R.string.try_login);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case WAIT_DAILOG:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("正在登录...");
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

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "receive response");
		// 1: SendAuth response
		if (resp.getType() == 1) {
			SendAuth.Resp response = (SendAuth.Resp) resp;
			// errCode 0 means the user granted access, so the returned code is sent with the app
			// id for login.
			if (response.errCode == 0) {
				Log.d(TAG, "code received");
				ShowDialog(WAIT_DAILOG);
				mAccountManager.OAuthLogin("code=" + response.code
						+ "&appid=YOUR_WX_APP_ID", 1100);
			} else {
				// errStr can be null, so a plain failure message is used instead.
				if (response.errStr != null) {
					ToastHelper.show(this, "登录失败:" + response.errStr,
							Toast.LENGTH_SHORT);
				} else {
					ToastHelper.show(this, "登录失败", Toast.LENGTH_SHORT);
				}
				finish();
			}
		} else {
			// Any response other than an auth response closes the activity without a login.
			Log.d(TAG, "Do not attention other response");
			finish();
		}
	}
}
