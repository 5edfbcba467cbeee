/*
 * Lets the user rename a gateway device. The screen opens with the nickname passed in the
 * launching intent, and the confirm button checks the new name and the login state. A background
 * task then sends the name, the wifi id and the area to the cloud gateway service. On success the
 * record is written to the local device database through HisControlMainActivity's helper and
 * MyDeviceHTMLActivity's handler is signalled. Every outcome closes the screen, and finish and
 * onDestroy share the task reference so a running request is cancelled when the screen goes away.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

/**
 * 修改设备名称
 */
public class DeviceInfoModifyName extends Activity implements OnClickListener{
	
	private Context mContext = null;
	private String wifiId = "";
	private String deviceId = "";
	private String type = "";
	/**
	 * Holds the intent nickname at first and is overwritten by the validated input just before the
	 * task starts; doInBackground and onPostExecute both read this field.
	 */
	private String name = "";
	private String area = "";
	private LinearLayout modifyingll;
	private EditText modifyName;
	
	private TextView sure;
	private TextView cancle;
	
	private Animation anim;
	private ImageView mImgSearching;
	
	/**
	 * Refers to the last started request; cancleModify clears it only when it was running.
	 */
	private HttpGetDataTask task = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// Without extras every id stays an empty string; Bundle.getString returns null for a
		// missing key, so any of these can also become null.
		if(null != mBundle){
			wifiId = mBundle.getString("wifiId");
			deviceId = mBundle.getString("wgDeviceId");
			type = mBundle.getString("devType");
			// When a wg device id is present, the type passed in is replaced by the one
			// HisMainManager holds for that id, and that value is written back on success.
			if(!TextUtils.isEmpty(deviceId)){
				type = HisMainManager.getInstance().getDevType(deviceId);
			}
			name = mBundle.getString("deviceNickName");
			area = mBundle.getString("areaName");
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "===did:"+wifiId);
		}
		showModifyNameUI();
	}
	
	private void showModifyNameUI(){
		setContentView(R.layout.deviceinfo_modify_name);
		modifyingll = (LinearLayout) findViewById(R.id.modifyingll);
		modifyName = (EditText) findViewById(R.id.modifyname);
		// isEmpty also covers a null name, which leaves the field blank.
		if(!TextUtils.isEmpty(name)){
			modifyName.setText(name);
		}
		sure = (TextView) findViewById(R.id.sure);
		cancle = (TextView) findViewById(R.id.cancle);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// The loading animation starts here but is only seen once the task makes modifyingll
		// visible.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancle:
				finish();
				break;
			case R.id.sure:
				String nameString = modifyName.getText().toString();
				// The checks run in order (empty, too long, demo mode, missing token), and only
				// input that passes all four reaches the network.
				if(TextUtils.isEmpty(nameString)){
					UtilsHelper.onShowToast(mContext, R.string.app_empty);
				}else{
					// Counts UTF-16 chars: "LivingRoom1" (11) is rejected, while "Kitchen" (7) and
					// any 8-char name pass.
					if(nameString.length() > 8){
						UtilsHelper.onShowToast(mContext, R.string.device_modify_name_length_orver);
					}else{
						if(UtilsPersistence.isDemo()){
							UtilsHelper.onShowToast(mContext, R.string.app_login);
							finish();
						}else if(TextUtils.isEmpty(UtilsPersistence.getToken())){
							UtilsHelper.onShowToast(mContext, R.string.http_notoken);
							HisMainManager.getInstance().refreshTokenInfo();
							finish();
						}else{
							// Must be assigned before execute because the worker thread reads the
							// field, not this local.
							name =nameString;
							task = new HttpGetDataTask();
							task.execute(new Params[0]);
						}
					}
				}
				break;
		}
	}
    
    /**
     * Cancels, interrupting the worker, only when the task is RUNNING; a pending or finished task
     * is left as is and stays referenced.
     */
    private void cancleModify(){
		if(null != task){
			if(task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
				task = null ;
			}
		}
	}
	
	@Override
	public void finish(){
		// The cancel button, the back key and both task outcomes all close through here, so any
		// running request is cancelled first.
		cancleModify();
		super.finish();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and every other key go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
	
	@Override
	public void onDestroy() {
		// Also covers destruction that never passes through finish.
		cancleModify();
		super.onDestroy();
	}
	
	/**
	 * 提交修改设备名称请求
	 */
	private class HttpGetDataTask extends AsyncTask<Params, Process, BaseInfo> {
	
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    // The overlay is never hidden again because every result path finishes the activity.
		    modifyingll.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected BaseInfo doInBackground(Params... params) {
		    Log.d(UtilsLog.BINDTAG, "binding doInBackground");
		    BaseInfo result = null;
		    //初始化HiSDKInfo
		    HiSDKInfo info = new HiSDKInfo();
		    info.setDomainName(ConfigCloud.getIp2());
		    info.setLanguageId(ConfigCloud.LANGUAGE_ID);
		    String token = UtilsPersistence.getToken();
		    // The token is read again on the worker thread; if it is empty by now, no call is made
		    // and null is returned, which onPostExecute reports as a failure.
		    if (!TextUtils.isEmpty(token)) {
		    	Log.d(UtilsLog.BINDTAG, "token is not empty");
		    	info.setToken(token);
		    	//设置网关接口
		    	WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(info);
		    	result = wgApiService.updateDeviceDefineInfo(wifiId, name, area);
		    }else{
		    	Log.d(UtilsLog.BINDTAG, "token is empty");
		    }
		    return result;
		}
	
		@Override
	    protected void onPostExecute(BaseInfo result) {
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "updateDeviceDefineInfo onPostExecute");
			// Success means a non-null result carrying no error info.
			if((null != result) && null == result.getErrorInfo()){
				Log.d(UtilsLog.DEVICE_INFO_MODIFY, "updateDeviceDefineInfo success");
				// Builds the local record from the values captured in onCreate plus the new name.
				DeviceInfo deviceInfo = new DeviceInfo() ;
			    deviceInfo.dev_wifiId = wifiId;
			    deviceInfo.dev_wgDeviceId = deviceId;
				deviceInfo.dev_type = type;
				deviceInfo.dev_deviceNickName = name;
				deviceInfo.dev_areaName = area;
				HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceUpdateData(deviceInfo,false);
				if(null != MyDeviceHTMLActivity.mDeviceCallbackHandler){
					// The message is sent only when the handler exists; the database update
					// happens either way.
					MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
				}
				UtilsHelper.onShowToast(mContext, R.string.device_info_modify_success);
				finish();
			}else{
				if((null != result) && null != result.getErrorInfo()){
	    			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "error:"+result.getErrorInfo().getErrorCode());
	    			// When isTokenUseful rejects the error code, the stored token is cleared and a
	    			// refresh is started before the failure toast.
	    			if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
	    				HisMainManager.getInstance().clearToken();
	    				HisMainManager.getInstance().refreshTokenInfo();
	    			}
	    		}else{
	    			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "result is empty or errorinfo is empty");
	    		}
				// A null result and a server error show the same toast and close the screen.
				UtilsHelper.onShowToast(mContext, R.string.device_info_modify_error);
				finish();
			}
	    }
	
	}


}
