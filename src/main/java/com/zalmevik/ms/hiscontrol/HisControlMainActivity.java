/*
 * Runs the app's launch and home screen. On the first resume after a launch it opens the two
 * databases, then either hands off to DialogFlow and waits for its reply, or picks one of three
 * screens: the new-user guide, the login screen, or a one-second welcome splash followed by the
 * main menu. The main menu wires five tiles to other activities and registers a connectivity
 * receiver. It also starts a location request that stores the city and checks for upgrades in the
 * background. Static handlers let other components post messages back into this activity. The
 * static STATE field makes that setup run once per launch, and finish() resets it.
 */
package com.zalmevik.ms.hiscontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.LoginActivity;
import com.zalmevik.ms.hiscontrol.areainfo.AreaInfoProvider;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.db.DbDeviceInfoHelper;
import com.zalmevik.ms.hiscontrol.db.DbInfoHelper;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.dialog.DialogFlow;
import com.zalmevik.ms.hiscontrol.fridge.FragmentRefridgeratorManagement;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.infocenter.HisInfoCenterActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.HtmlActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceCenterActivity;
import com.zalmevik.ms.hiscontrol.settings.SettingsMainActivity;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadService;
import com.zalmevik.ms.hiscontrol.upgrade.UpgradeManager;
import com.zalmevik.ms.hiscontrol.utils.OnViewChangeListener;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsNetReceiver;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.zalmevik.ms.hiscontrol.utils.UtilsScreenInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsScrollView;

import java.util.ArrayList;

public class HisControlMainActivity extends Activity implements OnViewChangeListener, View.OnClickListener {
	/**
	 * Key under which the new version object is placed in the Bundle sent to DownloadService once
	 * it is bound.
	 */
	public static final String SER_KEY = "HISCTL_UPGRADE";
    /**
     * Opened in initSetting, emptied by cleanDB and closed in finish/onDestroy; static so other
     * components can reach the same helper.
     */
    public static DbDeviceInfoHelper mDbDeviceInfoHelper = null;
    public static DbInfoHelper mDbInfoHelper = null;
    /**
     * Created in showMainUI via initHander and set back to null in finish/onDestroy, so anyone
     * posting to it must null-check first, as the upgrade dialog callback does.
     */
    public static Handler mCallbackHander = null;
	/**
	 * Created only when the flow flag is set, before DialogFlow is started, so DialogFlow's reply
	 * (11 opens the app, 12 finishes) has a target.
	 */
	public static Handler mFlowCallbackHander = null;
	/**
	 * Delay in milliseconds that the welcome splash stays up before the main menu replaces it.
	 */
	private static long START_TIME_MIN = 1000;
	private static Context mContext = null;
	private ImageView startBg = null;
	private HisMainManager mainManager = HisMainManager.getInstance();
	private UtilsNetReceiver mNetReceiver = null;
	/**
	 * Created in regeisterNetReceiver and nulled in unregeisterNetReceiver; handles codes 101 and
	 * 102.
	 */
	public static Handler mWifiCallback = null;	
	/**
	 * "onCreate" means the next onResume must still run setup. The field is static, so the value
	 * outlives a single instance, and finish() puts it back to "onCreate".
	 */
	private static String STATE = "onCreate";
	/**
	 * Time of the last back press; a second press within 2000 ms finishes the activity.
	 */
	public static long exitTime = 0;
	private UtilsScrollView mScrollView;
	private LinearLayout pointLLayout;
	private Button startBtn;
	/**
	 * Static so the static setUpdateDot can reach it; it is only bound after initMainView, so
	 * setUpdateDot needs the main layout to be showing.
	 */
	private static ImageView update_red_dot;
	
	private LinearLayout center;
	private LinearLayout shall;
	private LinearLayout aftersale;
	private LinearLayout info;
	private LinearLayout settings;
	
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	
	private HttpGetUpdateInfoDataTask mTask;
	
	private UpgradeManager mUpgradeManager;
	private UpgradeForceDialog.UpgradeForceCallBack mUpgradeCallBack;
	private UpgradeForceDialog mUpgradeDialog;
	
