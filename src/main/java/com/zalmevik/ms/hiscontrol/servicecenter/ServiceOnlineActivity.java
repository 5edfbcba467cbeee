/*
 * Collects a service request of type 1, 2 or 3 (the install, maintain and protect tabs) for a
 * device and submits it through the cloud repair-task API. The form is filled from the launch
 * extras, a locally persisted draft and the signed-in account. onCreate binds the views, then
 * initData loads the shared static CustomerInfo record, which the text fields and the pickers both
 * write into. The area picker is a four-step chain: each choice in ServiceCityDialog starts
 * HttpGetCityDataTask for the next level, and the fetched list returns to the dialog through
 * NoticeDialogToChangeUI. Upload validates the fields, persists the draft, then runs
 * HttpGetDataTask and closes the screen when the reply reports success.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.CrmArea;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepairTaskAreaReply;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its clicks in onClick, keyed by view id; only the device-code row gets its own
 * listeners, which are set in setDeviceSpinner.
 */
public class ServiceOnlineActivity extends Activity implements OnClickListener {
	
	
	private TextView install;//报修类型：安装
	private TextView maintain;//报修类型：维修
	private TextView protect;//报修类型：保养
	
	/**
	 * Row holding the device code. Its visibility decides whether saveData requires a code, and
	 * refreshUI hides it for type 1.
	 */
	private LinearLayout service_item1_wifiid_ll;
	private EditText service_item1_wifiid_edit;
	private ImageView service_item1_wifiid_img;
	private EditText service_item1_desc_edit;
	
	private EditText service_item2_name;
	private EditText service_item2_telephone;
	private EditText service_item2_phone;
	/**
	 * Shows province, city and region joined by spaces. It is filled only once all four area
	 * levels are known, and saveData treats empty text here as a missing area.
	 */
	private TextView service_item2_city_tv;
	private RelativeLayout service_item2_city_infos;
	
	private TextView service_item2_road_tv;
	private ImageButton service_item2_road_img;
	private EditText service_item2_address;
	
	
	
	private TextView service_item3_time_tv;
	private LinearLayout service_item3_time_infos;
	
	
	
	private TextView service_save;
	private TextView service_upload;
	/**
	 * Progress overlay, shown from the upload task's onPreExecute until its onPostExecute.
	 */
	private LinearLayout service_online_ing;
	
	
	
	private Context mContext;
	private CustomerInfo mCustomerInfo = new CustomerInfo();
	
	private ImageButton backBtn;
	
	/**
	 * Snapshot of all stored devices, taken in setDeviceSpinner; the device picker dialog receives
	 * this list.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	
	/**
	 * Values of CustomerInfo.serviceType matched by refreshUI; onClick and saveData use the same
	 * numbers as literals.
	 */
	private final static int installItem = 1;
	private final static int maintainItem = 2;
	private final static int protectItem = 3;
	
	private Animation anim;
	private ImageView mImgSearching;
	
	private ServiceOnlineDeviceDialog deviceDialog;
	
	/**
	 * Current upload task. An AsyncTask runs only once, so each upload creates a new one; finish
	 * and onDestroy cancel whatever is held here.
	 */
	private HttpGetDataTask task = new HttpGetDataTask();
	
	/**
	 * Device key from the launch extras. When present, it is resolved to a cloud device id instead
	 * of using the draft's id.
	 */
	private String mWifiId = "";
	
	private ServiceOnlineToastDialog mDialog;
	private ServiceOnlineDeviceDialog mServiceOnlineDeviceDialog;
	private NoticeDialogToChangeUI mNoticeDialogToChangeUI;
	private ServiceDateDialog2 mServiceDateDialog;
	
