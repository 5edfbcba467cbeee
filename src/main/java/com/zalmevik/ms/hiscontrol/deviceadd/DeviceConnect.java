/*
 * Shows a screen for picking a nearby device still to be bound and starting to connect to it.
 * Static flags in HisMainManager select one of four layouts: no Wi‑Fi, searching, no device, or
 * device list. Two public static Handlers are set in onCreate and cleared in finish, and messages
 * sent to them re-run that choice. For the list, found devices are regrouped by type under header
 * rows and shown by an inner adapter that keeps at most one row selected. Tapping connect passes
 * the selected device's wifi id and type to DeviceConnectScan.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceConnect extends Activity implements OnClickListener {

    private Context mContext = null;

    /**
     * Public and static so code outside this activity can post to them; they hold null before
     * onCreate and after finish.
     */
    public static Handler mWifiCallback = null;
    public static Handler mDeviceCallbackHandler = null;

    private ImageButton backBtn;
    private ImageButton searchBtn;
    private TextView notconnectTv;
    private TextView connectTv;
    private TextView deviceConnectTv;

    private HisMainManager mainManager = HisMainManager.getInstance();

    private ListView listview;

    private DeviceListAdapter adapter;

    /**
     * Parallel to deviceListString by index once showDeviceListUI has grouped them: a header row
     * holds a blank DeviceInfo here and a type name there, and a device row holds its DeviceInfo
     * here and "1", "2" or "0" there.
     */
    private List<DeviceInfo> deviceListNeedBind = new ArrayList<DeviceInfo>();
    private List<String> deviceListString = new ArrayList<String>();

    /**
     * The list the adapter shows, set by the adapter's constructor to the grouped
     * deviceListNeedBind.
     */
    private List<DeviceInfo> devList = new ArrayList<DeviceInfo>();

    /**
     * Index into devList of the selected row, or -1 when nothing is selected.
     */
    private int deviceposition = -1;

    /** 圆环加载动画 */
    private Animation anim;
    private ImageView mImgSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // The first layout depends only on the static Wi‑Fi flag; the callbacks are installed
        // afterwards, so the static handlers stay null until this method ends.
        if (HisMainManager.isWifiEnabled) {

            startFindDeviceList();
        } else {

            showNoWifiUI();
        }
        initWifiCallback();
        initDeviceCallback();

    }

    private void initDeviceCallback() {
	mDeviceCallbackHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		Log.d(UtilsLog.DEVICE_CONNECT_TAG, "DEVICE_CALLBACK");
		// 30001 picks the layout again from current state, and 30004 starts a new search unless
		// one is already running.
		switch (msg.what) {
		case 30001: // device search success
		    Log.d(UtilsLog.DEVICE_CONNECT_TAG, "DEVICE_SEARCH_SUCCESS");
		    setDeviceListUI();
		    break;
		case 30004: // device came online
		    Log.d(UtilsLog.DEVICE_CONNECT_TAG, "DEVICE_CHANGE_ONLINE");
		    startFindDeviceList();
		    break;
		default:
		    Log.i(UtilsLog.DEVICE_CONNECT_TAG, "DEVICE_CALLBACK default");
		}

	    }

	};

    }

    public void startFindDeviceList() {
	Log.i(UtilsLog.DEVICE_CONNECT_TAG, "startFindDeviceList");

	// If a search is running, setDeviceListUI shows the searching layout while Wi‑Fi is on, so a
	// second tap on search does not start another search.
	if (!HisMainManager.searchFlag) {
	    mainManager.startFindDeviceList();
	    showSearchingUI();
	} else {
	    setDeviceListUI();
	}

    }

    public void setDeviceListUI() {
	// The order of checks sets priority: Wi‑Fi off beats an active search, and an active search
	// beats any earlier results.
	if (!HisMainManager.isWifiEnabled) {
	    showNoWifiUI();
	} else if (HisMainManager.searchFlag) {
	    showSearchingUI();
	} else if (HisMainManager.deviceListNeedBind == null
		|| HisMainManager.deviceListNeedBind.size() == 0) {
	    Log.d(UtilsLog.DEVICE_CONNECT_TAG, "no device find");
	    showNoDeviceUI();
	} else {
	    Log.d(UtilsLog.DEVICE_CONNECT_TAG, "device find");
	    showDeviceListUI();
	}
    }

    public void showSearchingUI() {
	Log.d(UtilsLog.DEVICE_CONNECT_TAG, "showSearchingUI");
	// Each show method calls setContentView, which replaces the whole view tree, so every button
	// it uses is looked up and given a listener again.
	setContentView(R.layout.device_connect_device_search);
	anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
	mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
	mImgSearching.setAnimation(anim);
	anim.start();

	backBtn = (ImageButton) findViewById(R.id.btn_back);
	backBtn.setOnClickListener(this);

    }

    /** 无设备 */
    private void showNoDeviceUI() {

	setContentView(R.layout.device_connect_nodevice);

	backBtn = (ImageButton) findViewById(R.id.btn_back);
	backBtn.setOnClickListener(this);
	searchBtn = (ImageButton) findViewById(R.id.btn_search);
	searchBtn.setOnClickListener(this);
    }

    /** 可连接设备 */
    private void showDeviceListUI() {
	setContentView(R.layout.device_connect_devicelist);

	backBtn = (ImageButton) findViewById(R.id.btn_back);
	backBtn.setOnClickListener(this);
	searchBtn = (ImageButton) findViewById(R.id.btn_search);
	searchBtn.setOnClickListener(this);

	listview = (ListView) findViewById(R.id.device_list);

	deviceConnectTv = (TextView) findViewById(R.id.deviceconnect);
	deviceConnectTv.setOnClickListener(this);

	// The list is built in a Runnable posted to a Handler on the current thread's looper, so it
	// runs after this method returns and the new layout is in place.
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

	    @Override
	    public void run() {
		deviceListNeedBind = new ArrayList<DeviceInfo>();
		List<DeviceInfo> deviceListNeedBind1 = new ArrayList<DeviceInfo>();
		List<DeviceInfo> deviceListNeedBind2 = new ArrayList<DeviceInfo>();
		List<DeviceInfo> deviceListNeedBindUnknow = new ArrayList<DeviceInfo>();
		deviceListNeedBind = HisMainManager.deviceListNeedBind;
		deviceListString = new ArrayList<String>();

		// An empty or null result leaves the new ListView without an adapter.
		if (deviceListNeedBind != null && deviceListNeedBind.size() > 0) {
		    for (int i = 0; i < deviceListNeedBind.size(); i++) {
			// Devices are split by dev_type: "1", "2", and everything else into the unknown group.
			if (deviceListNeedBind.get(i).dev_type.equalsIgnoreCase("1")) {
			    deviceListNeedBind1.add(deviceListNeedBind.get(i));

			} else if (deviceListNeedBind.get(i).dev_type.equalsIgnoreCase("2")) {
			    deviceListNeedBind2.add(deviceListNeedBind.get(i));
			} else {
			    deviceListNeedBindUnknow.add(deviceListNeedBind.get(i));
			}
		    }
		    deviceListNeedBind = new ArrayList<DeviceInfo>();

		    // Each non-empty group adds one header, a type name plus a blank DeviceInfo, then its
		    // devices, keeping both lists the same length. Example: types [2, 1, 2] for d0, d1, d2
		    // give names [KT header, "1", BX header, "2", "2"] and rows [blank, d1, blank, d0,
		    // d2].
		    if (deviceListNeedBind1 != null && deviceListNeedBind1.size() > 0) {

			deviceListString.add(ConfigDevice.DEV_TYPENAME_1_KT);
			deviceListNeedBind.add(new DeviceInfo());
			for (int i = 0; i < deviceListNeedBind1.size(); i++) {
			    deviceListString.add("1");
			    deviceListNeedBind.add(deviceListNeedBind1.get(i));

			}
		    }

		    if (deviceListNeedBind2 != null && deviceListNeedBind2.size() > 0) {

			deviceListString.add(ConfigDevice.DEV_TYPENAME_2_BX);
			deviceListNeedBind.add(new DeviceInfo());
			for (int i = 0; i < deviceListNeedBind2.size(); i++) {
			    deviceListString.add("2");
			    deviceListNeedBind.add(deviceListNeedBind2.get(i));

			}
		    }

		    if (deviceListNeedBindUnknow != null && deviceListNeedBindUnknow.size() > 0) {

			deviceListString.add(ConfigDevice.DEV_TYPENAME_0_UNKNOW);
			deviceListNeedBind.add(new DeviceInfo());
			for (int i = 0; i < deviceListNeedBindUnknow.size(); i++) {
			    deviceListString.add("0");
			    deviceListNeedBind.add(deviceListNeedBindUnknow.get(i));

			}
		    }
		    if (deviceListNeedBind != null && deviceListNeedBind.size() > 0) {

			// Building a new adapter also resets deviceposition to -1.
			adapter = new DeviceListAdapter(mContext, deviceListNeedBind);
			listview.setAdapter(adapter);
		    }
		    return;
		}
	    }

	};
	mHandler.post(mRunnable);

    }

    /** 无网 */
    private void showNoWifiUI() {
	setContentView(R.layout.device_connect_nowifi);

	// Per onClick, "notconnect" closes the screen and "connect" opens the system Wi‑Fi settings.
	notconnectTv = (TextView) findViewById(R.id.notconnect);
	connectTv = (TextView) findViewById(R.id.connect);

	backBtn = (ImageButton) findViewById(R.id.btn_back);
	backBtn.setOnClickListener(this);

	notconnectTv.setOnClickListener(this);
	connectTv.setOnClickListener(this);

    }

    private void initWifiCallback() {
	mWifiCallback = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		// 101 switches to the no-Wi‑Fi layout; 102 only picks the layout again from stored results
		// and does not start a search.
		switch (msg.what) {
		case 101: // connection changed to disabled
		    Log.i(UtilsLog.DEVICE_CONNECT_TAG, "CONNECT_CHANGE_TO_DISABLE");
		    showNoWifiUI();
		    break;
		case 102: // wifi connection became available
		    Log.i(UtilsLog.DEVICE_CONNECT_TAG, "CONNECT_CHANGE_WIFI_TO_OK");
		    setDeviceListUI();
		    break;
		default:
		    Log.i(UtilsLog.DEVICE_CONNECT_TAG, "receive  ConfigFile.CONNECT_CHANGE default");

		}
	    }

	};

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// Both close through the overridden finish, which clears the static handlers.
	case R.id.btn_back:
	case R.id.notconnect:
	    this.finish();
	    break;

	case R.id.btn_search:
	    startFindDeviceList();
	    break;

	case R.id.deviceconnect:
	    // In demo mode the screen shows a toast and closes without connecting.
	    if (UtilsPersistence.isDemo()) {
		UtilsHelper.onShowToast(mContext, R.string.app_login);
		finish();
	    } else {
		// Rejects the case where no row is selected (-1) and an index past the end of devList.
		if(devList == null || devList.size() <= deviceposition || deviceposition < 0){
		    UtilsHelper.onShowToast(mContext, R.string.device_connect_error);
		    break;
		}		
		Log.d(UtilsLog.DEVICE_CONNECT_TAG, "===position:"+deviceposition+" wifiId:"+devList.get(deviceposition).dev_wifiId+"===");
		Intent intentInfo = new Intent();
		intentInfo.setClass(mContext, DeviceConnectScan.class);

		// The selected device's wifi id and type go under the extras "wifiId" and "devType".
		intentInfo.putExtra("wifiId", devList.get(deviceposition).dev_wifiId);
		String type = devList.get(deviceposition).dev_type;

		intentInfo.putExtra("devType", type);
		startActivity(intentInfo);
		finish();
		
	    }
	    break;

	case R.id.connect:
	    // 跳转到系统设置界面
	    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    startActivity(intent);
	    break;

	default:
	    break;
	}

    }

    /**
     * Rows come from the outer devList and deviceListString by the same index; states maps a row
     * index, as a string, to its checked flag.
     */
    public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	private class ViewHolder {
	    LinearLayout background;
	    TextView userName;
	    RelativeLayout device_item;
	    LinearLayout device_type_name;
	    ImageButton rdBtn;

	    TextView device_type_name_tv;
	}

	public DeviceListAdapter(Context context, List<DeviceInfo> deviceList) {
	    this.context = context;
	    // Replaces the outer activity's list, so getCount, getItem and onClick all read the list
	    // this adapter was built with.
	    DeviceConnect.this.devList = deviceList;
	    // A new list shows no row selected, so an earlier choice must not index into it.
	    deviceposition = -1;
	}

	@Override
	public int getCount() {
	    return devList.size();
	}

	@Override
	public Object getItem(int position) {
	    return devList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // Standard view-holder reuse: a recycled view keeps its looked-up children in its tag. The
	    // check box is still looked up on each call.
	    if (convertView == null) {
		convertView = LayoutInflater.from(context).inflate(R.layout.device_connect_devicelist_item, null);

		holder = new ViewHolder();
		holder.background = (LinearLayout) convertView.findViewById(R.id.device_list_item);
		holder.userName = (TextView) convertView.findViewById(R.id.search_user_name);
		holder.device_type_name = (LinearLayout) convertView.findViewById(R.id.device_type_name);
		holder.device_type_name_tv = (TextView) convertView.findViewById(R.id.device_type_name_tv);
		holder.device_item = (RelativeLayout) convertView.findViewById(R.id.device_item);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    ImageButton checkBox = (ImageButton) convertView.findViewById(R.id.device_check_box);
	    holder.rdBtn = checkBox;

	    DeviceInfo deviceInfo = new DeviceInfo();
	    deviceInfo = devList.get(position);
	    String ssidString = deviceInfo.dev_wifiId;

	    // The display name joins the type name with a suffix derived from the wifi id, and it is
	    // stored back into the DeviceInfo as its nickname.
	    String nameString = mainManager.getDeviceTypeName(deviceInfo.dev_type) + mainManager.getDevTypeNameSuffix(ssidString);
	    devList.get(position).dev_deviceNickName = nameString;
	    holder.userName.setText(nameString);

	    // A row whose entry equals a type name is shown as a header with its device part hidden;
	    // any other entry is shown as a device row.
	    if (deviceListString.get(position).equalsIgnoreCase(ConfigDevice.DEV_TYPENAME_1_KT)) {
		holder.device_type_name.setVisibility(View.VISIBLE);
		holder.device_item.setVisibility(View.GONE);
		holder.device_type_name_tv.setText(ConfigDevice.DEV_TYPENAME_1_KT);
	    } else {
		if (deviceListString.get(position).equalsIgnoreCase(ConfigDevice.DEV_TYPENAME_2_BX)) {
		    holder.device_type_name.setVisibility(View.VISIBLE);
		    holder.device_item.setVisibility(View.GONE);
		    holder.device_type_name_tv.setText(ConfigDevice.DEV_TYPENAME_2_BX);
		} else {

		    if (deviceListString.get(position).equalsIgnoreCase(ConfigDevice.DEV_TYPENAME_0_UNKNOW)) {
			holder.device_type_name.setVisibility(View.VISIBLE);
			holder.device_item.setVisibility(View.GONE);
			holder.device_type_name_tv.setText(ConfigDevice.DEV_TYPENAME_0_UNKNOW);
		    } else {
			holder.device_type_name.setVisibility(View.GONE);
			holder.device_item.setVisibility(View.VISIBLE);

		    }
		}

	    }

	    final ViewHolder finalHolder = holder;
	    holder.rdBtn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    // 重置，确保最多只有一项被选中

		    for (String key : states.keySet()) {
			states.put(key, false);

		    }
		    if (finalHolder.rdBtn.isSelected()) {
			 states.put(String.valueOf(position), false);
			 deviceposition = -1;
		    } else {
			states.put(String.valueOf(position), true);
			deviceposition = position;

		    }
		    DeviceListAdapter.this.notifyDataSetChanged();
		}
	    });
	    boolean res = false;
	    // A row with no recorded flag counts as unchecked and is stored as false, so later resets
	    // include it.
	    if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
		res = false;
		states.put(String.valueOf(position), false);
	    } else {
		res = true;
	    }
	    holder.rdBtn.setSelected(res);
	    return convertView;
	}
    }

    @Override
    public void finish() {
	// Clearing the static handlers means a sender finds null once this screen is closing.
	mWifiCallback = null;
	mDeviceCallbackHandler = null;
	super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// Back on key-down goes through the overridden finish so the handlers are cleared. Returning
	// true consumes the event, so the default back handling does not also run.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    finish();
	    return true;
	} else {
	    return super.dispatchKeyEvent(event);
	}
    }

}