	/**
	 * Agreement checkbox state on the guide page. It is set to true when the guide is shown and
	 * toggled by btn_contract, and the start button refuses to proceed while it is false.
	 */
	private boolean isSelected = false;
	private ImageButton btn_contract;
	private TextView start_content;
	private TextView start_content2;
	private RelativeDialog mRelativeDialog;
	private RelativeDialog2 mRelativeDialog2;
	RelativeDialog.RelativeCallBack mPrivacyCallBack = new RelativeDialog.RelativeCallBack() {
		@Override
		public void notifyResult(boolean agree) {
		}
	};
	private int count = 0; //总的页面数
	private int currentItem; // 当前页面
	private ImageView[] imgs; // 保存ImageView
	/**
	 * The three arrays below run in parallel by index 0..3: view ids and the drawables put on
	 * them, later cleared by releaseLoadingResource.
	 */
	private ImageView[] start_newsuser_img = new ImageView[4];
	private int[] start_newuser_id = {R.id.start_newuser_1, R.id.start_newuser_2, R.id.start_newuser_3, R.id.start_newuser_4};
	private int[] start_newuser_src = {R.drawable.start_newuser_1, R.drawable.start_newuser_2, R.drawable.start_newuser_3, R.drawable.start_newuser_4};
	/**
	 * Stops repeated taps on the start button from launching the next screen twice.
	 */
	private boolean hasFirstStarted = false;
	/**
	 * Listener for the guide's start button only. If the checkbox is unchecked, it shows a toast
	 * and stays. Otherwise, on the first tap it clears the persisted first-start flag and opens
	 * the main menu with no delay when the refresh token is valid and demo mode is off, or the
	 * login screen otherwise.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:
				if(!isSelected){
					UtilsHelper.onShowToast(mContext, R.string.app_start);
					return;
				}
				if (!hasFirstStarted)
				{
					Log.i(UtilsLog.MAINTAG, "===START_BTN===");
					hasFirstStarted = true;
					UtilsPersistence.setAppFirstStart(false);
					if (mainManager.isRefreshTokenEffective() && !UtilsPersistence.isDemo()) {
						startMainUI(0);
					} else {
						showLandUI();
					}
					// startMainUI(0) only posts to the Handler, so the guide layout is still
					// current here and findViewById still finds the four images to release.
					releaseLoadingResource();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Messenger to DownloadService, set once the binding connects.
	 */
	private Messenger mService = null;
	ServiceConnection serConStub = new ServiceConnection() {
		
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		// Reached only after the forced-upgrade dialog's accept path binds the service. By then
		// the background task has already assigned mUpgradeManager, so getNewVersion can be read
		// here. A RemoteException is only printed.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			Bundle data = new Bundle();
			data.putSerializable(SER_KEY, mUpgradeManager.getNewVersion());
			// 22: start the download in DownloadService
			Message msg = Message.obtain(null, 22, data);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Consumes only back-key presses so they never reach the default handling. Example: a first
	 * press at t=0 toasts and stores 0; a press at t=1500 gives 1500 < 2000 and finishes; a press
	 * at t=2500 would instead toast again and restart the window. Other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(System.currentTimeMillis()-exitTime<2000){  
				this.finish();  
			} else {
				UtilsHelper.onShowToast(mContext, R.string.app_exit);
				exitTime = System.currentTimeMillis(); 
			} 
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; onResume decides which screen to show.
        super.onCreate(savedInstanceState);
        STATE = "onCreate";
        mContext = this;
        UtilsAppInfo.initAppInfo(mContext);
        UtilsScreenInfo.initScreenInfo(HisControlMainActivity.this);
        UtilsFile.createInRom(mContext);
        // Resetting the push address means showMainUI finds MESSAGE_PUSH_IP empty and fetches the
        // push channel again on each launch.
        HisMainManager.MESSAGE_PUSH_IP = "";
    	HisMainManager.MESSAGE_PUSH_PORT = "";
    	HisMainManager.LIST_STRING = new ArrayList<String>();
    	JniInterface.loadLibs();
    	
    	// The area data is prepared on a worker thread so onCreate does not wait for it; nothing
    	// here joins the thread.
    	Thread initThread = new Thread(new Runnable(){
			@Override
			public void run() {
				AreaInfoProvider uniqueProvider = AreaInfoProvider.getUniqueInstance(mContext);
				Log.d(UtilsLog.MAINTAG, "Init neccesary location info");
				uniqueProvider.prepare();
			}
    	});
    	initThread.start();
    	
    	FoodManager.factory(this);
    }

