/*
 * Collects a feedback comment, a phone number and a name, checks them, and sends them to the cloud
 * feedback API on a background task. An upload click validates the input and starts a fresh
 * HttpGetDataTask. onPreExecute shows the loading panel and copies phone and name into fields, and
 * doInBackground sends all three with the stored token. onPostExecute then either confirms and
 * closes the screen, or shows an error and asks for a new token when the error code calls for it.
 * finish and onDestroy cancel a task that has not finished.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

public class ServiceOpinionActivity extends Activity  implements View.OnClickListener {

	private Context mContext;
	private EditText evaluation_tv,opinion_phone,opinion_name;
	private TextView opinion_upload,opinion_cancle;
	private LinearLayout service_getting;
	private Animation anim;
	private ImageView mImgSearching;	
	private ImageButton backBtn;
	/**
	 * Created up front so finish and onDestroy always find a task object. Only the fresh instance
	 * made on each upload is executed, because an AsyncTask can run only once.
	 */
	private HttpGetDataTask task = new HttpGetDataTask();

	/**
	 * These are shared between the UI thread and the background task: comment is set on click,
	 * phone and name in onPreExecute, and doInBackground reads all three.
	 */
	private String comment = "";
	private String phone = "";
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.service_opinion);
		
		evaluation_tv = (EditText)findViewById(R.id.evaluation_tv);
		opinion_phone = (EditText)findViewById(R.id.opinion_phone);
		opinion_name = (EditText)findViewById(R.id.opinion_name);

		opinion_upload = (TextView)findViewById(R.id.opinion_upload); 
		opinion_upload.setOnClickListener(this);
		
		opinion_cancle = (TextView)findViewById(R.id.opinion_cancle); 
		opinion_cancle.setOnClickListener(this);
		
	    service_getting = (LinearLayout)findViewById(R.id.service_getting);
	    
	    // The spinner animates from onCreate on; whether it is seen depends only on the visibility
	    // of the service_getting panel.
	    anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();

		backBtn = (ImageButton)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.opinion_upload:
			// The checks run in order and stop at the first failure: an empty comment, then one
			// under 10 characters (a 9-character comment gets the count toast), then an empty
			// name. The phone is not checked.
			comment = evaluation_tv.getText().toString();
			if(TextUtils.isEmpty(comment)){
				UtilsHelper.onShowToast(mContext, R.string.service_evaluation_content_empty);
			}else if(comment.length() < 10){
				UtilsHelper.onShowToast(mContext, R.string.service_opinion_content_num);
			}else if(TextUtils.isEmpty(opinion_name.getText().toString())){
				UtilsHelper.onShowToast(mContext, R.string.service_opinion_name_empty);
			}else{
				// A new instance is needed for each upload because an executed AsyncTask cannot be
				// started again.
				task = new HttpGetDataTask();
				task.execute(new Params[0]);
			}
			break;
		case R.id.opinion_cancle:
			finish();
			break;
			
		case R.id.btn_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/*add for response back key event*/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        // Back is acted on at key down only and closes through finish, which also cancels a
        // pending upload; the matching key up goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {        	
        	finish();            
             result = true;
        } else {
        	result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    public void finish() {
        // Cancels with interrupt only while the task is pending or running, and leaves a finished
        // one alone. Nulling task afterwards makes the same check in onDestroy skip it.
        if ((task!= null) && (task.getStatus() != AsyncTask.Status.FINISHED)){
            task.cancel(true);
            task = null;
        }
        super.finish();
    }
	    
	@Override
	protected void onDestroy() {
        if ((task!= null) && (task.getStatus() != AsyncTask.Status.FINISHED)){
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
	}
		

	/**
	 * Sends one feedback entry. Its result is a BaseInfo, or null when no token is stored.
	 */
	private class HttpGetDataTask extends AsyncTask<Params, Process, BaseInfo> {
		
		@Override
		protected void onPreExecute() {
			// This runs on the UI thread, so the EditTexts can be read here, unlike in
			// doInBackground.
			service_getting.setVisibility(View.VISIBLE);
			phone = opinion_phone.getText().toString();
			name = opinion_name.getText().toString();
			super.onPreExecute();
		}

		@Override
		protected BaseInfo doInBackground(Params... params) {
			Log.d(UtilsLog.SERVICETAG,"binding doInBackground");
			BaseInfo reply = null;
 	           // Without a stored token no request is made and null is returned, which
 	           // onPostExecute treats as a failure.
 	           HiSDKInfo hiSdkInfo = new HiSDKInfo();
	           hiSdkInfo.setDomainName(ConfigCloud.getIp2());
	           hiSdkInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
	           String token = UtilsPersistence.getToken();
	           if(!TextUtils.isEmpty(token)){
		        	Log.d(UtilsLog.SERVICETAG,"token found");
		           hiSdkInfo.setToken(token);
		           WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(hiSdkInfo);
		           reply = wgApiService.repairAppFeedbackInsert(comment,phone,name);
	           }else{
		        	Log.d(UtilsLog.SERVICETAG,"token is empty");	        	   
	           }

			return reply;
			
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			service_getting.setVisibility(View.INVISIBLE);
			// Success needs a reply with no error info and status "0"; any other status, such as
			// "1", falls through to the error toast.
			if ( result != null && (result.getErrorInfo() == null) && (result.getStatus().equals("0"))){
				UtilsHelper.onShowToast(mContext, R.string.service_evaluate_ok);
				finish();
			} else {
				if ((result != null) && (result.getErrorInfo() != null)){
					Log.d(UtilsLog.SERVICETAG, "error:" + result.getErrorInfo().getErrorCode());	
					// If the error code marks the token as no longer usable, the stored token is
					// cleared and a refresh is requested. The user still sees the error toast and
					// stays on this screen.
					if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
						HisMainManager.getInstance().clearToken();
						HisMainManager.getInstance().refreshTokenInfo();
					}
				}else{
					Log.d(UtilsLog.SERVICETAG, "result is empty or errorinfo is empty");					
				}
				UtilsHelper.onShowToast(mContext,R.string.service_online_upload_error);
			}
		}
	}
}