	/**
	 * Order matters: every view must be bound before initData, because initData writes into the
	 * views and calls refreshUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.service_online);
		
		install = (TextView) findViewById(R.id.install);
		maintain = (TextView) findViewById(R.id.maintain);
		protect = (TextView) findViewById(R.id.protect);
		install.setOnClickListener(this);
		maintain.setOnClickListener(this);
		protect.setOnClickListener(this);
		
		service_item1_wifiid_ll = (LinearLayout) findViewById(R.id.service_item1_wifiid_ll);
		service_item1_wifiid_edit = (EditText) findViewById(R.id.service_item1_wifiid_edit);
		service_item1_wifiid_img = (ImageView) findViewById(R.id.service_item1_wifiid_img);
		service_item1_wifiid_img.setOnClickListener(this);
		
		service_item1_desc_edit = (EditText) findViewById(R.id.service_item1_desc_edit);
		service_item2_name = (EditText) findViewById(R.id.service_item2_name);
		service_item2_telephone = (EditText) findViewById(R.id.service_item2_telephone);
		service_item2_phone = (EditText) findViewById(R.id.service_item2_phone);
		
		service_item2_city_tv = (TextView) findViewById(R.id.service_item2_city_tv);
		service_item2_city_infos = (RelativeLayout)findViewById(R.id.service_item2_city_infos);
		service_item2_city_infos.setOnClickListener(this);
		
		service_item2_road_tv = (TextView) findViewById(R.id.service_item2_road_tv);
		service_item2_road_img = (ImageButton) findViewById(R.id.service_item2_road_img);
		service_item2_road_img.setOnClickListener(this);
		service_item2_address = (EditText) findViewById(R.id.service_item2_address);
		
		
		service_item3_time_tv = (TextView) findViewById(R.id.service_item3_time_tv);
		service_item3_time_infos = (LinearLayout)findViewById(R.id.service_item3_time_infos);
		service_item3_time_infos.setOnClickListener(this);
		
		service_save = (TextView) findViewById(R.id.service_save);
		service_save.setOnClickListener(this);
		service_upload = (TextView) findViewById(R.id.service_upload);
		service_upload.setOnClickListener(this);
		service_online_ing = (LinearLayout) findViewById(R.id.service_online_ing);
		
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		initData();
		
		initHander();
	}
	
	/**
	 * Starts from install (1) and then takes SERVICE_TYPE from the extras. When extras exist but
	 * lack that key, install (1) is kept.
	 */
	private void setServiceType()
	{
		CustomerInfo.serviceType = 1;
		Intent mIntent = getIntent();
    	Bundle mBundle = mIntent.getExtras();
    	if(mBundle!=null)
    	{
    		CustomerInfo.serviceType = mBundle.getInt("SERVICE_TYPE", 1);
    	}
    	Log.d(UtilsLog.SERVICETAG,"serviceType:"+CustomerInfo.serviceType);
	}
	