	/**
	 * Setup runs only while STATE is "onCreate", so returning from a child activity does not
	 * rebuild the screen. With the flow flag set, the flow handler must exist before DialogFlow
	 * starts, because DialogFlow's reply decides whether openApp runs.
	 */
	protected void onResume() {
		super.onResume();
		if (STATE.equalsIgnoreCase("onCreate")) {
			initSetting();
			if (UtilsPersistence.isFlowFlag()) {
				initFlowHander();
				Intent flowIntent = new Intent();
				flowIntent.setClass(mContext, DialogFlow.class);
				mContext.startActivity(flowIntent);
			} else {
				openApp();
			}
		}
		STATE = "onResume";
	}

	/**
	 * Must run before openApp: cleanDB null-checks the helpers and would otherwise clear nothing.
	 * The launcher shortcut is requested only while the first-start flag is still set.
	 */
	private void initSetting() {
		Log.i(UtilsLog.MAINTAG, "===Build.VERSION.SDK:" + Build.VERSION.SDK);
		Configuration mConfiguration = new Configuration(); // 获取设置对象
		mConfiguration.setToDefaults(); // 恢复到初始状态
		// part 1: init db
		mDbDeviceInfoHelper = new DbDeviceInfoHelper(mContext);// DB 操作对象
		mDbDeviceInfoHelper.open();// 打开DB
		mDbInfoHelper = new DbInfoHelper(mContext);
		mDbInfoHelper.open();
        if (UtilsPersistence.isAppFirstStart()) {
        	Log.i(UtilsLog.MAINTAG, "===addShortcut:is first start app");
        	addShortcut();
        } else {
        	Log.i(UtilsLog.MAINTAG, "===addShortcut:hasShortcut");
        }
	}

