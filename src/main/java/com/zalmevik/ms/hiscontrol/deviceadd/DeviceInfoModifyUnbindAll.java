/*
 * Removes every user binding of one device, named by the "wifiId" Intent extra, once the user
 * enters a password. Tapping confirm checks four things in turn: the device appears in
 * HisMainManager.deviceList, the password is not empty, the app is not in demo mode, and a token
 * is stored. Only then does it start HttpGetDataTask. The task shows the progress panel and calls
 * delDeviceBindAll off the main thread with a salted hash of the password. On success it deletes
 * the local record, resets the native side, notifies the device page and closes. finish() and
 * onDestroy both cancel a running task, and the back key goes through finish().
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.MD5;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:解绑所有用户,需要密码验证
 */
public class DeviceInfoModifyUnbindAll extends Activity implements
		OnClickListener {

	private Context mContext = null;
	private LinearLayout modifyingll;
	private EditText passward;
	private ImageButton eyeImg;
	private TextView sure;
	private TextView cancle;
	/**
	 * Read once in onCreate; the online check, the server call and the local delete all use it, so
	 * all three act on the same device.
	 */
	private String wifiId = "";
	/**
	 * Kept so finish() and onDestroy can cancel the request; only cancleModify sets it back to
	 * null.
	 */
	private HttpGetDataTask task = null;
	/**
	 * The typed password, copied on the UI thread before the task starts so doInBackground never
	 * reads the EditText.
	 */
	private String passWardString = "";
	/**
	 * False means the field is masked; each eye tap swaps the input type and icon, then flips this
	 * flag.
	 */
	private boolean isPwdDis = false;
	private ImageView mImgSearching;
	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// Without extras, wifiId keeps its initial value and the screen still opens.
		if (mBundle != null) {
			wifiId = mBundle.getString("wifiId");
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "===did:" + wifiId);
		}
		showModifyUnBindAllUI();
	}

	private void showModifyUnBindAllUI() {
		setContentView(R.layout.deviceinfo_modify_unbind);
		modifyingll = (LinearLayout) findViewById(R.id.modifyingll);
		passward = (EditText) findViewById(R.id.modifyname);
		eyeImg = (ImageButton) findViewById(R.id.eye_img);
		eyeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPwdDis == false) {
					eyeImg.setBackgroundResource(R.drawable.eye_grey_open);
					passward.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					eyeImg.setBackgroundResource(R.drawable.eye_grey_close);
					passward.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				isPwdDis = !isPwdDis;
			}
		});
		sure = (TextView) findViewById(R.id.sure);
		cancle = (TextView) findViewById(R.id.cancle);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// The spinner animation starts at layout time; the progress panel modifyingll becomes
		// visible only in the task's onPreExecute.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure:
			// The device counts as online only if its wifiId is in the shared deviceList, compared
			// ignoring case; a null list counts as offline.
			boolean isOnline = false;
			List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
			HisMainManager.getInstance();
			mList = HisMainManager.deviceList;
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).dev_wifiId.equalsIgnoreCase(wifiId)) {
						isOnline = true;
						break;
					}
				}
			}
			if (isOnline) {
			/* 校验密码及登录状态 */
			String pW = this.passward.getText().toString();
			if (TextUtils.isEmpty(pW)) {
				// 密码不能为空
				UtilsHelper.onShowToast(mContext,R.string.deviceinfo_modify_empty);
			return;
			}
			// Demo sessions cannot unbind, so a toast asks the user to log in and the screen
			// closes.
			if (UtilsPersistence.isDemo()) {
				UtilsHelper.onShowToast(mContext, R.string.app_login);
				finish();
				return;
			}
			String token = UtilsPersistence.getToken();
			// With no stored token the request can't be signed, so a refresh is started and the
			// screen closes; the user must confirm again afterwards.
			if (TextUtils.isEmpty(token)) {
				UtilsHelper.onShowToast(mContext, R.string.http_notoken);
				HisMainManager.getInstance().refreshTokenInfo();
				finish();
				return;
			}
				this.passWardString = pW;
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "passward entered");
			// A new task is made for each confirm because an AsyncTask instance can execute only
			// once.
			task = new HttpGetDataTask();
			task.execute();
			} else {
				Toast.makeText(mContext, getResources().getString(
						R.string.deviceinfo_modify_offline), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancle:
			this.finish();
			break;
		default:
			break;
		}
	}

	private class HttpGetDataTask extends
			AsyncTask<Params, Process, BaseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			modifyingll.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseInfo doInBackground(Params... arg0) {
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind doInBackground");
			WgApiService wgApiService = null;
			BaseInfo baseInfo = null;
			HiSDKInfo hiSDKInfo = new HiSDKInfo();
			hiSDKInfo.setDomainName(ConfigCloud.getIp2());
			hiSDKInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
			String token = UtilsPersistence.getToken();
			if (!TextUtils.isEmpty(token)) {
				Log.d(UtilsLog.BINDTAG, "token is not empty");
				hiSDKInfo.setToken(token);
				wgApiService = HiCloudServiceFactory.getWgApiService(hiSDKInfo);
				
				//对passWardString进行md5加密	
                String realPassWard = passWardString + UtilsPersistence.getCustomerId();

                MD5 md5EntityMD5 = new MD5(realPassWard);
                realPassWard = md5EntityMD5.compute();
				
				Log.e(UtilsLog.DEVICE_INFO_MODIFY, "realPassWard computed");
				baseInfo = wgApiService.delDeviceBindAll(wifiId, realPassWard);
			} else {
				Log.d(UtilsLog.BINDTAG, "token is empty");
			}
			return baseInfo;
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind onPostExecute");
			// Success needs a non-null result with no error info; every other case ends in the
			// error toast and finish().
			if (result != null && result.getErrorInfo() == null) {
				Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind success");
				// Local cleanup runs in order: delete the database row, reset the native state for
				// this wifiId, then post 110003 to the device page handler if that page is alive.
				HisControlMainActivity.mDbDeviceInfoHelper.realDeleteOneData(wifiId);
				JniInterface.reset(wifiId);
				if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
					MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
				}
				UtilsHelper.onShowToast(mContext,R.string.device_info_modify_bind_success);
				finish();
			} else {
                if (result != null && result.getErrorInfo() != null) {
                        Log.d(UtilsLog.DEVICE_INFO_MODIFY, "error:" + result.getErrorInfo().getErrorCode());

                        // If ConfigCloud says this error code means the token is no longer usable,
                        // the token is cleared and a refresh started before the common error path.
                        if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
                                HisMainManager.getInstance().clearToken();
                                HisMainManager.getInstance().refreshTokenInfo();
                        }
                } else {
                        Log.d(UtilsLog.DEVICE_INFO_MODIFY, "result is empty or errorinfo is empty");
                }
                UtilsHelper.onShowToast(mContext,R.string.device_info_modify_bind_error);
                finish();
        }
		}

	}
	
	private void cancleModify(){
		// Only a task in RUNNING state is cancelled, with interruption; a task that has already
		// finished keeps its reference.
		if(task!=null&&task.getStatus()==Status.RUNNING){
			task.cancel(true);
			task = null;
		}
	}
	
	@Override  
    public void finish() {  
		// Cancelling before the Activity closes means a cancelled task delivers onCancelled
		// instead of onPostExecute, so no result reaches a closing screen.
		cancleModify();
		super.finish();  
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down is consumed and routed through finish(), so the request is cancelled
		// the same way as with the cancel button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onDestroy() {
		cancleModify();
		super.onDestroy();
	}

}