	private void initData()
	{
		// The type is set first so that refreshUI at the end of this method highlights the right
		// tab.
		setServiceType();
		
		setDeviceSpinner();
		Intent mIntent = getIntent();
    	Bundle mBundle = mIntent.getExtras();
    	if(mBundle!=null)
    	{
    		// getString returns null for an absent key, and TextUtils.isEmpty treats null as
    		// empty, so a missing wifiId falls through to the draft's device id.
    		mWifiId = mBundle.getString("wifiId");
    		// A passed error text wins over the saved description; the description check below
    		// loads the draft text only when the description is still empty.
    		if(!TextUtils.isEmpty(mBundle.getString("SERVICE_ERROR_INFO")))
    		{
    			CustomerInfo.questionDesc = mBundle.getString("SERVICE_ERROR_INFO");
    		}
    		Log.d(UtilsLog.SERVICETAG,"======wifiId:"+ mWifiId);
    	}
    	
    	if(!TextUtils.isEmpty(mWifiId))
    	{
    		DeviceInfo mDeviceInfo = new DeviceInfo();
    		// The record found for the key supplies dev_wgDeviceId. If no record matches, deviceId
    		// keeps whatever value the static CustomerInfo already held.
    		mDeviceInfo = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(mWifiId);
    		if(mDeviceInfo!=null)
    		{
    			CustomerInfo.deviceId = mDeviceInfo.dev_wgDeviceId;
    		}
    	}else
    	{
    		CustomerInfo.deviceId = UtilsPersistence.getServiceData_DeviceId();
    	}
    	
    	if(TextUtils.isEmpty(CustomerInfo.questionDesc))
    	{
    		CustomerInfo.questionDesc = UtilsPersistence.getServiceData_Description();
    	}
		// Every other field comes from the draft written by saveDataToLocal, so the form reopens
		// as it was last saved.
		CustomerInfo.customerName = UtilsPersistence.getServiceData_Name();
		CustomerInfo.telephone = UtilsPersistence.getServiceData_Telephone();
		CustomerInfo.phone = UtilsPersistence.getServiceData_Phone();
		CustomerInfo.provinceName = UtilsPersistence.getServiceData_Province();
		CustomerInfo.provinceId = UtilsPersistence.getServiceData_ProvinceId();
		CustomerInfo.cityName = UtilsPersistence.getServiceData_City();
		CustomerInfo.cityId = UtilsPersistence.getServiceData_CityId();
		CustomerInfo.regionName = UtilsPersistence.getServiceData_Region();
		CustomerInfo.regionId = UtilsPersistence.getServiceData_RegionId();
		CustomerInfo.roadName = UtilsPersistence.getServiceData_Road();
		CustomerInfo.roadId = UtilsPersistence.getServiceData_RoadId();
		CustomerInfo.address = UtilsPersistence.getServiceData_Address();
		CustomerInfo.bookingDate = UtilsPersistence.getServiceData_Bookingdate();
		CustomerInfo.bookingDateRange = UtilsPersistence.getServiceData_Bookingdaterange();
		UserInfo userInfo = AccountManager.getUniqueInstance().checkoutUserInfo();
		// Name and telephone fall back to the account's user name and mobile only when the draft
		// has none; the optional phone field has no fallback.
		if(TextUtils.isEmpty(CustomerInfo.customerName)&&!TextUtils.isEmpty(userInfo.getUserName()))
		{
			CustomerInfo.customerName = userInfo.getUserName();
		}
		if(TextUtils.isEmpty(CustomerInfo.telephone)&&!TextUtils.isEmpty(userInfo.getMobile()))
		{
			CustomerInfo.telephone = userInfo.getMobile();
		}
		// An empty range defaults to the all-day label, which is also passed to the date dialog as
		// its preselected range.
		if(TextUtils.isEmpty(CustomerInfo.bookingDateRange))
		{
			CustomerInfo.bookingDateRange = UtilsHelper.getString(R.string.service_time_allday);
		}
		service_item1_wifiid_edit.setText(CustomerInfo.deviceId);
		service_item1_desc_edit.setText(CustomerInfo.questionDesc);
		service_item2_name.setText(CustomerInfo.customerName);
		service_item2_telephone.setText(CustomerInfo.telephone);
		service_item2_phone.setText(CustomerInfo.phone);
		// The area text appears only when all four names exist. A partial area leaves both views
		// empty, so saveData will ask for the area again.
		if(!TextUtils.isEmpty(CustomerInfo.provinceName)&&
				!TextUtils.isEmpty(CustomerInfo.cityName)&&
				!TextUtils.isEmpty(CustomerInfo.regionName)&&
				!TextUtils.isEmpty(CustomerInfo.roadName))
		{
			service_item2_city_tv.setText(CustomerInfo.provinceName+" "+CustomerInfo.cityName+" "+CustomerInfo.regionName);
			service_item2_road_tv.setText(CustomerInfo.roadName);
		}
		service_item2_address.setText(CustomerInfo.address);
		// Date and range are shown together, separated by a space, or not at all.
		if(!TextUtils.isEmpty(CustomerInfo.bookingDate)&&
				!TextUtils.isEmpty(CustomerInfo.bookingDateRange))
		{
			service_item3_time_tv.setText(CustomerInfo.bookingDate+" "+CustomerInfo.bookingDateRange);
		}
		
		refreshUI(CustomerInfo.serviceType);
		
		// The loading spin animation is started once here rather than for each upload.
		anim = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();
		
	}
	
