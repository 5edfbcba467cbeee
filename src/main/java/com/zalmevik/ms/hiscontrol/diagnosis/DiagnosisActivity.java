/*
 * Runs a self-diagnosis screen for one device, picked by the wifiId intent extra. Tapping the
 * pulsing circle starts a run. If the device is in the local device list, a status command goes
 * out through JniInterface. Otherwise HttpGetDataTask fetches a Base64 status frame from the cloud
 * service and turns it into JSON through AirCtrlLogicHandler, then posts it as message 20001 to
 * the static sStateCallBack. That handler parses the JSON with jsonToList into the shared static
 * lists and counters. mHandler then reveals one row every 500 ms and ends on a summary coloured by
 * the worst severity found. finish and onDestroy stop every handler and the task, and clear
 * sStateCallBack.
 */
package com.zalmevik.ms.hiscontrol.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.DeviceStatusByWifiIdReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.DiagnosisItem;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlEmulator;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.configs.ConfigDiagnosis;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceOnlineActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceShareActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Public static target for diagnosis results. It is non-null only from initStateCallBack until
	 * the first accepted message, finish or onDestroy, so any later result for the same run is
	 * dropped.
	 */
	public static Handler sStateCallBack = null;
	/**
	 * Static so the static adapters and handlers can reach them; onDestroy clears them only when
	 * mContext still points at this instance.
	 */
	private static ListView diagnosis_listview, dignosis_listview_error;
	private static Context mContext;
	/**
	 * Shared with ItemListAdapter, which attaches it to the dot on the newest row.
	 */
	private static Animation anim;
	private HttpGetDataTask task = new HttpGetDataTask();
	/**
	 * Stays empty until initData reads the extra; an empty or null id stops onClick before any
	 * request is made.
	 */
	private String mWifiId = "";
	private static ItemListAdapter adapter;
	
	private static ItemErrorListAdapter errorAdapter;
	private ImageView mImgSearching, mImgSearching2;
	private TextView dignosis_left, dignosis_right, diagnosis_progress_tv,
			tv_1, tv_2, tv_3, dignosis_cancle, total_info_1_tv, total_info_2_tv,
			total_info_3_tv, diagnosis_result, diagnosis_result_1,
			diagnosis_result_2, diagnosis_start_tv;
	private LinearLayout diagnosis_button_progress, diagnosis_button_stop,
			total_info, diagnosis_result_ll, diagnosis_up, head,
			diagnosis_start_ll, progressbar;
	private FrameLayout tv_ll;
	private ProgressBar mProgressBar;

	private Handler mHandler;
	private Handler mHandlerAni;

	private ImageView diagnosis_circle,diagnosis_circle_fill,diagnosis_error_img;
	
	private Animation animation;
	
	private Animation anim2;
	private LinearInterpolator linearInterpolator = new LinearInterpolator();
	
	/**
	 * Parsed items in ConfigDiagnosis.diagnosisList order. The progress handler shows growing
	 * prefixes of this list.
	 */
	private static List<DiagnosisItem> list = new ArrayList<DiagnosisItem>();
	/**
	 * Indexed by position in ConfigDiagnosis.diagnosisList, so that array must hold at most 100
	 * keys or the write in jsonToList throws ArrayIndexOutOfBoundsException.
	 */
	private static boolean []listFriend = new boolean [100];
	/**
	 * Rows for the error list; their descriptions are also joined into SERVICE_ERROR_INFO for the
	 * service screen.
	 */
	private static List<DiagnosisItem> listErrorDisplay = new ArrayList<DiagnosisItem>();
	/**
	 * One-based count of revealed rows; onClick sets it back to 1 before each run.
	 */
	private static int listSize = 1;
	private static long REFRESH_TIME = 500;
	private static int REFRESH_MSG = 1;
	
	/**
	 * Backing data for ItemListAdapter. Each adapter constructor replaces it, so only the newest
	 * adapter's data is read.
	 */
	private static List<DiagnosisItem> itemList = new ArrayList<DiagnosisItem>();
	
	private static List<DiagnosisItem> itemErrorList = new ArrayList<DiagnosisItem>();
	
	/**
	 * Filled by jsonToList. They pick the summary colour and texts, and where the right button
	 * leads.
	 */
	private int normal = 0, lowError = 0, highError = 0;
	
	private static final int installItem = 1;
	
	private static final int maintainItem = 2;
	
	private static final int protectItem = 3;
	
	/**
	 * Group flags set by jsonToList for failing items that get no row of their own; each set flag
	 * adds one group row.
	 */
	private boolean error_1 = false;
	
	private boolean error_2 = false;
	
	private boolean error_3 = false;
	
	private AirCtrlLogicHandler airCtrlLogicHandler = new AirCtrlLogicHandler();

	/**
	 * Binds a new Handler to the calling thread's looper; onClick calls this on the main thread
	 * before sending any request.
	 */
	private void initStateCallBack() {
		sStateCallBack = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 20001:
					Log.i(UtilsLog.DIAGNOSISTAG, "sStateCallBack");
					Bundle mBundle = msg.getData();
					String wifiId = mBundle.getString("wifiId");
					// Case-insensitive match, so results tagged with another device's id are
					// ignored and the handler stays armed.
					if (mWifiId.equalsIgnoreCase(wifiId)) {
						// Cleared before parsing so HttpGetDataTask, which checks for null, posts
						// no second result into this run.
						sStateCallBack = null;
						Log.d(UtilsLog.DIAGNOSISTAG, "wifiId:" + wifiId);
						String cmdCallbackInfo = mBundle
								.getString("CMD_CALLBACK_INFO");
						Log.d(UtilsLog.DIAGNOSISTAG, "cmd callback length:====="
								+ cmdCallbackInfo.length());
						Log.d(UtilsLog.DIAGNOSISTAG, "cmd callback info:====="
								+ cmdCallbackInfo);
						// jsonToList appends into list and listErrorDisplay rather than making its
						// own, so both are replaced first to keep rows from an earlier run out.
						list = new ArrayList<DiagnosisItem>();
						listErrorDisplay = new ArrayList<DiagnosisItem>();
						list = jsonToList(cmdCallbackInfo);
						// An empty list means parsing failed or the JSON had no keys. That branch
						// shows the start circle again so the user can retry.
						if (list != null && list.size() > 0) {
							progressbar.setVisibility(View.INVISIBLE);
							diagnosis_button_progress.setVisibility(View.VISIBLE);
							diagnosis_button_stop.setVisibility(View.GONE);
							diagnosis_circle.setVisibility(View.INVISIBLE);
							
							anim2.setInterpolator(linearInterpolator);
							anim2.start();
							
							mImgSearching2.setVisibility(View.VISIBLE);
							mImgSearching2.setAnimation(anim2);
							
							// The handler must exist before the first tick, and the tick is sent
							// at once so row 1 shows without waiting 500 ms.
							initHandler();
							mHandler.sendEmptyMessage(REFRESH_MSG);
						} else {
							progressbar.setVisibility(View.INVISIBLE);
							diagnosis_circle_fill.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
			};
		};
	}
	
	/**
	 * Each REFRESH_MSG reveals the next row and reposts itself; the last tick switches to the
	 * summary instead of reposting.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (tv_ll.getVisibility() == View.INVISIBLE) {
					tv_ll.setVisibility(View.VISIBLE);
				}
				
				// listSize counts the rows revealed so far. With 44 items and listSize 12, the bar
				// shows 100*12/44 = 27, the label shows "12/44" and the text names row 12.
				mProgressBar.setProgress(100*listSize/list.size());
				tv_2.setText(list.get(listSize-1).getItemDesc());
				tv_3.setText(listSize + "/" + list.size());
				
				// A fresh adapter over list.subList(0, listSize) each tick. The newest row is
				// always the adapter's last one, so its dot carries the loading animation.
				adapter = new ItemListAdapter(mContext, list.subList(0, listSize));
				diagnosis_listview.setAdapter(adapter);
				// Same percentage as the bar, with integer division: row 12 of 44 gives 1200/44 =
				// 27.
				diagnosis_start_tv.setText( listSize * 100 / list.size() + "");
				diagnosis_start_tv.setTextSize(60);
				diagnosis_progress_tv.setText("%");
				diagnosis_progress_tv.setTextSize(18);
				listSize++;
				// Ticks continue every 500 ms until all list.size() rows show. After that the
				// summary replaces the progress view.
				if (list.size() >= listSize) {
					mHandler.sendEmptyMessageDelayed(REFRESH_MSG, REFRESH_TIME);
				} else {
					diagnosis_start_ll.setVisibility(View.INVISIBLE);
					diagnosis_result_ll.setVisibility(View.VISIBLE);
					
					diagnosis_circle.setVisibility(View.VISIBLE);
					
					mImgSearching2.clearAnimation();
					mImgSearching2.setVisibility(View.INVISIBLE);
					tv_ll.setVisibility(View.INVISIBLE);
					diagnosis_button_progress.setVisibility(View.GONE);
					diagnosis_button_stop.setVisibility(View.VISIBLE);
					
					String number = UtilsHelper.getString(R.string.diagnosis_item_number_unit);
					
					total_info.setVisibility(View.VISIBLE);
					total_info_1_tv.setText(list.size()+number);
					total_info_2_tv.setText(normal+number);
					total_info_3_tv.setText((lowError+highError)+number);
					
					// Any high error wins over low errors. For example, normal 40, low 3 and high
					// 1 give the red d54a40 header and totals 44, 40 and 4.
					if (highError != 0) {
						head.setBackgroundColor(getResources().getColor(R.color.color_red_d54a40));
						diagnosis_up.setBackgroundColor(getResources().getColor(R.color.color_red_d54a40));
						diagnosis_result.setText(UtilsHelper.getString(R.string.diagnosis_stop_error));
						diagnosis_result_1.setText(UtilsHelper.getString(R.string.diagnosis_stop_error_1));
						diagnosis_result_2.setText(UtilsHelper.getString(R.string.diagnosis_stop_error_2));
						dignosis_right.setText(UtilsHelper.getString(R.string.diagnosis_stop_maintain));
					} else if (lowError != 0) {
						head.setBackgroundColor(getResources().getColor(R.color.color_red_e68b2f));
						diagnosis_up.setBackgroundColor(getResources().getColor(R.color.color_red_e68b2f));
						diagnosis_result.setText(UtilsHelper.getString(R.string.diagnosis_stop_normal));
						diagnosis_result_1.setText(UtilsHelper.getString(R.string.diagnosis_stop_normal_1));
						diagnosis_result_2.setText(UtilsHelper.getString(R.string.diagnosis_stop_normal_2));
						dignosis_right.setText(UtilsHelper.getString(R.string.diagnosis_stop_protect));
					} else {
						head.setBackgroundColor(getResources().getColor(R.color.color_green_06b042));
						diagnosis_up.setBackgroundColor(getResources().getColor(R.color.color_green_06b042));
						diagnosis_result.setText(UtilsHelper.getString(R.string.diagnosis_stop_ok));
						diagnosis_result_1.setText(UtilsHelper.getString(R.string.diagnosis_stop_ok_1));
						diagnosis_result_2.setText(UtilsHelper.getString(R.string.diagnosis_stop_ok_2));
						dignosis_right.setText(UtilsHelper.getString(R.string.diagnosis_stop_share));
					}
					
					// The error list is replaced only when there are rows; with none, the error
					// list and diagnosis_error_img are left as they were.
					if (listErrorDisplay != null && listErrorDisplay.size() > 0) {
						diagnosis_error_img.setVisibility(View.INVISIBLE);
						errorAdapter = new ItemErrorListAdapter(mContext, listErrorDisplay);
						dignosis_listview_error.setAdapter(errorAdapter);
					}
				}
			}
		};
	}
	
	/**
	 * Counts each key's severity into the counters, appends every item to list, and adds failing
	 * items to listErrorDisplay either one by one or as group rows.
	 */
	private List<DiagnosisItem> jsonToList(String cmdCallbackInfo) {
		normal = 0; lowError = 0; highError = 0;
		try {
			JSONObject jsonObject = new JSONObject(cmdCallbackInfo);
			// Every key in ConfigDiagnosis.diagnosisList must be present as an int. A missing key
			// or malformed JSON throws JSONException, after which list, the counters and
			// listErrorDisplay are emptied.
			for (int i = 0; i < ConfigDiagnosis.diagnosisList.length; i++) {
				// getInt throws when the key is missing or its value can't be read as an int,
				// which sends control to the catch block.
				int type = jsonObject.getInt(ConfigDiagnosis.diagnosisList[i]);
				Log.d(UtilsLog.DIAGNOSISTAG, "TYPE:"+type);
				// Only 0 counts as normal and 1 as low; every other value, negative ones included,
				// counts as high.
				switch(type) {
				case 0://正常
					normal++;
					break;
				case 1://低故障
					lowError++;
					break;
				default://高故障
					highError++;
					break;
				}
				if (type != 0) {
					// Failing keys at indexes 0–16 and 26–28 get their own error row. A failing
					// key at index 30, for example, sets error_2, adds no row of its own and still
					// counts in lowError or highError.
					if ((i >=0 && i <= 16) || (i >=26 && i<=28)) {
						listFriend[i] = true;
						listErrorDisplay.add(getDiagnosisItem(ConfigDiagnosis.diagnosisList[i], type));
					} else if (i > 41) {
						error_3 = true;
						listFriend[i] = false;
					} else if (i > 28) {
						error_2 = true;
						listFriend[i] = false;
					} else if (i >= 17 && i <= 25) {
						error_1 = true;
						listFriend[i] = false;
					}
				} else {
					listFriend[i] = false;
				}
				
				// Every key yields one row whatever its type, so on success list.size() equals the
				// number of keys in diagnosisList.
				DiagnosisItem addDiagnosisItem = new DiagnosisItem();
				addDiagnosisItem = getDiagnosisItem(ConfigDiagnosis.diagnosisList[i], type);
				list.add(addDiagnosisItem);
				Log.d(UtilsLog.DIAGNOSISTAG, ConfigDiagnosis.diagnosisList[i] + ":" + type);
			}
			
			// Group rows follow the individual rows, in the order error_1, error_2, error_3, with
			// at most one row per group.
			if (error_1) {
				DiagnosisItem addDiagnosisItem = new DiagnosisItem();
				addDiagnosisItem.setItemName("error_1");
				addDiagnosisItem.setItemDesc(UtilsHelper.getString(R.string.error_1));
				listErrorDisplay.add(addDiagnosisItem);
			}
			
			if (error_2) {
				DiagnosisItem addDiagnosisItem = new DiagnosisItem();
				addDiagnosisItem.setItemName("error_2");
				addDiagnosisItem.setItemDesc(UtilsHelper.getString(R.string.error_2));
				listErrorDisplay.add(addDiagnosisItem);
			}
			
			if (error_3) {
				DiagnosisItem addDiagnosisItem = new DiagnosisItem();
				addDiagnosisItem.setItemName("error_3");
				addDiagnosisItem.setItemDesc(UtilsHelper.getString(R.string.error_3));
				listErrorDisplay.add(addDiagnosisItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			normal = 0; lowError = 0; highError = 0;
			list = new ArrayList<DiagnosisItem>();
			listErrorDisplay = new ArrayList<DiagnosisItem>();
		}

		return list;
	}

	/**
	 * The item code is the severity as text, and the description is the normal or error text for
	 * that key, chosen by whether the type is 0.
	 */
	private DiagnosisItem getDiagnosisItem(String itemName, int type) {
		DiagnosisItem diagnosisItem = new DiagnosisItem();
		
		diagnosisItem.setItemName(itemName);
		// A type of 2 is stored as the code "2".
		diagnosisItem.setItemCode(type + "");
		if (type == 0) {
			diagnosisItem.setItemDesc(UtilsDiagnosis.getDescNormal(itemName));
		} else {
			diagnosisItem.setItemDesc(UtilsDiagnosis.getDescError(itemName));
		}
		
		return diagnosisItem;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.diagnosis_list);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
		mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
		mImgSearching.setAnimation(anim);
		anim.start();

		anim2 = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar2);
		anim2.setInterpolator(linearInterpolator);
		mImgSearching2 = (ImageView) findViewById(R.id.mImgSearching2);
		
		diagnosis_circle = (ImageView) findViewById(R.id.diagnosis_circle);
		diagnosis_circle_fill = (ImageView) findViewById(R.id.diagnosis_circle_fill);
		diagnosis_circle_fill.setVisibility(View.VISIBLE);
		diagnosis_circle_fill.setOnClickListener(this);
		
		
		
		// The runnable reposts itself every 1500 ms and reloads circle_big_little each time to
		// keep the circle pulsing. It stops only when mHandlerAni's callbacks are removed.
		mHandlerAni = new Handler();
		mRunnableAni = new Runnable() {
			@Override
			public void run() {
				mHandlerAni.postDelayed(mRunnableAni, 1500);
				animation = AnimationUtils.loadAnimation(mContext, R.anim.circle_big_little);
				diagnosis_circle_fill.setAnimation(animation);
				animation.start();
			}
		};
		mHandlerAni.post(mRunnableAni);
		
		diagnosis_start_ll = (LinearLayout)findViewById(R.id.diagnosis_start_ll);
		diagnosis_start_tv = (TextView)findViewById(R.id.diagnosis_start_tv);
		diagnosis_progress_tv = (TextView)findViewById(R.id.diagnosis_progress_tv);
		
		diagnosis_result_ll = (LinearLayout)findViewById(R.id.diagnosis_result_ll);
		diagnosis_result = (TextView)findViewById(R.id.diagnosis_result);
		diagnosis_result_1 = (TextView)findViewById(R.id.diagnosis_result_1);
		diagnosis_result_2 = (TextView)findViewById(R.id.diagnosis_result_2);
		
		total_info = (LinearLayout) findViewById(R.id.total_info);
		total_info_1_tv = (TextView) findViewById(R.id.total_info_1_tv);
		total_info_2_tv = (TextView) findViewById(R.id.total_info_2_tv);
		total_info_3_tv = (TextView) findViewById(R.id.total_info_3_tv);
		
		progressbar= (LinearLayout) findViewById(R.id.progressbar);
		diagnosis_listview = (ListView) findViewById(R.id.diagnosis_listview);
		dignosis_listview_error = (ListView) findViewById(R.id.dignosis_listview_error);
		diagnosis_error_img = (ImageView) findViewById(R.id.diagnosis_error_img);
		
		diagnosis_button_progress = (LinearLayout) findViewById(R.id.diagnosis_button_progress);
		dignosis_cancle = (TextView) findViewById(R.id.dignosis_cancle);
		dignosis_cancle.setOnClickListener(this);
		
		diagnosis_button_stop = (LinearLayout) findViewById(R.id.diagnosis_button_stop);
		dignosis_left = (TextView) findViewById(R.id.dignosis_left);
		dignosis_left.setOnClickListener(this);
		dignosis_right = (TextView) findViewById(R.id.dignosis_right);
		dignosis_right.setOnClickListener(this);
		
		head = (LinearLayout) findViewById(R.id.head);
		// Neutral starting colour; the summary in initHandler overwrites it with green, orange or
		// red.
		head.setBackgroundColor(getResources().getColor(R.color.color_green_light_00b9c7));
		
		diagnosis_up = (LinearLayout) findViewById(R.id.diagnosis_up);
		diagnosis_up.setBackgroundColor(getResources().getColor(R.color.color_green_light_00b9c7));
		
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		tv_ll = (FrameLayout) findViewById(R.id.tv_ll);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		
		initData();
	}


	/**
	 * Without extras mWifiId keeps its empty value; a bundle without the key makes it null, which
	 * TextUtils.isEmpty also treats as empty.
	 */
	private void initData() {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		if (mBundle != null) {
			mWifiId = mBundle.getString("wifiId");
			Log.d(UtilsLog.DEVICE_INFO_MODIFY, "======wifiId:" + mWifiId);
		}
	}

	private ImageButton backBtn;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.diagnosis_circle_fill:
			// The visibility check guards against a second start while a run is in progress. The
			// circle hides here and comes back only when a parse yields no rows.
			if (diagnosis_circle_fill.getVisibility() == View.VISIBLE) {
				diagnosis_circle_fill.setVisibility(View.INVISIBLE);
				if (mHandlerAni != null) {
					diagnosis_circle_fill.clearAnimation();
					mHandlerAni.removeCallbacks(mRunnableAni);
					// Nulling the handler makes finish and onDestroy skip a second removal.
					mHandlerAni = null;
				}
				
				// Clears the previous run's counts and rows so the summary reflects only the new
				// result.
				normal = 0; lowError = 0; highError = 0;
				list = new ArrayList<DiagnosisItem>();
				listSize = 1;
				head.setBackgroundColor(getResources().getColor(R.color.color_green_light_00b9c7));
				diagnosis_up.setBackgroundColor(getResources().getColor(R.color.color_green_light_00b9c7));
				diagnosis_start_tv.setText(UtilsHelper.getString(R.string.diagnosis_progress));
				progressbar.setVisibility(View.VISIBLE);
				
				if (TextUtils.isEmpty(mWifiId)) {
					Log.d(UtilsLog.HTML_JS_TAG, "wifiId is empty");
					return;
				} else {
					Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes wifiId:"
							+ mWifiId);
					
					// The callback is armed before any request goes out, so a fast reply always
					// has a handler to land on.
					initStateCallBack();

					total_info.setVisibility(View.INVISIBLE);
					// The local path only sends the command here; in this class nothing is posted
					// to sStateCallBack for that path.
					if(isLocalOnLine()) {
						AirCtrlEmulator emulator = new AirCtrlEmulator();
						Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes search start");
						// Fills the emulator with the command frame, whose bytes and length go to
						// JniInterface.cmdSend.
						airCtrlLogicHandler.obtainCommand_102_0(emulator);
						Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes search stop");
						byte[] cmd = emulator.getCommand();
						Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes send");
						Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes send cmd length:" + cmd.length);
						JniInterface.cmdSend(mWifiId, cmd, cmd.length);
						Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes end");
					} else {
						// A new task each time, since an AsyncTask instance can execute only once.
						task = new HttpGetDataTask();
						task.execute(new Params[] {});
					}
				}
			}
			break;
		case R.id.dignosis_cancle:
			finish();
			break;
		case R.id.dignosis_left:
			finish();
			break;
		// Follows the summary's severity order. High errors open the service screen with
		// SERVICE_TYPE 2 and low errors with 3, both carrying the error descriptions each followed
		// by three spaces, so rows "A" and "B" give "A   B   ". With no errors the share screen
		// opens with no extras.
		case R.id.dignosis_right:
			if (highError != 0) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ServiceOnlineActivity.class);
				mIntent.putExtra("wifiId", mWifiId);
				mIntent.putExtra("SERVICE_TYPE", 2);
				String info = "";
				if (listErrorDisplay != null && listErrorDisplay.size() > 0) {
					for (int i = 0; i < listErrorDisplay.size(); i++) {
						info = info + listErrorDisplay.get(i).getItemDesc() + "   ";
					}
				}
				mIntent.putExtra("SERVICE_ERROR_INFO", info);
				mContext.startActivity(mIntent);
			} else if (lowError != 0) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ServiceOnlineActivity.class);
				mIntent.putExtra("wifiId", mWifiId);
				mIntent.putExtra("SERVICE_TYPE", 3);
				String info = "";
				if (listErrorDisplay != null && listErrorDisplay.size() > 0) {
					for (int i = 0; i < listErrorDisplay.size(); i++) {
						info = info + listErrorDisplay.get(i).getItemDesc() + "   ";
					}
				}
				mIntent.putExtra("SERVICE_ERROR_INFO", info);
				mContext.startActivity(mIntent);
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ServiceShareActivity.class);
				mContext.startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Matches the device's wifiId case-insensitively against the local device list. A null list or
	 * no match returns false, which picks the cloud path.
	 */
	private boolean isLocalOnLine() {
		boolean isLocalOnLine = false;
		if (JniInterface.getDeviceList() != null) {
			DeviceInfo[] devices = JniInterface.getDeviceList();
			for (int i = 0; i < devices.length; i++) {
				if (devices[i].dev_wifiId
						.equalsIgnoreCase(mWifiId))
					return true;
			}
		}
		return isLocalOnLine;
	}

	/**
	 * Fetches the device status on a background thread, turns it into diagnosis JSON, and hands it
	 * to sStateCallBack on the main thread.
	 */
	private class HttpGetDataTask extends
			AsyncTask<Params, Process, DeviceStatusByWifiIdReplay> {
		@Override
		protected void onPreExecute() {
			total_info.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected DeviceStatusByWifiIdReplay doInBackground(Params... params) {
			Log.d(UtilsLog.DIAGNOSISTAG, "DeviceStatusByWifiIdReplay doInBackground");
			// Stays null when there is no stored token, because no request is made then.
			DeviceStatusByWifiIdReplay reply = null;
			HiSDKInfo info = new HiSDKInfo();
			info.setDomainName(ConfigCloud.getIp2());
			info.setLanguageId(ConfigCloud.LANGUAGE_ID);
			
			String token = UtilsPersistence.getToken();
			if (!TextUtils.isEmpty(token)) {
				Log.d(UtilsLog.DIAGNOSISTAG, "token is present");
				info.setToken(token);
				WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(info);
				reply = wgApiService.getDeviceStatusByWifiId(mWifiId);
			} else {
				Log.d(UtilsLog.DIAGNOSISTAG, "token is empty");
			}
			return reply;
		}

		@Override
		protected void onPostExecute(DeviceStatusByWifiIdReplay result) {
			Log.d(UtilsLog.DIAGNOSISTAG, "DeviceStatusByWifiIdReplay onPostExecute");
			// Null result, an error info or an empty status all end the run here; no message is
			// posted.
			if (result == null || result.getErrorInfo() != null || TextUtils.isEmpty(result.getDeviceStatus())) {
				Log.d(UtilsLog.DIAGNOSISTAG, "no data");
				if (result != null && result.getErrorInfo() != null) {
					Log.d(UtilsLog.DIAGNOSISTAG, "error:" + result.getErrorInfo().getErrorCode());
					// When ConfigCloud reports the error code as not usable with the token, the
					// stored token is cleared and a refresh is requested from HisMainManager.
					if (!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())) {
						HisMainManager.getInstance().clearToken();
						HisMainManager.getInstance().refreshTokenInfo();
					}
				} else {
					Log.d(UtilsLog.DIAGNOSISTAG, "result is empty or errorinfo is empty");
				}
			} else {
				// The null check skips the post when the run was finished, or already answered,
				// before the reply arrived.
				if (sStateCallBack != null) {
					String jsonString = getResolvedDevStateDiagnosis(result.getDeviceStatus());
					if (!TextUtils.isEmpty(jsonString)) {
						Message msg = new Message();
						msg.what = 20001;
						Bundle mBundle = new Bundle();
						mBundle.putString("wifiId", mWifiId);
						mBundle.putString("CMD_CALLBACK_INFO", jsonString);
						msg.setData(mBundle);
						sStateCallBack.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Shows the revealed diagnosis rows and marks the last one with an animated loading dot.
	 */
	public static class ItemListAdapter extends BaseAdapter {
		private Context context;

		public ItemListAdapter(Context context, List<DiagnosisItem> deviceList) {
			this.context = context;
			DiagnosisActivity.itemList = deviceList;
		}

		@Override
		public int getCount() {
			return DiagnosisActivity.itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return DiagnosisActivity.itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.diagnosis_list_item2, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.lb_name);
				holder.itemSelect = (ImageView) convertView.findViewById(R.id.img_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 获取相应的诊断项描述
			String desc = DiagnosisActivity.itemList.get(position).getItemDesc();
    		holder.itemName.setText(desc);
    		// Rows are recycled, so every row but the last clears its animation; otherwise a
    		// reused view would keep the dot animating.
    		if (DiagnosisActivity.itemList != null && (DiagnosisActivity.itemList.size() == position+1)) {
    			holder.itemSelect.setBackgroundResource(R.drawable.loading_dot);
    			holder.itemSelect.setAnimation(DiagnosisActivity.anim);
    		} else {
    			holder.itemSelect.clearAnimation();
    		}
			return convertView;
		}

		private class ViewHolder {
			/** 用来显示诊断项描述 */
			TextView itemName;
			ImageView itemSelect;
		}
	}
	
	/**
	 * Shows the error rows and group rows collected by jsonToList, one description per row.
	 */
	public static class ItemErrorListAdapter extends BaseAdapter {
		private Context context;

		public ItemErrorListAdapter(Context context, List<DiagnosisItem> deviceList) {
			this.context = context;
			DiagnosisActivity.itemErrorList = deviceList;
		}

		@Override
		public int getCount() {
			return DiagnosisActivity.itemErrorList.size();
		}

		@Override
		public Object getItem(int position) {
			return DiagnosisActivity.itemErrorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.diagnosis_error_list_item, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.lb_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 获取相应的诊断项描述
			String desc = itemErrorList.get(position).getItemDesc();
    		holder.itemName.setText(desc);
			return convertView;
		}

		private class ViewHolder {
			/** 用来显示诊断项描述 */
			TextView itemName;
		}
	}
	
	/**
	 * Decodes the Base64 frame and sets it as the emulator's response. When checkDevStatus returns
	 * 0, the result is the emulator's status string; any other outcome gives "".
	 */
	private String getResolvedDevStateDiagnosis(String state) {
		String stateString = "";
		AirCtrlEmulator emulator = new AirCtrlEmulator();
		if(!TextUtils.isEmpty(state)) {
			Log.d(UtilsLog.HTML_JS_TAG, "state:" + state);
			// android.util.Base64 throws IllegalArgumentException on malformed input rather than
			// returning null.
			byte [] cmd = Base64.decode(state, Base64.DEFAULT);
			if (cmd != null) {
				Log.d(UtilsLog.HTML_JS_TAG, "cmd_length:" + cmd.length);
				emulator.setRspFrame(cmd);
				int ret = airCtrlLogicHandler.checkDevStatus(emulator);
				if(ret == 0) {
					stateString = emulator.getDevStatus();
				}
			} else {
				Log.d(UtilsLog.HTML_JS_TAG, "cmd is empty");
			}
		} else {
			Log.d(UtilsLog.HTML_JS_TAG, "src is empty");
		}
		return stateString;
	}
	
	/**
	 * Back is handled on key down through finish, so the teardown below runs; the matching key up
	 * goes to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下的如果是BACK
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private Runnable mRunnableAni;
	/**
	 * Tears down in one order: the pulse runnable, the running task, the result callback, then
	 * pending progress ticks. A result or tick arriving afterwards then has nothing to update.
	 */
	@Override
	public void finish() {
		if (mHandlerAni != null) {
			diagnosis_circle_fill.setVisibility(View.INVISIBLE);
			mHandlerAni.removeCallbacks(mRunnableAni);
			mHandlerAni = null;
		}
		
		if (task != null && !task.isCancelled()) {
			// cancel(true) also interrupts the background thread; AsyncTask does not run
			// onPostExecute for a cancelled task.
			task.cancel(true);
			task = null;
		}
		
		sStateCallBack = null;
		
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_MSG);
			mHandler = null;
		}
		super.finish();
	}
	
	/**
	 * The same teardown as finish, for destruction that does not go through finish; the null
	 * checks make a second pass do nothing.
	 */
	@Override
	protected void onDestroy() {
		if (mHandlerAni != null) {
			diagnosis_circle_fill.setVisibility(View.INVISIBLE);
			mHandlerAni.removeCallbacks(mRunnableAni);
			mHandlerAni = null;
		}
		
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		
		sStateCallBack = null;
		
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_MSG);
			mHandler = null;
		}
		
		// Static references are cleared only while they belong to this instance, so a newer
		// instance's context, list views and adapters are left alone.
		if (mContext == this) {
			mContext = null;
			diagnosis_listview = null;
			dignosis_listview_error = null;
			adapter = null;
			errorAdapter = null;
		}
		super.onDestroy();
	}
}