	private void initFlowHander() {
		mFlowCallbackHander = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					Log.i(UtilsLog.MAINTAG, "receive  ConfigFile.FLOW_STARTAPP");
					openApp();
					break;
				case 12:
					Log.i(UtilsLog.MAINTAG, "receive  ConfigFile.FLOW_STOPAPP");
					HisControlMainActivity.this.finish();
					break;
				default:
					Log.i(UtilsLog.MAINTAG, "receive  ConfigFile.FLOW default");
					break;
				}
			}
		};
	}



	/**
	 * Message 10001 clears both databases and replaces this screen with login; the upgrade
	 * dialog's decline path sends it.
	 */
	private void initHander() {
		mCallbackHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10001:
					Log.i(UtilsLog.MAINTAG, "receive ConfigApp.RESTART_APP");
					cleanDB();
					showLandUI();
					break;
				default:
					break;
				}
			}
		};
	}



	/**
	 * There are three cases. On first start it clears the databases and shows the guide. Without a
	 * valid refresh token and outside demo mode, it clears them and goes to login. Otherwise it
	 * shows the splash, clears data only in demo mode, and opens the main menu after
	 * START_TIME_MIN. Example: a returning user with a valid token sees the splash for 1000 ms and
	 * keeps the stored data.
	 */
	private void openApp() {
        if (UtilsPersistence.isAppFirstStart()) {
        	cleanDB();
        	showNewUserUI();
        } else if (!mainManager.isRefreshTokenEffective() && !UtilsPersistence.isDemo()) { //新增加demo模式
        	cleanDB();
            showLandUI();
        } else {
            showWelcomeUI();
            if(UtilsPersistence.isDemo()) {//记录是否demo模式
            	cleanDB();	
            }
            startMainUI(START_TIME_MIN);
        }
	}



	/**
	 * Setting the background to 0 drops the large guide images once the guide is left; the fixed 4
	 * matches the length of both parallel arrays.
	 */
	private void releaseLoadingResource() {
		for (int i=0; i<4; i++) {//release heap
			start_newsuser_img[i] = (ImageView) (this.findViewById(start_newuser_id[i]));
			start_newsuser_img[i].setBackgroundResource(0);
		}
		
	}



	/**
	 * The pager dots are the first count children of pointLLayout, where count is the number of
	 * pages in the scroll view, so the layout needs at least that many ImageView dots. An enabled
	 * dot is an inactive page and the single disabled dot marks the current page, starting at page
	 * 0.
	 */
	private void showNewUserUI() {
		this.setContentView(R.layout.start_newuser);
		for (int i=0; i<4; i++) {
			start_newsuser_img[i] = (ImageView) (this.findViewById(start_newuser_id[i]));
			start_newsuser_img[i].setBackgroundResource(start_newuser_src[i]);
		}
		start_content = (TextView)this.findViewById(R.id.start_content);
		start_content.setOnClickListener(this);
		start_content2 = (TextView)this.findViewById(R.id.start_content2);
		start_content2.setOnClickListener(this);
		btn_contract = (ImageButton)this.findViewById(R.id.btn_contract);
		btn_contract.setOnClickListener(this);
		isSelected = true;
		mScrollView = (UtilsScrollView) this.findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) this.findViewById(R.id.llayout);
		startBtn = (Button) this.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		count = mScrollView.getChildCount();  // 得到总的页面数
		imgs = new ImageView[count];
		//初始化轮播点
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);

		// 设置监听，主要是设置点点的背景
		mScrollView.SetOnViewChangeListener(this);
		// make a privacy dialog
		mRelativeDialog = new RelativeDialog(mContext, R.style.dialog_style, this.getWindowManager(), mPrivacyCallBack, null);
		mRelativeDialog2 = new RelativeDialog2(mContext, R.style.dialog_style, this.getWindowManager(), null);
		
		
	}



	/**
	 * Called by the scroll view when the visible page changes.
	 */
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);	
	}
	
	// 设置当前的引导页
	private void setcurrentPoint(int position) {
		// Ignores out-of-range and unchanged positions. Example with count 4 and currentItem 0:
		// position 2 re-enables dot 0, disables dot 2 and stores 2; position 4 fails the range
		// test and nothing changes.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;   
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;		
	}



	private void showWelcomeUI() {
        this.setContentView(R.layout.start_welcome);
        startBg = (ImageView) this.findViewById(R.id.start_bg);
        startBg.setBackgroundResource(R.drawable.start_welcome);
	}



	/**
	 * The Handler is bound to the main thread, so showMainUI runs on the UI thread; even a delay
	 * of 0 defers it until the current event finishes.
	 */
	private void startMainUI(long time) {
        Handler mHander = new Handler();
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
            	showMainUI();
            }
        }, time);
	}
	
    /**
     * Code 101 stops the protocol task and HTTP fetching and empties both device lists. Code 102
     * cancels any running protocol task before starting a new one, then refreshes the token. In
     * both cases, each device screen whose static handler is set receives 110003.
     */
    private void initWifiHander() {
		mWifiCallback = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 101:
					Log.i(UtilsLog.WIFI, "WIFICALLBACK WIFI_CHANGE_TO_DISABLE");
					mainManager.stopProtocolTask();
					mainManager.finishHttpGetting();
					if (HisMainManager.deviceList != null) HisMainManager.deviceList.clear();
					if (HisMainManager.deviceListNeedBind != null) HisMainManager.deviceListNeedBind.clear();
					if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
						Message message = new Message();
						message.what = 110003;
						MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(message);
					}
					if (FragmentRefridgeratorManagement.mDeviceCallbackHandler != null) {
						Message message = new Message();
						message.what = 110003;
						FragmentRefridgeratorManagement.mDeviceCallbackHandler.sendMessage(message);
					}
					break;
				case 102:
					Log.i(UtilsLog.WIFI, "WIFICALLBACK CONNECT_CHANGE_TO_OK");
					mainManager.cancleProtocolTask();
					mainManager.startProtocol();
	            	mainManager.refreshTokenInfo(); //可以在此处更新token数据
					if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
						Message message = new Message();
						message.what = 110003;
						MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(message);
					}
					if (FragmentRefridgeratorManagement.mDeviceCallbackHandler != null) {
						Message message = new Message();
						message.what = 110003;
						FragmentRefridgeratorManagement.mDeviceCallbackHandler.sendMessage(message);
					}
					break;
				default:
					Log.i(UtilsLog.WIFI, "CONNECT_CHANGE default");
					break;
				}
			}
		};
	}
	
    /**
     * Stores the current wifi state in HisMainManager.isWifiEnabled and creates mWifiCallback
     * before the receiver is registered for connectivity broadcasts.
     */
    private void regeisterNetReceiver() {
    	Log.d(UtilsLog.WIFI, "regeisterReceiver");
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		HisMainManager.isWifiEnabled = wifiManager.isWifiEnabled();
		initWifiHander();
		Log.d(UtilsLog.WIFI, "isWifiEnabled:"+HisMainManager.isWifiEnabled);
		mNetReceiver = new UtilsNetReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetReceiver, mFilter);
	}
	
	/**
	 * The layout must be set before initMainView binds its views, including update_red_dot, which
	 * the upgrade task's onPostExecute may touch. After that it starts networking and location,
	 * runs the upgrade check, and fetches the push channel only while no push IP is known.
	 */
	private void showMainUI() {
        this.setContentView(R.layout.activity_his_control_main);//main
        initMainView();
        regeisterNetReceiver();
		mainManager.startProtocol();
		initHander();
        mainManager.refreshTokenInfo(); //可以在此处更新token数据
        mainManager.updateLocalBindDeviceList();
        
        // 开启定位
        mRunnable = new Runnable (){
        	@Override
			public void run() {
        		
        		// 声明LocationClient类  
        		mLocationClient = new LocationClient(mContext);    
        		mMyLocationListener = new MyLocationListener();       //注册监听函数
        		mLocationClient.registerLocationListener(mMyLocationListener);
        		//设置定位条件
        		LocationClientOption option = new LocationClientOption(); 
        		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式 
        		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        		// With a 1000 ms span, the client keeps requesting fixes every second until
        		// MyLocationListener stops it after a city arrives.
        		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        		option.setIsNeedAddress(true);//返回的定位结果包含地址信息 
        		
        		mLocationClient.setLocOption(option);
        		mLocationClient.start();
        	}
        };
        mHandler.post(mRunnable);// 手动开始定位
        
        // 检查更新
        mTask = new HttpGetUpdateInfoDataTask();
        // The empty Params array is passed only to satisfy execute; doInBackground does not read
        // it.
        mTask.execute(new Params[0]);
        
        if (TextUtils.isEmpty(HisMainManager.MESSAGE_PUSH_IP)) {
        	HttpMsgChannel.getInstance().gettingData();
        }

	}
	
    /**
     * INVISIBLE hides the dot but keeps its layout space. Calling this before initMainView has
     * bound update_red_dot would hit a null view.
     */
    public static void setUpdateDot(boolean result){
    	if(result){
    		update_red_dot.setVisibility(View.VISIBLE);
    	} else {
    		update_red_dot.setVisibility(View.INVISIBLE);
    	}
    } 
    
	/**
	 * Any network mode other than 1 or 2 leaves the title as the layout defines it.
	 */
	private void initMainView() {
		center = (LinearLayout)this.findViewById(R.id.body_center);
		shall = (LinearLayout)this.findViewById(R.id.body_shall);
		aftersale = (LinearLayout)this.findViewById(R.id.body_aftersale);
		info = (LinearLayout)this.findViewById(R.id.body_info);
		settings = (LinearLayout)this.findViewById(R.id.body_settings);
		update_red_dot = (ImageView)this.findViewById(R.id.update_red_dot);
		
		center.setOnClickListener(this);
		shall.setOnClickListener(this);
		aftersale.setOnClickListener(this);
		info.setOnClickListener(this);
		settings.setOnClickListener(this);
		
		// 1: development mode, 2: test mode
		if (ConfigCloud.getNetworkMode() == 1) {
			((TextView)this.findViewById(R.id.head)).setText(R.string.head_title_development);
		} else if (ConfigCloud.getNetworkMode() == 2) {
			((TextView)this.findViewById(R.id.head)).setText(R.string.head_title_test);
		}
		
	}



	/**
	 * Serves both the main menu tiles and the guide's checkbox and text links, since both layouts
	 * use this activity as their listener. In demo mode the device center and info center show a
	 * login toast instead of opening.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.body_center:
			if (UtilsPersistence.isDemo()) {
				UtilsHelper.onShowToast(mContext, R.string.app_login);
				return;
			}
			Intent myIntent = new Intent();
			myIntent.setClass(mContext, MyDeviceHTMLActivity.class);
			mContext.startActivity(myIntent);
			break;
		case R.id.body_shall:
			HtmlActivity.loadUri(this, R.string.body_shall, "http:///shop.example?mobile");
			break;
		case R.id.body_aftersale:
			Intent shallIntent = new Intent();
			shallIntent.setClass(mContext, ServiceCenterActivity.class);
			mContext.startActivity(shallIntent);
			break;
		case R.id.body_info:
			if (UtilsPersistence.isDemo()) {
				UtilsHelper.onShowToast(mContext, R.string.app_login);
				return;
			}
			Intent infoIntent = new Intent();
			infoIntent.setClass(mContext, HisInfoCenterActivity.class);
			mContext.startActivity(infoIntent);
			break;
		case R.id.body_settings:		
			FoodHttp.debug(this,0);
			Intent timeIntent = new Intent();
			timeIntent.setClass(mContext, SettingsMainActivity.class);
			mContext.startActivity(timeIntent);
			break;
		case R.id.btn_contract:
			// Toggles isSelected and swaps the checkbox drawable to match; the start button reads
			// isSelected.
			if (!isSelected) {
				isSelected = true;
				btn_contract.setBackgroundResource(R.drawable.icon_check_start_pressed);
			} else {
				isSelected = false;
				btn_contract.setBackgroundResource(R.drawable.icon_check_start);
			}
			break;
		case R.id.start_content:
			if (mRelativeDialog != null && !mRelativeDialog.isShowing()) {
				mRelativeDialog.show();
			}
			break;
		case R.id.start_content2:
			if (mRelativeDialog2 != null && !mRelativeDialog2.isShowing()) {
				mRelativeDialog2.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * NEW_TASK with CLEAR_TASK leaves login as the only activity in the task, and this.finish()
	 * also runs this activity's own release steps in finish().
	 */
	private void showLandUI() {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mIntent);
        this.finish();
	}
	
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		ContentResolver cr = mContext.getContentResolver();
		String uriStr;
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?",
				new String[] { getString(R.string.app_name).trim() }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}
	/**
	 * Asks the launcher by broadcast to add a home-screen icon. Its intent opens this activity's
	 * class with ACTION_MAIN, and "duplicate" is set to false.
	 */
	private void addShortcut() {
		Log.d(UtilsLog.MAINTAG, "addShortcut");

		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate",false);
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));// 快捷方式的标题
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(mContext, mContext.getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);// 快捷方式的动作
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this,R.drawable.app_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	/**
	 * Nulls mWifiCallback first, then unregisters. An IllegalArgumentException, which Android
	 * throws for a receiver that is not registered, is ignored, and because mNetReceiver is then
	 * nulled, a later call does nothing.
	 */
	private void unregeisterNetReceiver() {
    	Log.d(UtilsLog.WIFI, "unregeisterNetReceiver");
		mWifiCallback = null;
		if (mNetReceiver != null) {
			Log.d(UtilsLog.WIFI, "unregeisterNetReceiver mNetReceiver != null");
			try {
				mContext.unregisterReceiver(mNetReceiver);
			} catch (IllegalArgumentException iae) {
			}
			mNetReceiver = null;
		}
	}
 

	/**
	 * Releases the upgrade task, location client, demo mode, network receiver, protocol task,
	 * databases and HTTP fetching, then resets STATE so the next launch's onResume runs setup
	 * again. onDestroy repeats these steps. The task, location client and receiver are nulled
	 * after release, so a second pass skips them.
	 */
	public void finish() {
    	if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        mCallbackHander = null;
        if(mLocationClient!=null&&mLocationClient.isStarted()){ 
        	mLocationClient.stop();
        	mLocationClient.unRegisterLocationListener(mMyLocationListener);			
        	mLocationClient = null;
    	}
        UtilsPersistence.setDemo(false);//退出应用时，处于demo模式，重新进入时，退出demo模式
        unregeisterNetReceiver();
        mainManager.stopProtocolTask();
        if (mDbDeviceInfoHelper != null) {
        	mDbDeviceInfoHelper.close();
        }
        if(mDbInfoHelper!= null){
        	mDbInfoHelper.close();
        }
		mainManager.finishHttpGetting();
		STATE = "onCreate";
		super.finish();
	}
	
	/**
	 * Both helpers are null-checked, so before initSetting has opened them this clears nothing.
	 */
	private void cleanDB() { //新增在每次重新登录的时候，都要清除消息里面的数据
        if (mDbDeviceInfoHelper != null) {
        	mDbDeviceInfoHelper.realDeleteAllData("");
        }
        if(mDbInfoHelper!= null){
        	mDbInfoHelper.realDeleteAllData("");
        }
	}
	
	/**
	 * Repeats finish()'s release steps for the case where the activity is destroyed without going
	 * through finish(); unlike finish(), it leaves STATE unchanged.
	 */
	protected void onDestroy() {
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        mCallbackHander = null;
        if(mLocationClient!=null&&mLocationClient.isStarted()){ 
        	mLocationClient.stop();
        	mLocationClient.unRegisterLocationListener(mMyLocationListener);			
        	mLocationClient = null;
    	}
        UtilsPersistence.setDemo(false);//退出应用时，处于demo模式，重新进入时，退出demo模式
        unregeisterNetReceiver();
        mainManager.stopProtocolTask();
        if (mDbDeviceInfoHelper != null) {
        	mDbDeviceInfoHelper.close();
        }
        if(mDbInfoHelper!= null){
        	mDbInfoHelper.close();
        }
		mainManager.finishHttpGetting();
		super.onDestroy();
	}
	
	/**
	 * Returns 0 when no token is stored. Otherwise it returns UpgradeManager's result, which
	 * onPostExecute reads on the main thread: 3 opens the forced dialog and shows the red dot, 2
	 * shows only the dot, and any other value changes nothing.
	 */
	private class HttpGetUpdateInfoDataTask extends AsyncTask<Params, Process, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Params... params) {
			Log.d(UtilsLog.UPDATETAG, "checkAppUpgrade doInBackground");
			int result = 0;
			HiSDKInfo info = new HiSDKInfo();
			info.setDomainName(ConfigCloud.getIp());
			info.setLanguageId(ConfigCloud.LANGUAGE_ID);
			if (!TextUtils.isEmpty(UtilsPersistence.getToken())) {//if hasLogin
			Log.d(UtilsLog.UPDATETAG, "checkAppUpgrade has token");
				info.setToken(UtilsPersistence.getToken());
	            // Assigned on the background thread; onPostExecute and the service connection read
	            // it afterwards. AsyncTask runs onPostExecute after doInBackground returns, so the
	            // value is visible there.
	            mUpgradeManager = UpgradeManager.getUniqueInstance(mContext);
	            result = mUpgradeManager.isUpgrade(false);
				Log.d(UtilsLog.UPDATETAG, "result:"+result);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			Log.d(UtilsLog.UPDATETAG, "checkAppUpgrade onPostExecute");
			Log.d(UtilsLog.UPDATETAG, "result is:"+result);
			
			if(result==3){// 强制升级
	            // Accepting starts DownloadService and binds to it, and serConStub then sends the
	            // download request. Declining posts 10001 so the activity clears its data and goes
	            // to login.
	            mUpgradeCallBack = new UpgradeForceDialog.UpgradeForceCallBack() {
	            	public void notifyResult(boolean upgrade) {
	            		if (upgrade) {
							Log.d(UtilsLog.UPDATETAG, "Upgrade current version");
	            			Intent it = new Intent(HisControlMainActivity.this, DownloadService.class);
	            			// Starting the service before binding keeps it running even after the
	            			// binding ends.
	            			startService(it);
	    					bindService(it, serConStub, Context.BIND_AUTO_CREATE);
	            			
						} else {
							if (HisControlMainActivity.mCallbackHander != null) {
								HisControlMainActivity.mCallbackHander.obtainMessage(10001).sendToTarget();
							}
		        			
						}
	            		
	            	}
	            };
				
				mUpgradeDialog = new UpgradeForceDialog(mContext, 
						R.style.dialog_style, 
						HisControlMainActivity.this.getWindowManager(), 
						mUpgradeCallBack,
						null);
				// Not cancelable, so back cannot dismiss it; the user has to accept or decline.
				mUpgradeDialog.setCancelable(false);
				mUpgradeDialog.setNewVerInfo(true, mUpgradeManager.getNewVersion());
				mUpgradeDialog.show();
            	setUpdateDot(true);
            }else if(result==2){
            	setUpdateDot(true);
            }
			
			}

	}
	

	/**设置定位的监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * On the first fix with a non-empty city, it stores the city and stops the client, which
		 * ends the one-second repeat. A null location or empty city is only logged and the client
		 * keeps running for the next fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null && !TextUtils.isEmpty(location.getCity())){
				Log.d(UtilsLog.CITYTAG, "location city:"+ location.getCity() );
				UtilsPersistence.setCity(location.getCity());				
				if(  mLocationClient!=null&&mLocationClient.isStarted()){ 
					mLocationClient.stop();
					mLocationClient.unRegisterLocationListener(mMyLocationListener);			
					mLocationClient = null;
				}
			} else {
				Log.d(UtilsLog.CITYTAG, "location error");
			}
		}
	}
}
