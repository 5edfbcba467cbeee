/*
 * Hosts a WebView that loads a bundled fridge page for one device and bridges that page to native
 * device control. The page calls into Java through the "sharp" object to list devices, build or
 * parse fridge command frames through FrgCtrlLogicHandler, and pass raw bytes to the Wi-Fi module
 * over JNI. Results that arrive later come in as Messages on the static mDeviceCallbackHandler,
 * which turns them into javascript: URLs loaded back into the page. That handler is created in
 * onCreateView, set to null in onStop, onDestroyView and onDetach, and rebuilt in onResume. Text
 * placed into generated script URLs goes through toJsStringLiteral.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.db.ItemInfo;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlEmulator;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRefridgeratorManagement extends Fragment {
	private static final String TAG = FragmentRefridgeratorManagement.class
			.getSimpleName();

	private View mRefridgeratorManagementView = null;

	private WebView mWebView = null;
	private Context mContext = null;
	private String urlRelease = "";

	private HisMainManager mainManager = HisMainManager.getInstance();

	private String mWifiId = "";

	/**
	 * Static, so other classes can post device callbacks to whichever instance built it last. The
	 * lifecycle methods below set it to null, so it only points at a handler while this fragment's
	 * view is running.
	 */
	public static Handler mDeviceCallbackHandler = null;
	ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
	public static String didString = "";
	
	/**
	 * Shared by the three fridge helpers below. Each call builds its own FrgCtrlEmulator, so no
	 * command or state is carried over between calls.
	 */
	private FrgCtrlLogicHandler frgCtrlLogicHandler = new FrgCtrlLogicHandler();

	private FrameLayout mLayout;
	private WebViewClient mWebViewClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRefridgeratorManagementView = inflater.inflate(
				R.layout.fragment_refridgeratormanagement, container, false);
		mContext = getActivity();
		mLayout = (FrameLayout) mRefridgeratorManagementView
				.findViewById(R.id.layout_fridgemanagement);

		// Read once when the view is created. It picks the device the page shows and the one whose
		// 110002 messages are acted on.
		mWifiId = FridgeMainActivtiy.wifiId;

		// The WebView must exist before the handler, because every handler case except 110002
		// loads into mWebView.
		initWebView();
		initHandler();
		return mRefridgeratorManagementView;
	}

	private void initWebView() {
		mWebView = (WebView) mRefridgeratorManagementView
				.findViewById(R.id.fridgewebview);
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		UtilsFile.createInRom(mContext);
		String cacheDirPath = mContext.getFilesDir().getAbsolutePath()
				+ UtilsFile.SAVE_HTML5_CACHE_PATH;
		Log.i(UtilsLog.WEBVIEW_TAG, "cacheDirPath=" + cacheDirPath);
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);

		mWebView.getSettings().setAppCacheEnabled(true);
		// 3 × 1024 × 1024 bytes, that is 3 MiB for the application cache, which shares the
		// directory under getFilesDir set just above.
		mWebView.getSettings().setAppCacheMaxSize(3145728);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);

		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		// Js - Java
		mWebView.addJavascriptInterface(new SharpJavaScript(), "sharp");
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				// Consuming the long click keeps the WebView's default long-press handling, such
				// as text selection, from starting.
				return true;
			}
		});
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Kept in mWebViewClient because onStop removes the client and onResume puts this same
		// instance back.
		mWebView.setWebViewClient(mWebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "onPageFinished");
				if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any page load with a certificate error is refused instead of continued.
				handler.cancel();
			}
		});
		// The device id goes to the page as a query parameter, for example wifiId=abc gives
		// fridge-center.html?wifiId=abc.
		urlRelease = "file:///android_asset/web/smart/fridge-center.html?"
				+ "wifiId=" + mWifiId;
		mWebView.loadUrl(urlRelease);
	}

	private final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d(UtilsLog.MAINTAG, "onJsAlert:" + message);
			result.confirm();
			// Handled here: the alert is confirmed and no dialog is shown.
			return true;
		}
	}

	private void initHandler() {
		// A Handler made without a Looper binds to the calling thread's looper; initHandler runs
		// from onCreateView or onResume, so messages are handled on the UI thread, where loadUrl
		// may be called.
		mDeviceCallbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String callbackinfo = "";
				Bundle mBundle = null;
				String cmdCallbackInfo = null;
				String wifiId = null;
				switch (msg.what) {
				// command feedback from a device
				case 110101:
					Log.d(UtilsLog.CMDLISTENER, "DEVICE_TEST");
					mBundle = msg.getData();
					cmdCallbackInfo = mBundle
							.getString("CMD_CALLBACK_INFO");
					Log.d(UtilsLog.CMDLISTENER, "cmd callback:====="
							+ cmdCallbackInfo.length());
					Log.d(UtilsLog.CMDLISTENER, "kid:=====" + cmdCallbackInfo);
					wifiId = mBundle.getString("wifiId");
					// Both values are quoted through toJsStringLiteral, so the page receives them
					// as two JS string arguments whatever characters they contain.
					cmdCallbackInfo = "javascript:native_callback_sendCmdFeedback("
							+ toJsStringLiteral(wifiId) + ","
							+ toJsStringLiteral(cmdCallbackInfo) + ")";
					Log.d(TAG, "ret:=====" + cmdCallbackInfo);
					if (mWebView != null) {
						mWebView.loadUrl(cmdCallbackInfo);
					}
					break;
				case 110002:
					wifiId = msg.getData().getString("wifiId");
					if (!TextUtils.isEmpty(wifiId)) {
						// Only messages for this fragment's own device are acted on; the return
						// value of hasDevice is not used here.
						if (mWifiId.equals(wifiId)) {
							if (HisControlMainActivity.mDbDeviceInfoHelper != null) {
								HisControlMainActivity.mDbDeviceInfoHelper.hasDevice(wifiId);
							}
						}
					}
					break;
				// device list refresh
				case 110003:
					if (mWebView != null) {
						mWebView.loadUrl("javascript:native_callback_refreshDevsList()");
					}
					break;
				// token refresh
				case 110004:
					Log.d(UtilsLog.TOKENTAG, "JS REFRESH_TOKEN");
					// Two separate script calls push the token first and then the customer id; the
					// customer id is sent to the page as a string.
					String token = UtilsPersistence.getToken();
					String appurl = "javascript:native_callback_setAccessToken("
							+ toJsStringLiteral(token) + ")";
					if (mWebView != null) {
						mWebView.loadUrl(appurl);
					}

					String customerId = String.valueOf(UtilsPersistence.getCustomerId());
					String apUrlCid = "javascript:native_callback_setCustomerId("
							+ toJsStringLiteral(customerId) + ")";
					if (mWebView != null) {
						mWebView.loadUrl(apUrlCid);
					}
					break;
				// device state change, callback info is a ready javascript url
				case 20001:
					callbackinfo = msg.getData().getString(
							"CMD_CALLBACK_INFO");
					if (mWebView != null) {
						// Unlike the other cases, the bundle string is loaded as given, so the
						// sender must supply a full javascript: URL.
						mWebView.loadUrl(callbackinfo);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	private static String toJsStringLiteral(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	public class SharpJavaScript {

		@JavascriptInterface
		public void android_token_uneffective(String errorCode) {
			// The token is cleared and then refreshed only when ConfigCloud judges the page's
			// error code to mean the token is no longer usable.
			if (!ConfigCloud.isTokenUseful(errorCode)) {
				HisMainManager.getInstance().clearToken();
				HisMainManager.getInstance().refreshTokenInfo();
			}
		}

		@JavascriptInterface
		public void android_refreshToken() {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "android_refreshToken");
			HisMainManager.getInstance().refreshTokenInfo();
		}

		@JavascriptInterface
		public void android_Log(String tag, String content) {
			if (TextUtils.isEmpty(tag)) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, content);
			} else {
				Log.d(tag, content);
			}
		}

		@JavascriptInterface
		public void android_Start_Load_Html() {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "android_Start_Load_Html");
		}

		// 获取设备信息
		@JavascriptInterface
		public String android_getDevsInfo() {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "android_getDevsInfo");
			String result = getDevsInfo();
			return result;
		}

		@JavascriptInterface
		public void android_sendCmdToWifiModel(String wifiId, String orignCmdDes) {
			Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL,
					"======ANDROID_SENDCMDTOWIFIMODEL START======");
			// The page sends the command bytes as Base64, and they are decoded here before being
			// passed to JNI with their length.
			byte[] cmd = Base64.decode(orignCmdDes, Base64.DEFAULT);
			if (cmd != null) {
				Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "cmd.length:"
						+ cmd.length);
				JniInterface.cmdSend(wifiId, cmd, cmd.length);
			} else {
				Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "cmd is empty");
			}
			Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL,
					"======ANDROID_SENDCMDTOWIFIMODEL END======");
		}

		@JavascriptInterface
		public String android_getResolvedDevState(String src, String type) {
			Log.d(UtilsLog.HTML_JS_BX_TAG,
					"======ANDROID_GETRESOLVEDDEVSTATE START======");
			String result = "";
			// Only type "2" does any work; empty, "1" and any other type just log and return "".
			// The other two type-switching methods follow the same pattern.
			if (TextUtils.isEmpty(type)) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type empty");
			} else if (type.equalsIgnoreCase("1")) {
				Log.v(TAG, "android_getResolvedDevState type Air");
			} else if (type.equalsIgnoreCase("2")) {
				result = getFrgResolvedDevState(src);
			} else {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type unknow");
			}
			Log.d(UtilsLog.HTML_JS_BX_TAG,
					"======ANDROID_GETRESOLVEDDEVSTATE END======");
			return result;
		}

		@JavascriptInterface
		public void android_getDevStateDes(String wifiId, String type) {
			Log.d(UtilsLog.HTML_JS_BX_TAG,
					"======ANDROID_GETDEVSTATEDES START======");
			if (TextUtils.isEmpty(type)) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type empty");
			} else if (type.equalsIgnoreCase("1")) {
				Log.v(TAG, "android_getDevStateDes type Air");
			} else if (type.equalsIgnoreCase("2")) {
				getFrgDevState(wifiId);
			} else {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type unknow");
			}
			Log.d(UtilsLog.HTML_JS_BX_TAG,
					"======ANDROID_GETDEVSTATEDES END======");
		}

		@JavascriptInterface
		public String android_getOrignCmdStr(String curState, String cmdMsg,
				String type) throws JSONException {
			Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR,
					"======ANDROID_GETORIGNCMDSTR START======");
			String result = "";
			if (TextUtils.isEmpty(type)) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type empty");
			} else if (type.equalsIgnoreCase("1")) {
				Log.v(TAG, "android_getOrignCmdStr type Air");
			} else if (type.equalsIgnoreCase("2")) {
				result = getFrgOrignCmdStr(curState, cmdMsg);
			} else {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "device type unknow");
			}
			Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR,
					"======ANDROID_GETORIGNCMDSTR END======");
			return result;
		}

		@JavascriptInterface
		public int android_getNetworkMode() throws JSONException {
			return ConfigCloud.getNetworkMode();
		}

		/**
		 * Called from the page's script, which waits for the returned string. The FoodHttp call
		 * runs on the bridge thread, not the UI thread.
		 */
		@JavascriptInterface
		public String android_getFridgeMode(String deviceId) throws JSONException {
			String str = FoodHttp.getFridgeModeSync(mContext, deviceId);
			Log.d(UtilsLog.HTML_JS_BX_TAG, "FridgeMode:  " + str);
			return str;
		}

		@JavascriptInterface
		public String android_getFridgeRooms(String deviceId) throws JSONException {
			String str = FoodHttp.getFridgeRoomsSync(mContext, deviceId);
			Log.d(UtilsLog.HTML_JS_BX_TAG, "FridgeRooms:  " + str);
			return str;
		}
		
	}

	// 获取档次已经添加的所有设备的信息
	public String getDevsInfo() {
		// Refreshes the manager's device list first so the JSON reflects the latest devices. Any
		// exception while building it yields an empty string.
		Log.d(UtilsLog.HTML_JS_BX_TAG, "getDevsInfo");
		String result = "";

		// 先更新设备列表，获取最新的设备列表
		mainManager.updateDeviceList();

		try {
			result = buildDevicesInfoJson(mainManager.getProDeviceList(),
					mainManager.getLocalBindDeviceList(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(result)) {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "getDevsInfo result is empty");
			result = "";
		} else {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "getDevsInfo result:" + result);
		}
		return result;
	}

	/**
	 * Produces {"accessToken", "customerId", "sameNetDevsList": [{wifiId, devType}],
	 * "bindDevsList": [{wifiId, wgDeviceId, devType, deviceNickName, areaName, imgPath?}]}. A null
	 * list leaves its key out entirely, while an empty list gives [].
	 */
	public String buildDevicesInfoJson(List<DeviceInfo> devicesSame,
			List<DeviceInfo> devicesBind) throws Exception {
		Log.d(UtilsLog.HTML_JS_BX_TAG, "buildDevicesInfoJson");
		JSONObject jsonObjectTotal = new JSONObject();
		DeviceInfo device = null;
		String type = "";
		String accessToken = UtilsPersistence.getToken();
		String customerId = String.valueOf(UtilsPersistence.getCustomerId());
		jsonObjectTotal.put("accessToken", accessToken);
		jsonObjectTotal.put("customerId", customerId);
		if (devicesSame != null) {
			JSONArray arraySameTemp = new JSONArray();
			for (int i = 0; i < devicesSame.size(); i++) {
				device = devicesSame.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("wifiId", device.dev_wifiId);
				type = device.dev_type;
				jsonObject.put("devType", type);
				arraySameTemp.put(jsonObject);
			}
			jsonObjectTotal.put("sameNetDevsList", arraySameTemp);
		}
		if (devicesBind != null) {
			JSONArray arrayBindTemp = new JSONArray();
			for (int i = 0; i < devicesBind.size(); i++) {
				device = devicesBind.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("wifiId", device.dev_wifiId);
				jsonObject.put("wgDeviceId", device.dev_wgDeviceId);
				// When the bound device has a wgDeviceId, its type is looked up again and written
				// back into the DeviceInfo object itself, not only into the JSON.
				if (!TextUtils.isEmpty(device.dev_wgDeviceId)) {
					device.dev_type = HisMainManager.getInstance().getDevType(
							device.dev_wgDeviceId);
				}
				jsonObject.put("devType", device.dev_type);
				jsonObject.put("deviceNickName", device.dev_deviceNickName);
				jsonObject.put("areaName", device.dev_areaName);
				// imgPath is included only when it is non-empty, so the page must allow for the
				// key being absent.
				if (!TextUtils.isEmpty(device.dev_imgPath)) {
					jsonObject.put("imgPath", device.dev_imgPath);
				}
				arrayBindTemp.put(jsonObject);
			}
			jsonObjectTotal.put("bindDevsList", arrayBindTemp);
		}
		return jsonObjectTotal.toString();
	}

	// 获取冰箱状态
	public void getFrgDevState(String did) {
		if (TextUtils.isEmpty(did)) {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState wifiId is empty");
		} else {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState did:" + did);
			FrgCtrlEmulator emulator = new FrgCtrlEmulator();

			Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState search start");
			frgCtrlLogicHandler.obtainCommand_checkState(emulator);
			Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState search stop");

				byte[] cmd = emulator.getCommand();
				Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState send");
				if (cmd == null) {
					Log.d(UtilsLog.HTML_JS_BX_TAG,
							"FrgDevState send cmd length: null");
				} else {
					Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState send cmd length:"+ cmd.length);
					// Nothing is sent when the empty-id check above fails or when the emulator
					// produced no command.
					JniInterface.cmdSend(did, cmd, cmd.length);
				}
				Log.d(UtilsLog.HTML_JS_BX_TAG, "FrgDevState end");
		}
	}

	// 冰箱状态透传
	public String getFrgResolvedDevState(String state) {
		String stateString = "";
		FrgCtrlEmulator emulator = new FrgCtrlEmulator();

		if (!TextUtils.isEmpty(state)) {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "state:" + state);
			byte[] cmd = Base64.decode(state, Base64.DEFAULT);
			if (cmd != null) {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "cmd_length:" + cmd.length);
				emulator.setRspFrame(cmd);
				int ret = frgCtrlLogicHandler.parseRsp_state(emulator);
				if (ret == 0) {
					stateString = emulator.getNewState();
				}
			} else {
				Log.d(UtilsLog.HTML_JS_BX_TAG, "cmd is empty");
			}
		} else {
			Log.d(UtilsLog.HTML_JS_BX_TAG, "src is empty");
		}
		return stateString;
	}

	/**
	 * Turns the page's current state and requested change into a control frame. It returns, for
	 * example, {"returnVal":"0","stateDes":...,"cmd":"<Base64>"} on success. A non-zero result
	 * returns only returnVal, and a JSON error returns "".
	 */
	private String getFrgOrignCmdStr(String curState, String cmdMsg) {
		FrgCtrlEmulator emulator = new FrgCtrlEmulator();

		emulator.setCurState(curState);
		emulator.setCmdLocal(cmdMsg);
		int ret = frgCtrlLogicHandler.obtainCommand_control(emulator);
		Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===returnVal:" + ret);

		JSONObject jsonObject = new JSONObject();
		String result = "";
		try {
			// returnVal is stored as a string, so the page receives "0" rather than the number 0.
			jsonObject.put("returnVal", "" + ret);
			if (ret == 0) {
				jsonObject.put("stateDes", emulator.getNewState());
				Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR,
						"===stateDes:" + emulator.getNewState());
				// NO_WRAP keeps the Base64 on one line, so the command embeds cleanly in the JSON.
				String string = Base64.encodeToString(emulator.getCommand(),
						Base64.NO_WRAP);
				jsonObject.put("cmd", string);
				Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===cmd:" + string);
			}
			result = jsonObject.toString();
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView");
		mDeviceCallbackHandler = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.v(TAG, "onDetach");
		// The WebView is taken out of its parent before destroy is called on it.
		mLayout.removeView(mWebView);
		mDeviceCallbackHandler = null;
		mWebView.destroy();
		super.onDetach();
	}

	@Override
	public void onStop() {
		// The client is removed while the fragment is stopped, and the handler is set to null so
		// device callbacks are no longer delivered into a paused page.
		mWebView.setWebViewClient(null);
		mWebView.onPause();
		mDeviceCallbackHandler = null;
		Log.v(TAG, "onStop");
		Log.v(TAG, "mWebView onPause");
		super.onStop();
	}

	@Override
	public void onResume() {
		// after onStop, which removed these; onCreateView made them for the first start
		if (mDeviceCallbackHandler == null) {
			mWebView.setWebViewClient(mWebViewClient);
			initHandler();
		}
		mWebView.onResume();
		Log.v(TAG, "mWebView.onResume");
		super.onResume();
	}
}
