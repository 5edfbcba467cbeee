/*
 * Shows the user's repair tasks fetched from the cloud service, with loading and empty states.
 * onCreate starts HttpGetDataTask. A successful reply is stored in progressTaskList and shown
 * through ProgressListAdapter, which renders each Task's device name, device id, task id, creation
 * date and latest status. Tapping a row opens either the evaluation screen or the detail screen.
 * The static callbackHandler lets other code request a reload with message 10011, and the static
 * curTask holds the task chosen for the detail screen. finish and onDestroy clear the handler and
 * cancel the fetch.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepairStatus;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepirTaskQueryReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.Task;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceProgressActivity extends Activity  implements View.OnClickListener {

	private Context mContext;
	private LinearLayout service_progress_empty,service_progress_ing;
	private ListView listview;
	private ProgressListAdapter adapter;
	private Animation anim;
	private ImageView mImgSearching;	
	private ImageButton backBtn;
	/**
	 * Executed in onCreate and replaced by a new instance on each reload request.
	 */
	private HttpGetDataTask task = new HttpGetDataTask();
    /**
     * Assigned only when a reply has at least one task. The adapter reads this field directly, not
     * the list given to its constructor.
     */
    private List<Task> progressTaskList;
	private List<String> needUpdate = new ArrayList<String>();
	
	/**
	 * Holds the task whose detail screen was last opened from a row tap. Because it is static, it
	 * keeps that task after this activity finishes.
	 */
	public static Task curTask = new Task();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.service_progress);
		
		service_progress_empty = (LinearLayout) findViewById(R.id.service_progress_empty);
		service_progress_ing = (LinearLayout) findViewById(R.id.service_progress_ing);
		listview = (ListView) findViewById(R.id.diagnosis_listview);
		
		// execute calls onPreExecute at once on the UI thread, so service_progress_ing must
		// already be found above this line; the spinner and back button can be set up afterwards.
		task.execute(new Params[0]);		
		
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
		
		backBtn = (ImageButton)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
	
		initHandler();
	}
	
	 /**
	  * Static so that code outside this activity can post reload messages. It is null until
	  * initHandler runs and again after finish or onDestroy, so any sender has to check for null
	  * first.
	  */
	 public static Handler callbackHandler = null;
	 private void initHandler(){
			callbackHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// SERVICE_PROGRESS_START: reload the task list
					case 10011:
						Log.i(UtilsLog.SERVICETAG,"receive  SERVICE_PROGRESS_START");
						// The current fetch is cancelled before a new one replaces it, so the
						// reply of a cancelled task never reaches onPostExecute and cannot
						// overwrite the newer list.
						if(task!=null){
							task.cancel(true);  
						}
						task = new HttpGetDataTask();
						task.execute(new Params[0]);
						break;
						
					default:
						break;
					}
				}
		    };
		}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/*add for response back key event*/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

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
		// The handler is cleared first, so a late reload message cannot start a new fetch while
		// the screen is closing. Any task not yet cancelled is cancelled, including a finished
		// one, on which cancel has no effect.
		callbackHandler = null;
		if ((task != null) && (!task.isCancelled())) {
			task.cancel(true);
			task = null;
		}
		super.finish();
	}
	    
	@Override
	protected void onDestroy() {
    	callbackHandler = null;
        if ((task != null) && (!task.isCancelled())) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
	}
	
	

	private class HttpGetDataTask extends AsyncTask<Params, Process, RepirTaskQueryReplay> {
		
		@Override
		protected void onPreExecute() {
			// Shows the loading panel; onPostExecute hides it on both success and failure.
			service_progress_ing.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected RepirTaskQueryReplay doInBackground(Params... params) {
			Log.d(UtilsLog.SERVICETAG,"repirTaskQuery doInBackground");
			RepirTaskQueryReplay reply = null;
 	           HiSDKInfo hiSdkInfo = new HiSDKInfo();
	           hiSdkInfo.setDomainName(ConfigCloud.getIp2());
	           hiSdkInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
	          String token = UtilsPersistence.getToken();
	           if(!TextUtils.isEmpty(token)){
		        	Log.d(UtilsLog.SERVICETAG,"token found");
		           hiSdkInfo.setToken(token);
		           WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(hiSdkInfo);
	               // All three query arguments are empty strings; the tasks in the reply become
	               // the list rows.
	               reply = wgApiService.repirTaskQuery("","","");
	           }else{
		        	Log.d(UtilsLog.SERVICETAG,"token is empty");	        	   
	           }

			return reply;
		}

		@Override
		protected void onPostExecute(RepirTaskQueryReplay result) {
			Log.d(UtilsLog.SERVICETAG, "onPostExecute");
			// Only a reply with no error and at least one task fills the list. A null reply (no
			// token), an error reply, or an empty task list shows the empty panel instead. On
			// success a new adapter replaces the old one rather than updating it.
			if ( result != null && (result.getErrorInfo() == null) && (result.getTasks() != null) && (result.getTasks().size()>0)){
				service_progress_ing.setVisibility(View.INVISIBLE);
				service_progress_empty.setVisibility(View.GONE);
				progressTaskList = result.getTasks();
				adapter = new ProgressListAdapter(mContext, progressTaskList);
				listview.setAdapter(adapter);	
			} else {
				Log.d(UtilsLog.SERVICETAG, "&&&NULL&&&");
				if ((result != null) && (result.getErrorInfo() != null)){
					Log.d(UtilsLog.SERVICETAG, "error:" + result.getErrorInfo().getErrorCode());		
					
					// A rejected token is cleared and a refresh requested; the empty panel is
					// still shown this time.
					if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
						HisMainManager.getInstance().clearToken();
						HisMainManager.getInstance().refreshTokenInfo();
					}
				}else{
					Log.d(UtilsLog.SERVICETAG, "result is empty or errorinfo is empty");					
				}
				service_progress_ing.setVisibility(View.INVISIBLE);
				service_progress_empty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * getCount and getItem use progressTaskList, so the adapter must only be attached once that
	 * field is non-null, as onPostExecute ensures. The list passed to the constructor is not kept.
	 */
	public class ProgressListAdapter extends BaseAdapter {

		private Context context;

		private class ViewHolder{
			TextView deviceName,deviceId,taskId,createDate,evaluation,infos;
			Button service_progress_comment;
			RelativeLayout service_img;
		}

		public ProgressListAdapter(Context context, List<Task> list) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return progressTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return progressTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
			// reuse the tag so findViewById runs once per row view.
			if ( view == null ){
				LayoutInflater initView = LayoutInflater.from(context);
				view = initView.inflate(R.layout.service_progress_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.service_progress_name);
				viewHolder.deviceId = (TextView) view.findViewById(R.id.service_progress_deviceid);
				viewHolder.taskId = (TextView) view.findViewById(R.id.service_progress_taskid);
				viewHolder.createDate = (TextView) view.findViewById(R.id.service_progress_createtime);
				viewHolder.evaluation = (TextView) view.findViewById(R.id.service_progress_evaluationtv);
				viewHolder.infos = (TextView) view.findViewById(R.id.infos);
				viewHolder.service_progress_comment = (Button)view.findViewById(R.id.service_progress_comment);
				viewHolder.service_img = (RelativeLayout)view.findViewById(R.id.service_img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

            Task tempTask = new Task();
	        tempTask = progressTaskList.get(position);	       
	        // get device info from database 	        
	        String devId = tempTask.getDeviceId(); 
	        viewHolder.deviceId.setText(devId);
	        // A recycled row still holds the previous row's name and status.
	        viewHolder.deviceName.setText("");
	        viewHolder.infos.setText("");
	        // The name comes from the device's nickname in the local device database when the
	        // helper exists and has a row for devId. If there is no such row, or the nickname is
	        // empty, the type name looked up from the device id is shown instead.
	        if (HisControlMainActivity.mDbDeviceInfoHelper != null) {
             DeviceInfo deviceinfo = new DeviceInfo();
             deviceinfo = HisControlMainActivity.mDbDeviceInfoHelper.findOneDataByDeviceId(devId);
             if (deviceinfo != null) {
            	 viewHolder.deviceName.setText(deviceinfo.dev_deviceNickName);
             }
	        }	        
	        if(TextUtils.isEmpty(viewHolder.deviceName.getText().toString())){
	        	viewHolder.deviceName.setText(HisMainManager.getInstance().getDevTypeName(viewHolder.deviceId.getText().toString()));
	        }

	        
	        
	        String taskId = "" + tempTask.getId();
	        viewHolder.taskId.setText(taskId);
	        
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        // getCreateDate is read as epoch milliseconds and formatted in the device's time zone;
	        // for example 0 shows as 1970-01-01 in UTC.
	        String dateInfo = simpleDateFormat.format(new Date(tempTask.getCreateDate()));
	        viewHolder.createDate.setText(dateInfo);

	        boolean isStatusComplete = false;
	        // A task counts as complete when statusList is as long as allStatusList. For example,
	        // sizes 4 and 4 are complete, while 3 and 4 are not. A null or empty statusList leaves
	        // the task incomplete and the infos line blank.
	        if ((tempTask.getStatusList() != null) && (tempTask.getStatusList().size() > 0)){
	        	//status is completed, evaluate 
	        	if (tempTask.getAllStatusList().size() == tempTask.getStatusList().size())
	        		isStatusComplete = true;
	        	
	        	// The last statusList entry is shown with the task's update time. For a list of
	        	// three, entry 2 is shown as "name : yyyy-MM-dd HH:mm".
	        	int statusIndex = tempTask.getStatusList().size() - 1;
	        	SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	            String dateInfo1 = simpleDateFormat1.format(new Date(tempTask.getUpdateDate()));
	        	String infos = ((RepairStatus) tempTask.getStatusList().get(statusIndex)).getName() + " : " + dateInfo1;
	        	viewHolder.infos.setText(infos);
	        }

	        // The evaluate prompt and comment button appear only for a complete task whose comment
	        // create date is 0. Every other row gets the detail prompt, and its button is made
	        // INVISIBLE so the row keeps its layout space.
	        if((isStatusComplete == true)
	        	&&((long)0 == progressTaskList.get(position).getCommentCreateDate())){
                viewHolder.evaluation.setText(UtilsHelper.getString(R.string.service_to_evaluate));
                viewHolder.service_progress_comment.setVisibility(View.VISIBLE);
                
    		} else{
                viewHolder.evaluation.setText(UtilsHelper.getString(R.string.service_to_detail));
                viewHolder.service_progress_comment.setVisibility(View.INVISIBLE);
    		}

	        
	        // A new listener is set on every bind. It reads progressTaskList again at tap time and
	        // repeats the completion and comment-date test to choose the target screen.
	        viewHolder.service_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					Log.e(UtilsLog.SERVICETAG,"@@@position:"  + position);
		            if (   (progressTaskList.get(position).getStatusList() != null)
		            		  && (progressTaskList.get(position).getAllStatusList().size() == progressTaskList.get(position).getStatusList().size()) 
				    		 && ((long)0 == progressTaskList.get(position).getCommentCreateDate())){
	                 // The evaluation screen receives the task id as a string, the service type
	                 // and the device id.
	                 Intent mIntent = new Intent();
	          		   mIntent.setClass(mContext, ServiceEvaluationActivity.class);
	          		 mIntent.putExtra("TASK_ID", "" + progressTaskList.get(position).getId());
		  				mIntent.putExtra("SERVICE_TYPE", progressTaskList.get(position).getServiceType());
		  				mIntent.putExtra("wgDeviceId", progressTaskList.get(position).getDeviceId());
		                  mContext.startActivity(mIntent);
				    		} else{
				    			// The detail branch also stores the tapped task in curTask. It
				    			// passes dateInfo, the yyyy-MM-dd creation date captured when the
				    			// row was bound, as SERVICE_TIME.
				    			curTask = new Task();
				    			curTask = progressTaskList.get(position);
				    			  Intent mIntent = new Intent();
				          		   mIntent.setClass(mContext, ServiceDetailActivity.class);
				          		 mIntent.putExtra("TASK_ID", "" + progressTaskList.get(position).getId());
				  				mIntent.putExtra("SERVICE_TYPE", progressTaskList.get(position).getServiceType());

				  				mIntent.putExtra("wgDeviceId", progressTaskList.get(position).getDeviceId());
				  				mIntent.putExtra("SERVICE_TIME", dateInfo);                    
				                  mContext.startActivity(mIntent);
				    		}
					
				}
			});
			return view;
		}
	}


}