	/**
	 * Loads every stored device once and sets the device row's click behaviour. With no stored
	 * device the row shows a toast. Otherwise it opens a picker over deviceList, and the choice
	 * lands in the device-code field through mServiceOnlineDeviceCallBack. The list is not
	 * reloaded later, so devices added while the screen is open do not appear.
	 */
	private void setDeviceSpinner()
    {
		deviceList = new ArrayList<DeviceInfo>();
		// Without the database helper the list stays empty and the row only shows a toast.
		if(HisControlMainActivity.mDbDeviceInfoHelper!=null)
    	{
    		if(HisControlMainActivity.mDbDeviceInfoHelper.findAllData("")!=null)
    		{
    			deviceList = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");
    		}
    		
    	}
		
		if( deviceList== null || deviceList.size()<1)
		{
			service_item1_wifiid_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UtilsHelper.onShowToast(mContext, R.string.service_device_empty);
					
				}
			});
		}else
		{
			service_item1_wifiid_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mServiceOnlineDeviceDialog = new ServiceOnlineDeviceDialog(mContext, R.style.dialog_style, getWindowManager(),mServiceOnlineDeviceCallBack,deviceList);
					mServiceOnlineDeviceDialog.show();
				}
			});
		}
    }
	/**
	 * Being static, it can be reached without a reference to this activity; each onCreate replaces
	 * it with a handler bound to the newest instance's fields.
	 */
	public static Handler mCallbackHander;
	private void initHander()
	{
		// Created on the main thread, so messages are handled on the UI thread and may touch the
		// views directly.
		mCallbackHander = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				// scanned device code
				case 1001:
					// Message 1001 carries the code in its data Bundle; an empty code leaves the
					// field unchanged.
					String mScanCode = msg.getData().getString("SERVICE_DEVICE_SCAN_CODE");
					if(!TextUtils.isEmpty(mScanCode))
					{
						 service_item1_wifiid_edit.setText(mScanCode);
					}
					
					break;
				}
			}
			
		};
	}
	
	/**
	 * Highlights the chosen tab in full-alpha white and dims the other two with translucent white.
	 * It shows the device-code row for every type except install and swaps the description hint.
	 * Any other value leaves the screen unchanged.
	 */
	private void refreshUI(int item)
	{
		switch(item)
		{
		case installItem:
			install.setTextColor(0xFFFFFFFF);
			maintain.setTextColor(0x82FFFFFF);
			protect.setTextColor(0x82FFFFFF);
			// Hiding the row also removes the device-code requirement in saveData, which checks
			// this visibility.
			service_item1_wifiid_ll.setVisibility(View.GONE);
			service_item1_desc_edit.setHint(UtilsHelper.getString(R.string.service_electrical_info_install));
			break;
		case maintainItem:
			install.setTextColor(0x82FFFFFF);
			maintain.setTextColor(0xFFFFFFFF);
			protect.setTextColor(0x82FFFFFF);
			service_item1_wifiid_ll.setVisibility(View.VISIBLE);
			service_item1_desc_edit.setHint(UtilsHelper.getString(R.string.service_electrical_info_errorinfo));
			break;
		case protectItem:
			install.setTextColor(0x82FFFFFF);
			maintain.setTextColor(0x82FFFFFF);
			protect.setTextColor(0xFFFFFFFF);
			service_item1_wifiid_ll.setVisibility(View.VISIBLE);
			service_item1_desc_edit.setHint(UtilsHelper.getString(R.string.service_electrical_info_protectinfo));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The back arrow goes through finish, which also cancels a running upload.
		case R.id.btn_back:
			finish();
			break;
		case R.id.install:
			// Tab clicks only change the type and restyle the screen; entered text is kept.
			CustomerInfo.serviceType = 1;
			refreshUI(CustomerInfo.serviceType);
			break;
		case R.id.maintain:
			CustomerInfo.serviceType = 2;
			refreshUI(CustomerInfo.serviceType);
			break;
		case R.id.protect:
			CustomerInfo.serviceType = 3;
			refreshUI(CustomerInfo.serviceType);
			break;
		case R.id.service_item1_wifiid_img:
			// The scan screen is started without requesting a result. This screen takes a code
			// only from mCallbackHander message 1001 or from the device picker.
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, ServiceDeviceScan.class);
			mContext.startActivity(mIntent);
			break;
		case R.id.service_item2_city_infos:
			// Reopening the area picker restarts at level 1 and clears the in-progress picks.
			// CustomerInfo keeps the old area until a road is chosen or a lookup fails.
			cityType = 1;
			provinceId = "";
			provinceName = "";
			cityId = "";
			cityName = "";
			regionId = "";
			regionName = "";
			roadId = "";
			roadName = "";
	    	mServiceCityDialog= new ServiceCityDialog(mContext,R.style.dialog_style,getWindowManager(),mServiceCityCallBack,cityType);
	    	mServiceCityDialog.show();
	    	// The province list is fetched right after the dialog appears; a new task is needed
	    	// because an AsyncTask runs only once.
	    	mHttpGetCityDataTask = new HttpGetCityDataTask();
	    	mHttpGetCityDataTask.execute(new Params[0]);
			break;
		case R.id.service_item3_time_infos:
			
			Bundle mBundle = new Bundle();
			// Calendar.MONTH counts from 0, so 1 is added; for example, month index 2 is passed as
			// 3. Today's date and the current range seed the dialog.
			Calendar mCalendar = Calendar.getInstance();
			int mYear = mCalendar.get(Calendar.YEAR);
			int mMonth = mCalendar.get(Calendar.MONTH)+1;
			int mDays = mCalendar.get(Calendar.DAY_OF_MONTH);
			mBundle.putInt("YEAR", mYear);
			mBundle.putInt("MONTH", mMonth);
			mBundle.putInt("DAYS", mDays);
			mBundle.putString("DATE_RANGE", CustomerInfo.bookingDateRange);
			mServiceDateDialog= new ServiceDateDialog2(mContext, R.style.dialog_style, getWindowManager(),mCallBack,mBundle);
			mServiceDateDialog.show();
			break;
		// Save stores the draft without validation, so an incomplete form can be kept for later.
		case R.id.service_save:
			Log.d(UtilsLog.SERVICETAG, "TO SAVE DATA");
			saveDataToLocal();
			UtilsHelper.onShowToast(mContext, R.string.service_save_ok);
			break;
		case R.id.service_upload:
			Log.d(UtilsLog.SERVICETAG, "TO UPLOAD DATA");
			// Upload requires every shown field. saveData(false) already persists the draft and
			// shows its own toast when a field is empty.
			if(saveData(false))
			{
				// The request map carries the type as a string plus sixteen CustomerInfo fields.
				// The area and booking values come from the pickers, not from the text views.
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("serviceType", ""+CustomerInfo.serviceType);
				mHashMap.put("deviceId", CustomerInfo.deviceId);
				mHashMap.put("questionDesc", CustomerInfo.questionDesc);
				mHashMap.put("customerName", CustomerInfo.customerName);
				mHashMap.put("phone", CustomerInfo.phone);
				mHashMap.put("telephone", CustomerInfo.telephone);
				mHashMap.put("provinceName", CustomerInfo.provinceName);
				mHashMap.put("provinceId", CustomerInfo.provinceId);
				mHashMap.put("cityName", CustomerInfo.cityName);
				mHashMap.put("cityId", CustomerInfo.cityId);
				mHashMap.put("regionName", CustomerInfo.regionName);
				mHashMap.put("regionId", CustomerInfo.regionId);
				mHashMap.put("roadName", CustomerInfo.roadName);
				mHashMap.put("roadId", CustomerInfo.roadId);
				mHashMap.put("address", CustomerInfo.address);
				mHashMap.put("bookingDate", CustomerInfo.bookingDate);
				mHashMap.put("bookingDateRange", CustomerInfo.bookingDateRange);
				
				task = new HttpGetDataTask();
				task.execute(mHashMap);
				
			}
			break;
		}
		
	}
	
	/**
	 * Checks the shown fields in screen order and toasts only the first empty one. The city check looks at
	 * the shown text, so a pick that was cleared after a failed lookup counts as missing. Returns
	 * true only after the draft has been persisted.
	 */
	private boolean saveData(boolean justSave)
	{
		// Checks run in the order the fields appear, so only one message shows per attempt.
		if(service_item1_wifiid_ll.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(service_item1_wifiid_edit.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_code);
		}else if(TextUtils.isEmpty(service_item1_desc_edit.getText().toString()))
		{
			// Each type has its own empty-description message; any other type value shows nothing
			// and still returns false.
			switch(CustomerInfo.serviceType)
			{
			case 1:
				UtilsHelper.onShowToast(mContext, R.string.service_save_empty_install);
				break;
			case 2:
				UtilsHelper.onShowToast(mContext, R.string.service_save_empty_maintain);
				break;
			case 3:
				UtilsHelper.onShowToast(mContext, R.string.service_save_empty_protect);
				break;
			}
		}else if(TextUtils.isEmpty(service_item2_name.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_name);
		}else if(TextUtils.isEmpty(service_item2_telephone.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_telephone);
		}else if(TextUtils.isEmpty(service_item2_city_tv.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_city);
		}else if(TextUtils.isEmpty(service_item2_address.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_address);
		}else if(TextUtils.isEmpty(service_item3_time_tv.getText().toString()))
		{
			UtilsHelper.onShowToast(mContext, R.string.service_save_empty_time);
		}else 
		{
			// Upload passes false; the true case adds a confirmation toast.
			if(justSave)
			{
				UtilsHelper.onShowToast(mContext, R.string.service_save_ok);
			}
			saveDataToLocal();
			return true;
		}
		return false;	
	}
	
	/**
	 * Copies the six typed text fields into CustomerInfo, then persists the full record. Area and
	 * booking fields are not read from views here: CustomerInfo already holds the picker results,
	 * so the draft stores the last committed choices.
	 */
	private void saveDataToLocal()
	{
		CustomerInfo.deviceId = service_item1_wifiid_edit.getText().toString();
		CustomerInfo.questionDesc = service_item1_desc_edit.getText().toString();
		CustomerInfo.customerName = service_item2_name.getText().toString();
		CustomerInfo.telephone = service_item2_telephone.getText().toString();
		CustomerInfo.phone = service_item2_phone.getText().toString();
		CustomerInfo.address = service_item2_address.getText().toString();
		UtilsPersistence.setServiceData(CustomerInfo.deviceId
				, CustomerInfo.questionDesc
				, CustomerInfo.customerName
				, CustomerInfo.telephone
				, CustomerInfo.phone
				, CustomerInfo.provinceName
				, CustomerInfo.provinceId
				, CustomerInfo.cityName
				, CustomerInfo.cityId
				, CustomerInfo.regionName
				, CustomerInfo.regionId
				, CustomerInfo.roadName
				, CustomerInfo.roadId
				, CustomerInfo.address
				, CustomerInfo.bookingDate
				, CustomerInfo.bookingDateRange);
		
	}
	
	/**
	 * Intercepts the back key on press and finishes at once, returning true so nothing else
	 * handles that press; every other key event takes the default path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
			finish();
			ret = true;
		}
		else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	/**
	 * Cancels a pending upload before closing, so its onPostExecute does not run for the closed
	 * screen. Clearing the field makes the matching step in onDestroy do nothing.
	 */
	@Override
	public void finish() {
		if(task!=null&&!task.isCancelled())
    	{
			task.cancel(true);
			task = null;
    	}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if(task!=null&&!task.isCancelled())
    	{
    		task.cancel(true);
    		task = null;
    	}
		super.onDestroy();
	}
	
	/**
	 * Posts the request map to repirTaskInsert off the main thread. With no stored token it skips
	 * the call and returns null, which onPostExecute reports as an upload error.
	 */
	private class HttpGetDataTask extends AsyncTask<HashMap<String, String>, Process, BaseInfo> {
		@Override
		protected void onPreExecute() {
			service_online_ing.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected BaseInfo doInBackground(
				HashMap<String, String>... params) {
			Log.d(UtilsLog.SERVICETAG, "repirTaskInsert doInBackground");
			BaseInfo result = null;
			HiSDKInfo mHiSDKInfo = new HiSDKInfo();
			mHiSDKInfo.setDomainName(ConfigCloud.getIp2());
    		mHiSDKInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
    		String token = UtilsPersistence.getToken();
    		if(!TextUtils.isEmpty(token))
			{
    			Log.d(UtilsLog.SERVICETAG, "token is set");
    			mHiSDKInfo.setToken(token);
				WgApiService service = HiCloudServiceFactory.getWgApiService(mHiSDKInfo);
				result = service.repirTaskInsert(params[0]);
			}else
			{
				Log.d(UtilsLog.SERVICETAG, "token is empty");
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			Log.d(UtilsLog.SERVICETAG, "repirTaskInsert onPostExecute");
			service_online_ing.setVisibility(View.INVISIBLE);
			// Success needs a reply with no error info and status "0"; the screen then closes and
			// the draft stays stored. Any other outcome logs what is known and shows the generic
			// upload error, keeping the form open for another try.
			if(result!=null&&result.getErrorInfo()==null&&result.getStatus().equals("0"))
			{
				UtilsHelper.onShowToastLong(mContext, R.string.service_upload_ok);
				finish();
			}
			else
			{
				if(result==null)
				{
					Log.d(UtilsLog.SERVICETAG, "ERRORRESULT IS EMPTY");
				}else if(result!=null&&result.getErrorInfo()!=null)
				{
					Log.d(UtilsLog.SERVICETAG, "ERROR:"+result.getErrorInfo().getErrorCode());
				}
				UtilsHelper.onShowToast(mContext, R.string.service_online_upload_error);
			}
			
		}

	}
	
	private ServiceOnlineToastDialog.ServiceOnlineToastCallBack mServiceOnlineToastCallBack = new ServiceOnlineToastDialog.ServiceOnlineToastCallBack() {
		
		@Override
		public void notifyResult(String id,String mTadkId,String type, String mKid) {
			if(id.equals("finish"))
			{
				finish();
			}
			else
			{
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ServiceDetailActivity.class);
				mIntent.putExtra("TASK_ID", mTadkId);
				mIntent.putExtra("SERVICE_TYPE", type);
				mIntent.putExtra("wgDeviceId", mKid);
				mContext.startActivity(mIntent);
				finish();
			}
		}
	};
	
	/**
	 * Receives the picked date and range, closes the dialog and stores both in CustomerInfo. The
	 * date is built without zero padding; for example, month 3 and day 7 end in "-3-7".
	 */
	private DateCallBack mCallBack = new DateCallBack() {
		
		@Override
		public void notifyDateInfo(int mYear, int mMonth, int mDays,
				String dateRange) {
			mServiceDateDialog.dismiss();
			String time = mYear+"-"+mMonth+"-"+mDays;
			CustomerInfo.bookingDate = time;
			CustomerInfo.bookingDateRange = dateRange;
			service_item3_time_tv.setText(time+" "+dateRange);
		}
	};
	
	/**
	 * Device picker result; an empty choice keeps the current code.
	 */
	private ServiceOnlineDeviceDialog.ServiceOnlineDeviceCallBack mServiceOnlineDeviceCallBack = new ServiceOnlineDeviceDialog.ServiceOnlineDeviceCallBack() {
		
		@Override
		public void notifyResult(String result) {
			if(!TextUtils.isEmpty(result))
			{
				service_item1_wifiid_edit.setText(result);
			}
		}
	};
	
	/**
	 * Link from this activity back to the area dialog. The dialog registers one through
	 * setNoticeListInfo, and HttpGetCityDataTask calls changeUI with the level number and the
	 * fetched list.
	 */
	public interface NoticeDialogToChangeUI
	{
		public void changeUI(int mCityType,List<CrmArea> areaList);
	}
	
	/**
	 * Drives the four-level chain. For levels 1 to 3 it stores the chosen id and name, moves
	 * cityType one level down and fetches that level using the id just stored. Level 4 commits all
	 * eight values to CustomerInfo and updates the area views. For example, picking a province
	 * sets provinceId, cityType becomes 2, and the next task calls getCities(provinceId).
	 */
	ServiceCityDialog.ServiceCityCallBack mServiceCityCallBack = new ServiceCityDialog.ServiceCityCallBack() {
		
		@Override
		public void notifyResult(int mCityType, String id, String typeName) {
			new HashMap<String, String>();
			// A fresh task is built for each pick because an AsyncTask can run only once; at level
			// 4 the task is created but not run.
			mHttpGetCityDataTask = new HttpGetCityDataTask();
			switch(mCityType)
			{
			case 1:
				provinceId = id;
				provinceName = typeName;
				cityType++;
				mHttpGetCityDataTask.execute(new Params[0]);
				break;
			case 2:
				cityId = id;
				cityName = typeName;
				cityType++;
				mHttpGetCityDataTask.execute(new Params[0]);
				break;
			case 3:
				regionId = id;
				regionName = typeName;
				cityType++;
				mHttpGetCityDataTask.execute(new Params[0]);
				break;
			case 4:
				roadId = id;
				roadName = typeName;
				CustomerInfo.provinceId = provinceId;
				CustomerInfo.provinceName = provinceName;
				CustomerInfo.cityId = cityId;
				CustomerInfo.cityName = cityName;
				CustomerInfo.regionId = regionId;
				CustomerInfo.regionName = regionName;
				CustomerInfo.roadId = roadId;
				CustomerInfo.roadName = roadName;
				service_item2_city_tv.setText(CustomerInfo.provinceName+" "+CustomerInfo.cityName+" "+CustomerInfo.regionName);
				service_item2_road_tv.setText(CustomerInfo.roadName);
				break;
			}
		}

		@Override
		public void setNoticeListInfo(
				NoticeDialogToChangeUI callBack) {
			mNoticeDialogToChangeUI = callBack;
		}
	};
	
	private List<CrmArea> areaList = new ArrayList<CrmArea>();
	
	private HttpGetCityDataTask mHttpGetCityDataTask = new HttpGetCityDataTask ();
	/**
	 * Level the next lookup fetches. The click handler, the dialog callback and the error path
	 * change it, and the background task reads it when it runs.
	 */
	private int cityType = 1;//1.省，2.市，3.区，4.街道
	/**
	 * Scratch picks for the current picker session; they reach CustomerInfo only when a road is
	 * chosen.
	 */
	private String provinceId = "";
	private String provinceName = "";
	private String cityId = "";
	private String cityName = "";
	private String regionId = "";
	private String regionName = "";
	private String roadId = "";
	private String roadName = "";
	private ServiceCityDialog mServiceCityDialog;
	/**
	 * Fetches the area level chosen by cityType: provinces, or the children of the stored
	 * province, city or region id. Without a token it returns null, which takes the failure path.
	 */
	private class HttpGetCityDataTask extends AsyncTask<Params, Process, RepairTaskAreaReply> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected RepairTaskAreaReply doInBackground(
				Params... arg0) {
			Log.d(UtilsLog.SERVICETAG, "getProvinces doInBackground");
			RepairTaskAreaReply result = null;
			HiSDKInfo info = new HiSDKInfo();
			info.setDomainName(ConfigCloud.getIp2());
    		info.setLanguageId(ConfigCloud.LANGUAGE_ID);

    		String token = UtilsPersistence.getToken();
    		
			if(!TextUtils.isEmpty(token))
			{
				Log.d(UtilsLog.SERVICETAG, "token is set");
				info.setToken(token);
				WgApiService service = HiCloudServiceFactory.getWgApiService(info);
				switch(cityType)
				{
				case 1:
					result = service.getProvinces();
					break;
				case 2:
					result = service.getCities(provinceId);
					break;
				case 3:
					result = service.getRegions(cityId);
					break;
				case 4:
					result = service.getRoads(regionId);
					break;
				}
				
			}else
			{
				Log.d(UtilsLog.SERVICETAG, "token is empty");
			}
			return result;
		}

		@Override
		protected void onPostExecute(RepairTaskAreaReply result) {
        	Log.d(UtilsLog.SERVICETAG, "getProvinces onPostExecute");
			// A reply counts only if it has no error and at least one area; an empty level is
			// treated like a failure.
			if(result!=null&&result.getErrorInfo()==null&&result.getAreas()!=null&&result.getAreas().size()>0)
			{
				areaList = result.getAreas();
				Log.d(UtilsLog.SERVICETAG, "areaList size:"+areaList.size());
				for(int i=0;i<areaList.size();i++)
				{
					Log.d(UtilsLog.SERVICETAG, ""+i+":"+areaList.get(i).getName());
				}
				// The list goes to the dialog together with the current level, so the dialog can
				// show that level's choices.
				mNoticeDialogToChangeUI.changeUI(cityType,areaList);
			}
			else
			{
				Log.d(UtilsLog.SERVICETAG, "getProvinces error");
				if(result!=null&&result.getErrorInfo()!=null)
				{
					Log.d(UtilsLog.SERVICETAG, "getProvinces error:"+result.getErrorInfo().getErrorCode());
				}
				// On any failure the committed area in CustomerInfo and both area views are
				// cleared and the level resets to 1, so an area must be picked again before
				// upload. The dialog is closed if it is still open.
				CustomerInfo.provinceId = "";
				CustomerInfo.provinceName = "";
				CustomerInfo.cityId = "";
				CustomerInfo.cityName = "";
				CustomerInfo.regionId = "";
				CustomerInfo.regionName = "";
				CustomerInfo.roadId = "";
				CustomerInfo.roadName = "";
				cityType = 1;
				service_item2_city_tv.setText("");
				service_item2_road_tv.setText("");
				if(mServiceCityDialog!=null&&mServiceCityDialog.isShowing())
				{
					mServiceCityDialog.dismiss();
				}
				UtilsHelper.onShowToast(mContext, R.string.service_city);
			}
		}
	}	
}
