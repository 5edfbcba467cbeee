/*
 * Unbinds a gateway device from the user's account after asking for a password. The confirm button
 * checks that the password is non-empty and that the user is logged in. A background task then
 * combines the password with the stored customer id, hashes the combination and sends it with the
 * wifi id to the cloud gateway service. On success the device row is deleted from the local
 * database and MyDeviceHTMLActivity's handler is signalled; every outcome closes the screen. The
 * task reference is shared with finish and onDestroy so a running request is cancelled on exit.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

/**
 * 解绑设备
 */
public class DeviceInfoModifyUnbind extends Activity implements OnClickListener{
	
	private Context mContext = null;
	/**
	 * Taken from the intent and used both as the server-side id and as the key of the local row to
	 * delete.
	 */
	private String wifiId = "";
	
	private LinearLayout modifyingll;
	private EditText passward;
	
	private TextView sure;
	private TextView cancle;
	
	private Animation anim;
	private ImageView mImgSearching;
	
	/**
	 * Refers to the last started request; cancleModify clears it only when it was running.
	 */
	private HttpGetDataTask task = null;
	
	/**
	 * Copied from the input on confirm so the worker thread reads a value fixed at that moment.
	 */
	private String passWardString = "";
	
	/**
	 * Starts false, so the first tap on the eye reveals the text and the next tap masks it again.
	 */
	private boolean isPwdDis = false;
	private ImageButton eyeImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		if(null != mBundle){
			wifiId = mBundle.getString("wifiId");
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "===did:"+wifiId);
		}
		showModifyUnBindUI();
	}
	
	private void showModifyUnBindUI(){
		setContentView(R.layout.deviceinfo_modify_unbind);
		modifyingll = (LinearLayout) findViewById(R.id.modifyingll);
		passward = (EditText) findViewById(R.id.modifyname);
		eyeImg = (ImageButton) findViewById(R.id.eye_img);
		eyeImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isPwdDis){//可见
					eyeImg.setBackgroundResource(R.drawable.eye_grey_open);
					// Plain text class without the password variation, so the characters show.
					passward.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{//不可见
					eyeImg.setBackgroundResource(R.drawable.eye_grey_close);
					// Both flags are needed: the variation alone, without the text class, would
					// not give a masked text field.
					passward.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				isPwdDis = !isPwdDis;
			}
		});
		sure = (TextView) findViewById(R.id.sure);
		cancle = (TextView) findViewById(R.id.cancle);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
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
				String pW = passward.getText().toString();
				// Only emptiness is checked here; any length or content is sent on.
				if(TextUtils.isEmpty(pW)){
					UtilsHelper.onShowToast(mContext, R.string.app_empty);
				}else{
					if(UtilsPersistence.isDemo()){
						UtilsHelper.onShowToast(mContext, R.string.app_login);
						finish();
					}else if(TextUtils.isEmpty(UtilsPersistence.getToken())){
						UtilsHelper.onShowToast(mContext, R.string.http_notoken);
						HisMainManager.getInstance().refreshTokenInfo();
						finish();
					}else{
						passWardString =pW;
						task = new HttpGetDataTask();
						task.execute(new Params[0]);
					}
				}
				break;
		}
	}
    
    /**
     * Cancels, interrupting the worker, only when the task is RUNNING; a pending or finished task
     * stays referenced.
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
		// Every exit, including the task's own result, passes here so any running request is
		// cancelled first.
		cancleModify();
		super.finish();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of back is consumed; its ACTION_UP and all other keys go to the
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
		cancleModify();
		super.onDestroy();
	}
	
	/**
	 * 提交解绑请求
	 */
	private class HttpGetDataTask extends AsyncTask<Params, Process, BaseInfo> {
	
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    // The overlay stays visible until the activity closes, since both result paths call
		    // finish.
		    modifyingll.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected BaseInfo doInBackground(Params... params) {
		    Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind doInBackground");
		    BaseInfo result = null;
		    //初始化HiSDKInfo
		    HiSDKInfo info = new HiSDKInfo();
		    info.setDomainName(ConfigCloud.getIp2());
		    info.setLanguageId(ConfigCloud.LANGUAGE_ID);
		    String token = UtilsPersistence.getToken();
		    // A token cleared since the click means no request is sent and null is returned, which
		    // onPostExecute reports as a failure.
		    if (!TextUtils.isEmpty(token)) {
		    	Log.d(UtilsLog.BINDTAG, "token is not empty");
		    	info.setToken(token);
		    	//设置网关接口
		    	WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(info);
		    	// The customer id is appended before hashing, so password "1234" with customer id
		    	// "C9" hashes the string "1234C9"; the plain password is never sent.
		    	String realPassWard = passWardString + UtilsPersistence.getCustomerId();
		    	MD5 md5 = new MD5(realPassWard);
		        realPassWard = md5.compute();
		    	// Only the hash leaves the device, together with the wifi id.
		    	result = wgApiService.delUserDeviceBind(wifiId, realPassWard);
		    }else{
		    	Log.d(UtilsLog.BINDTAG, "token is empty");
		    }
		    return result;
		}
	
		@Override
	    protected void onPostExecute(BaseInfo result) {
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind onPostExecute");
			if((null != result) && null == result.getErrorInfo()){
				Log.d(UtilsLog.DEVICE_INFO_MODIFY, "delUserDeviceBind success");
				// Deletes the local row by wifi id only after the server confirms, so a failed
				// unbind leaves the local list untouched.
				HisControlMainActivity.mDbDeviceInfoHelper.realDeleteOneData(wifiId);
				if(null != MyDeviceHTMLActivity.mDeviceCallbackHandler){
					// The message is sent only when the handler exists; the row is deleted either
					// way.
					MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
				}
				UtilsHelper.onShowToast(mContext, R.string.device_info_modify_bind_success);
				finish();
			}else{
				if((null != result) && null != result.getErrorInfo()){
	    			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "error:"+result.getErrorInfo().getErrorCode());
	    			// When isTokenUseful rejects the error code, the stored token is cleared and a
	    			// refresh is started.
	    			if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
	    				HisMainManager.getInstance().clearToken();
	    				HisMainManager.getInstance().refreshTokenInfo();
	    			}
	    		}else{
	    			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "result is empty or errorinfo is empty");
	    		}
				// A null result and a server error show the same toast and close the screen.
				UtilsHelper.onShowToast(mContext, R.string.device_info_modify_bind_error);
				finish();
			}
	    }
	
	}


}
