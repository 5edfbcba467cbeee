/*
 * Lets the user rate a finished service task with stars and a text comment, and uploads both
 * through the cloud WgApiService. onCreate reads the task id from the launching intent. Tapping
 * the upload view starts HttpGetDataTask, which shows a loading overlay, sends taskId, star and
 * comment with the stored token in the background, and reports the outcome on the UI thread. On
 * success it notifies ServiceProgressActivity's static handler with message 10011 after one second
 * and closes the screen. If the error code marks the token unusable, the token is cleared and
 * refreshed. finish and onDestroy cancel an upload that has not finished.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class ServiceEvaluationActivity extends Activity implements View.OnClickListener{
	private RatingBar evaluation_ratingbar;
	private TextView evaluation_tv, evaluation_upload;
	private LinearLayout service_getting;
	private Animation anim;
	private ImageView mImgSearching;
	private ImageButton backBtn;
	
	private Context mContext;
	
	/**
	 * Starts as an unexecuted task whose status is PENDING, so the first upload tap replaces it
	 * with a fresh one.
	 */
	private HttpGetDataTask task = new HttpGetDataTask();
	private String taskId = "";
	private String type = "";
	private String kid = "";
	/**
	 * Rating and comment are copied from the views on each upload tap and read by the background
	 * task.
	 */
	private float star = 0;
	private String comment = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.service_evaluation);
		evaluation_ratingbar = (RatingBar) findViewById(R.id.evaluation_ratingbar);
		evaluation_tv = (TextView) findViewById(R.id.evaluation_tv);
		evaluation_upload = (TextView) findViewById(R.id.opinion_upload);
		evaluation_upload.setOnClickListener(this);
		
		service_getting = (LinearLayout) findViewById(R.id.service_getting);
	    anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
	    mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
	    mImgSearching.setAnimation(anim);
	    anim.start();
		    
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		initData();
	}
	
	private void initData() {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// Without extras the ids keep their empty defaults; with extras, a missing key gives null.
		if(mBundle != null) {
			
			taskId = mBundle.getString("TASK_ID");
			type = mBundle.getString("SERVICE_TYPE");
			kid = mBundle.getString("wgDeviceId");
			
		}
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_back: {
			finish();
			break;
		}
		
		case R.id.opinion_upload: {
			star = evaluation_ratingbar.getRating();
			Log.d(UtilsLog.SERVICETAG, "star" + star);
			comment = evaluation_tv.getText().toString();
			
			// The comment is required; a rating alone is rejected with a toast.
			if(TextUtils.isEmpty(comment)) {
				UtilsHelper.onShowToast(mContext, R.string.service_evaluation_content_empty);
			} else if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
				// A new task is created for each upload because an AsyncTask can be executed only
				// once. While an upload is still running, another tap does not start a second one.
				task = new HttpGetDataTask();
				task.execute();
			}
			break;
		}

		default:
			break;
			
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	@Override
	public void finish() {
		
		// cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute, so
		// no toast or handler message follows a closed screen. Setting task to null is allowed
		// because the upload branch treats null as free to start.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
		super.finish();
		
	}
	
	@Override
	protected void onDestroy() {
		// Covers destruction without finish(), such as the system ending the activity.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
		super.onDestroy();
		
	}
	
	private class HttpGetDataTask extends AsyncTask<Params, Process, BaseInfo> {

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground, so the overlay is visible for the whole
			// request.
			service_getting.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected BaseInfo doInBackground(Params... params) {
			Log.d(UtilsLog.SERVICETAG, "binding doInBackground");

			BaseInfo reply = null;

			HiSDKInfo info = new HiSDKInfo();
			info.setDomainName(ConfigCloud.getIp2());
			info.setLanguageId(ConfigCloud.LANGUAGE_ID);
			
			String token = UtilsPersistence.getToken();

			// Without a stored token no request is sent, and the null reply leads onPostExecute to
			// the upload-error toast.
			if (!TextUtils.isEmpty(token)) {
				
				Log.d(UtilsLog.SERVICETAG, "token is present");
				info.setToken(token);
				WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(info);
				
				reply = wgApiService.repirTaskComment(taskId, star, comment);

			} else {

				Log.d(UtilsLog.SERVICETAG, "token is empty");

			}

			return reply;
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			
			service_getting.setVisibility(View.INVISIBLE);
			
			// Success needs a reply with no error info and status "0"; anything else falls through
			// to the error branch.
			if (result != null && result.getErrorInfo() == null
					&& result.getStatus().equals("0")) {
				
				UtilsHelper.onShowToast(mContext, R.string.service_evaluate_ok);
				if(ServiceProgressActivity.callbackHandler != null) {
					// Message 10011 reaches ServiceProgressActivity one second later, and only if
					// its static handler is set.
					ServiceProgressActivity.callbackHandler.sendEmptyMessageDelayed(10011, 1000);
				}
				finish();
			} else {
				
				if (result != null && result.getErrorInfo() != null) {

					Log.d(UtilsLog.SERVICETAG, "error:" + result.getErrorInfo().getErrorCode());
					// Only error codes that isTokenUseful rejects clear the stored token and
					// request a new one; the error toast below is shown in every failing case.
					if (!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode()) ) {
						HisMainManager.getInstance().clearToken();
						HisMainManager.getInstance().refreshTokenInfo();

					}

				} else {

					Log.d(UtilsLog.SERVICETAG, "result is empty or errorinfo is empty");

				}
				
				UtilsHelper.onShowToast(mContext, R.string.service_online_upload_error);
			}

		}

	}
}
