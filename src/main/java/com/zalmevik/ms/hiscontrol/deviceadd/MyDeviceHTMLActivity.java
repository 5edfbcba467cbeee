/*
 * Shows the packaged main.html page in a WebView and acts as the native side of its device screen.
 * The page calls into Java through the SharpJavaScript object registered as "sharp", and Java
 * answers by loading javascript:native_callback_... URLs built with jsString. Other screens reach
 * this activity through the static mDeviceCallbackHandler, whose message codes route token, time,
 * city, cloud-task and command-feedback updates into the page. Push broadcasts are decoded by the
 * air or fridge logic handler, chosen by the device type stored in the database, and forwarded to
 * the page, the fridge fragment and the diagnosis screen. finish and onDestroy clear the handler,
 * cancel the upload task and stop push.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevik.cloudTime.CloudTimeMain;
import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.TimeActivity;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlEmulator;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.db.ItemInfo;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.diagnosis.DiagnosisActivity;
import com.zalmevik.ms.hiscontrol.fridge.FragmentRefridgeratorManagement;
import com.zalmevik.ms.hiscontrol.fridge.FridgeMainActivtiy;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlEmulator;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.settings.CityListDialog;
import com.zalmevik.ms.hiscontrol.settings.IPersonInfoCallBack;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.zalmevik.pushmessage.MessagePushContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceHTMLActivity extends Activity {
    private WebView webView;
    /**
     * Loaded at the very end of setWebView, after every setting and the bridge object are in
     * place, so the first load already sees them.
     */
    private String urlString = "file:///android_asset/web/smart/main.html"; //$NON-NLS-1$
    private Context mContext = null;
    /**
     * The logic handlers live as long as the activity and are shared by every encode and parse
     * call below; each call brings a fresh emulator object to carry its frame and state.
     */
    private HisMainManager mainManager = HisMainManager.getInstance();
    private AirCtrlLogicHandler airCtrlLogicHandler = new AirCtrlLogicHandler();
    private FrgCtrlLogicHandler frgCtrlLogicHandler = new FrgCtrlLogicHandler();
    /**
     * Static so other classes can post to this screen without holding a reference to it. It is set
     * in onCreate and nulled in finish and onDestroy, so every sender must check for null, as
     * notifyCityInfo does. It is created on the main thread in onCreate, which is why its cases
     * may touch webView directly.
     */
    public static Handler mDeviceCallbackHandler = null;
    private MyBroadcastReciver mybroadcast;
    /**
     * Action of the push broadcast the receiver listens for; it equals this class's full name.
     */
    private String mbrocastFilter = "com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity";
    /** Signature-level, declared in the manifest: only this app may send the push broadcast. */
    public static final String PUSH_PERMISSION = "com.zalmevik.ms.control.permission.DEVICE_PUSH";
    /**
     * Created lazily in dealMsgPush; a non-null value means the push thread and the receiver are
     * already running, which keeps a repeated setup from starting a second thread or registering
     * the receiver twice.
     */
    private MessagePushContext msgpush = null;
    /**
     * Static pointer to the live activity, set in onCreate and cleared again in destoryPush.
     */
    public static Context sContext = null;
    public static String didString = "";
    /**
     * Back-key switch shared with the page. While true, as it is at start and after finish, back
     * closes the activity; android_Start_Load_Html sets it false so that back is handed to the
     * page instead.
     */
    private static boolean needFinish = true;
    /**
     * Set true in onPageFinished; nothing shown sets it back to false, and being static it keeps
     * its value for later instances in the same process.
     */
    private static boolean loadFinish = false;
    
    private CityListDialog cityDialog;
    /**
     * Callback for the city picker opened by android_toChangeLocatedCityProcess; only the city
     * notification does any work.
     */
    private IPersonInfoCallBack mCallBack = new IPersonInfoCallBack() {
        @Override
        public void notifySexInfo(int result) {
        }

        @Override
        public void notifyDateInfo(int year, int month, int day) {
        }

        @Override
        public void notifyCityInfo(String info) {
            Log.d(UtilsLog.HTML_JS_TAG, "notifyCityInfo"); //$NON-NLS-1$
            // Only a non-empty city text containing a space is used: "Province City" splits into
            // two parts and is posted, while "City" alone or an empty text is dropped.
            if (!TextUtils.isEmpty(info)) {
                if (info.split(" ").length > 1){
                    if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
                        // Handled by case 110020 below; mWifiId was stored by
                        // android_toChangeLocatedCityProcess before the dialog opened, so it names
                        // the device whose area is changing.
                        Message msg = new Message();
                        Bundle bundleCity = new Bundle();
                        msg.what = 110020;
                        bundleCity.putString("wifiId", mWifiId); //$NON-NLS-1$
                        bundleCity.putString("SETTING_CITY_INFO", info); //$NON-NLS-1$
                        msg.setData(bundleCity);
                        MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /* 修改更新设备信息 */
    private HttpGetDataTask mTask = new HttpGetDataTask();
    /**
     * Inputs of HttpGetDataTask.doInBackground, which reads them on a worker thread; mWifiId is
     * set when the city dialog opens and mName and mArea in case 110020 before the task is
     * started.
     */
    private String mWifiId = "";
    private String mName = "";
    private String mArea = "";
    ArrayList<ItemInfo> list = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        MyDeviceHTMLActivity.sContext = this;
        this.setContentView(R.layout.activity_html);
        this.webView = (WebView) this.findViewById(R.id.webview);
        this.setWebView();

        // Turns messages from other screens into page calls; each case reads its Bundle or arg
        // fields and loads a javascript: URL. Codes not listed fall to default and are ignored.
        mDeviceCallbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 110002:
                    Bundle bundle = msg.getData();
                    String wifiId = bundle.getString("wifiId"); //$NON-NLS-1$

                    // Refreshes only for a device already in the local database; an empty id or an
                    // unknown device is ignored, whereas case 110003 refreshes with no check at
                    // all.
                    if (!TextUtils.isEmpty(wifiId)) {
                        if (HisControlMainActivity.mDbDeviceInfoHelper != null
                                && HisControlMainActivity.mDbDeviceInfoHelper.hasDevice(wifiId)) {
                            webView.loadUrl("javascript:native_callback_refreshDevsList()"); //$NON-NLS-1$
                        }
                    }
                    break;
                case 110010:
                    Log.d(UtilsLog.HTML_JS_TAG, "SETTING_TIME"); //$NON-NLS-1$
                    String mode = msg.getData().getString("SETTING_TIME_MODE"); //$NON-NLS-1$
                    // arg1 and arg2 carry hour and minute; the mode string tells settingTime
                    // whether it is the power-on or the power-off time.
                    int hour = msg.arg1;
                    int min = msg.arg2;
                    settingTime(mode, hour, min);
                    break;
                case 110003:
                    webView.loadUrl("javascript:native_callback_refreshDevsList()"); //$NON-NLS-1$
                    break;
                case 110040:
                    Log.d(UtilsLog.HTML_JS_TAG, "SETTING_YUN_TIME"); //$NON-NLS-1$
                    String yunTime = msg.getData().getString("SETTING_YUN_TIME"); //$NON-NLS-1$
                    settingYunTime(yunTime);
                    break;
                case 110020:
                    Bundle bundleCity = msg.getData();
                    String wifiIdStr = bundleCity.getString("wifiId"); //$NON-NLS-1$
                    String mCity = bundleCity.getString("SETTING_CITY_INFO"); //$NON-NLS-1$
                    if (!TextUtils.isEmpty(wifiIdStr)) {
                        if (HisControlMainActivity.mDbDeviceInfoHelper != null
                                && HisControlMainActivity.mDbDeviceInfoHelper.hasDevice(wifiIdStr)) {
                            DeviceInfo devs = new DeviceInfo();
                            // The stored record replaces the blank instance; its nickname is kept
                            // in mName so the upload sends the name together with the new area.
                            devs = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(wifiIdStr);
                            if (devs != null) {
                                mName = devs.dev_deviceNickName;
                                mArea = mCity;
                                devs.dev_areaName = mArea;
                                HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceUpdateData(devs, false);
                                // jsString quotes the city, so a name containing quotes or percent
                                // signs still reaches the page as one string argument.
                                String ret = "javascript:native_callback_setLocatedCity(" + jsString(mArea) + ")"; //$NON-NLS-1$
                                Log.d(UtilsLog.HTML_JS_TAG, "ret:=====" + ret); //$NON-NLS-1$
                                webView.loadUrl(ret);
                                // An AsyncTask can be executed only once, so a new one is built
                                // for each upload. While one is still RUNNING no second upload
                                // starts, although the new area is already saved locally and shown
                                // in the page.
                                if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    mTask = new HttpGetDataTask();
                                    mTask.execute(new com.zalmevik.hitv.hicloud.util.Params[0]);
                                }
                            }
                        }
                    }
                    break;
                case 110004:
                    Log.d(UtilsLog.TOKENTAG, "JS REFRESH_TOKEN"); //$NON-NLS-1$
                    // Two separate page calls, token first. The customer id goes through
                    // String.valueOf, so whatever getCustomerId returns arrives in the page as a
                    // quoted string, for example 42 becomes "42".
                    String token = "javascript:native_callback_setAccessToken("
                            + jsString(UtilsPersistence.getToken()) + ")"; //$NON-NLS-1$
                    webView.loadUrl(token);
                    String customerId = "javascript:native_callback_setCustomerId("
                            + jsString(String.valueOf(UtilsPersistence.getCustomerId())) + ")"; //$NON-NLS-1$
                    webView.loadUrl(customerId);
                    break;

                case 110101:
                    Log.d(UtilsLog.CMDLISTENER, "DEVICE_TEST"); //$NON-NLS-1$
                    Bundle mBundle = msg.getData();
                    String cmdCallbackInfo = mBundle.getString("CMD_CALLBACK_INFO"); //$NON-NLS-1$
                    Log.d(UtilsLog.CMDLISTENER, "cmd callback:=====" + cmdCallbackInfo.length()); //$NON-NLS-1$
                    Log.d(UtilsLog.CMDLISTENER, "kid:=====" + cmdCallbackInfo); //$NON-NLS-1$
                    // The page receives the device id and the raw callback text as two quoted
                    // string arguments.
                    String ret = "javascript:native_callback_sendCmdFeedback(" + jsString(mBundle.getString("wifiId")) + "," //$NON-NLS-1$ //$NON-NLS-2$
                            + jsString(cmdCallbackInfo) + ")"; //$NON-NLS-1$
                    Log.d(UtilsLog.CMDLISTENER, "ret:=====" + ret); //$NON-NLS-1$
                    webView.loadUrl(ret);

                    break;
                case 110030:
                    Log.d(UtilsLog.MSGCHANNELTAG, "MSG_CHANNEL"); //$NON-NLS-1$
                    // This is also the delayed start path for push: when MESSAGE_PUSH_IP was still
                    // empty in onCreate, push is only set up once this code arrives.
                    dealMsgPush();
                    break;
                default:
                    break;
                }
            }
        };

        // Push needs a server address; when none is known yet HttpMsgChannel is asked to fetch
        // data, otherwise push starts at once.
        if (TextUtils.isEmpty(HisMainManager.MESSAGE_PUSH_IP)) {
            HttpMsgChannel.getInstance().gettingData();
        } else {
            dealMsgPush();
        }
    }

    /**
     * Turns any value into a JavaScript string literal for javascript: URLs. JSONObject.quote adds
     * the double quotes and escapes quotes, backslashes and control characters; a null value first
     * becomes the text "null", so the page receives the string "null". Each percent sign is
     * swapped for its unicode escape because WebView URL-decodes javascript: URLs, where a
     * sequence such as %22 would otherwise turn into a quote. U+2028 and U+2029 are written as
     * escapes because older JavaScript ends a string literal at them.
     */
    private static String jsString(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Starts the push thread and registers the receiver at most once per activity, guarded by
     * msgpush; destoryPush undoes both steps.
     */
    private void dealMsgPush() {
        if (msgpush == null) {
            msgpush = new MessagePushContext();
            MessagePushContext.setInstant(msgpush);
            msgpush.startPushThread();
            mybroadcast = new MyBroadcastReciver();
            IntentFilter filter = new IntentFilter();
            // The receiver only hears broadcasts whose action is this class's full name, from a
            // sender that holds PUSH_PERMISSION.
            filter.addAction(mbrocastFilter);
            // Registered on the activity itself, so destoryPush has to unregister it before the
            // activity goes away.
            registerReceiver(mybroadcast, filter, PUSH_PERMISSION, null);
        }
    }

    /**
     * Scratch fields filled by the receiver for each push and read by msgDeal; the receiver clears
     * them first, so a failed parse leaves no values from the previous message.
     */
    private String status = "";
    private String wifiId = "";
    private String type = "";

    /**
     * The push names only the wifi id, so the device type is read from the database. A non-empty
     * resolved state goes to the page and, as the same javascript: text, to the fridge fragment;
     * for type "1" the raw status is also decoded for the diagnosis screen, even when the page
     * state came out empty.
     */
    private void msgDeal(String wifiId) {
        if (!TextUtils.isEmpty(wifiId)) {
            if (HisControlMainActivity.mDbDeviceInfoHelper != null
                    && HisControlMainActivity.mDbDeviceInfoHelper.hasDevice(wifiId)) {
                DeviceInfo device = new DeviceInfo();
                device = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(wifiId);
                type = device.dev_type;
                String realState = getResolvedDevState(type, status);
                if (!TextUtils.isEmpty(realState)) {
                    String ret = "javascript:native_callback_refreshDevState(" + jsString(wifiId) + "," + jsString(realState) + ")"; //$NON-NLS-1$

                    webView.loadUrl(ret);
                    frgDeviceState(type, ret, wifiId);
                }
                if (type.equals("1")) { //$NON-NLS-1$
                    setDiagnosisDeviceState(status, wifiId);
                }
            }
        }

    }

    /**
     * The payload is the complete javascript:native_callback_refreshDevState(...) text, not the
     * bare state. Nothing is sent while the fragment has no handler registered.
     */
    private void frgDeviceState(String type, String ret, String wifiId) {
        if (FragmentRefridgeratorManagement.mDeviceCallbackHandler != null) {
            Message msg = new Message();
            msg.what = 20001;
            Bundle mBundle = new Bundle();
            mBundle.putString("wifiId", wifiId); //$NON-NLS-1$
            mBundle.putString("CMD_CALLBACK_INFO", ret); //$NON-NLS-1$
            msg.setData(mBundle);
            FragmentRefridgeratorManagement.mDeviceCallbackHandler.sendMessage(msg);

        }
    }

    /**
     * Wrapper that only adds start and end log lines around getAllResolvedDevState and returns its
     * result unchanged.
     */
    private String getResolvedDevState(String type, String src) {
        Log.d(UtilsLog.HTML_JS_TAG, "======GETRESOLVEDDEVSTATE START======"); //$NON-NLS-1$
        String result = getAllResolvedDevState(type, src);
        Log.d(UtilsLog.HTML_JS_TAG, "======GETRESOLVEDDEVSTATE END======"); //$NON-NLS-1$
        return result;
    }

    /**
     * Picks the parser by device type: "1" goes to getAirResolvedDevState and "2" to
     * getFrgResolvedDevState, while an empty or any other type returns "". src is the base64 frame
     * text taken from a push or from the page.
     */
    private String getAllResolvedDevState(String type, String src) {
        Log.d(UtilsLog.HTML_JS_TAG, "======GETALLRESOLVEDDEVSTATE START======"); //$NON-NLS-1$
        String result = ""; //$NON-NLS-1$
        if (TextUtils.isEmpty(type)) {
            Log.d(UtilsLog.HTML_JS_TAG, "device type empty"); //$NON-NLS-1$
        } else if (type.equalsIgnoreCase("1")) { //$NON-NLS-1$
            result = getAirResolvedDevState(src);
        } else if (type.equalsIgnoreCase("2")) { //$NON-NLS-1$
            result = getFrgResolvedDevState(src);
        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "device type unknow"); //$NON-NLS-1$
        }
        Log.d(UtilsLog.HTML_JS_TAG, "======GETALLRESOLVEDDEVSTATE END======"); //$NON-NLS-1$
        return result;
    }

    /**
     * Same decode steps as getAirResolvedDevState, but the frame is checked with checkDevStatus
     * and read through getDevStatus, giving the diagnosis form of the state. Empty input, text
     * that does not decode and a non-zero check result all return "".
     */
    private String getResolvedDevStateDiagnosis(String state) {
        String stateString = ""; //$NON-NLS-1$
        byte[] cmd = null;
        AirCtrlEmulator emulator = new AirCtrlEmulator();
        if (!TextUtils.isEmpty(state)) {
            Log.d(UtilsLog.HTML_JS_TAG, "state:" + state); //$NON-NLS-1$

            try {
                // Base64.decode throws IllegalArgumentException on malformed text; the empty catch
                // leaves cmd null, which leads to the "cmd is empty" branch.
                cmd = Base64.decode(state, Base64.DEFAULT);
            } catch (Exception e) {
            }
            if (cmd != null) {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd_length:" + cmd.length); //$NON-NLS-1$
                emulator.setRspFrame(cmd);
                int ret = airCtrlLogicHandler.checkDevStatus(emulator);
                if (ret == 0) {
                    stateString = emulator.getDevStatus();
                }
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd is empty"); //$NON-NLS-1$
            }

        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "src is empty"); //$NON-NLS-1$
        }
        return stateString;
    }

    /**
     * Reads the PushMessage extra of each broadcast. The outer text must be JSON whose content
     * field is itself a JSON string, shaped like
     * {"content":"{\"status\":\"...\",\"wifiid\":\"...\"}"}; wifiid and either onlinestats or
     * status are read from the inner object and passed on to msgDeal.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(UtilsLog.HTML_JS_TAG, "&&&&&&&&&&&&MESSAGE&&&&&&&&&&&"); //$NON-NLS-1$
            String msg = intent.getStringExtra("PushMessage"); //$NON-NLS-1$
            Log.d(UtilsLog.HTML_JS_TAG, String.valueOf(msg));
            status = ""; //$NON-NLS-1$
            wifiId = ""; //$NON-NLS-1$
            type = ""; //$NON-NLS-1$
            try {
                // These contains checks look at the raw text before any parsing; a message
                // mentioning onlinestats is handled as an online-state message even if it also
                // mentions status.
                if (!TextUtils.isEmpty(msg) && msg.contains("content")) { //$NON-NLS-1$
                    if (msg.contains("onlinestats")) { //$NON-NLS-1$
                        JSONObject jsonMsg = new JSONObject(msg);
                        status = new JSONObject((String) jsonMsg.get("content")).getString("onlinestats"); //$NON-NLS-1$ //$NON-NLS-2$
                        wifiId = new JSONObject((String) jsonMsg.get("content")).getString("wifiid"); //$NON-NLS-1$ //$NON-NLS-2$
                        msgDeal(wifiId);
                    } else if (msg.contains("status")) { //$NON-NLS-1$
                        JSONObject jsonMsg = new JSONObject(msg);
                        status = new JSONObject((String) jsonMsg.get("content")).getString("status"); //$NON-NLS-1$ //$NON-NLS-2$
                        wifiId = new JSONObject((String) jsonMsg.get("content")).getString("wifiid"); //$NON-NLS-1$ //$NON-NLS-2$
                        msgDeal(wifiId);
                    } else {
                        Log.d(UtilsLog.HTML_JS_TAG, "message is no useful info"); //$NON-NLS-1$
                    }
                } else {
                    Log.d(UtilsLog.HTML_JS_TAG, "message is not effective"); //$NON-NLS-1$
                }
            } catch (JSONException e) {
                Log.d(UtilsLog.HTML_JS_TAG, "message convert to json error"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Reached only for type "1" devices. Nothing is sent while no diagnosis screen has set
     * sStateCallBack or when the frame does not decode; otherwise the diagnosis status is sent
     * with code 20001.
     */
    private void setDiagnosisDeviceState(String state, String wifiId) {
        if (DiagnosisActivity.sStateCallBack != null) {
            String jsonString = getResolvedDevStateDiagnosis(state);
            if (!TextUtils.isEmpty(jsonString)) {
                Message msg = new Message();
                msg.what = 20001;
                Bundle mBundle = new Bundle();
                mBundle.putString("wifiId", wifiId); //$NON-NLS-1$
                mBundle.putString("CMD_CALLBACK_INFO", jsonString); //$NON-NLS-1$
                msg.setData(mBundle);
                DiagnosisActivity.sStateCallBack.sendMessage(msg);
            }
        }
    }

    @SuppressLint("NewApi")
	private void setWebView() {
        webView.setWebChromeClient(new MyWebChromeClient());
        // 支持Js
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSaveFormData(true);// 保存表单数据
        webView.getSettings().setSavePassword(false);// 是否保存密码
        // 设置缩放功能
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        // 设置渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 自适应文字大小
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        UtilsFile.createInRom(mContext);
        String cacheDirPath = getFilesDir().getAbsolutePath()
                + UtilsFile.SAVE_HTML5_CACHE_PATH;
        Log.i(UtilsLog.WEBVIEW_TAG, "cacheDirPath=" + cacheDirPath); //$NON-NLS-1$
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        // App cache limit of 1024 * 1024 * 3 = 3,145,728 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 3);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // The page reaches SharpJavaScript as window.sharp; only its methods marked
        // @JavascriptInterface are visible from JavaScript.
        webView.addJavascriptInterface(new SharpJavaScript(), "sharp"); //$NON-NLS-1$
        // Returning true consumes every long press, so the WebView shows no text selection or
        // context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
        // setLayerType exists from API 11, so older versions skip the switch to software
        // rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(UtilsLog.HTML_JS_TAG, "onPageFinished"); //$NON-NLS-1$
                loadFinish = true;
                // Images were already enabled above, so this branch only acts if the setting was
                // turned off while the page loaded.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels that load; nothing is passed through.
                handler.cancel();
            }

        });

        webView.loadUrl(urlString);
    }

    private final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(UtilsLog.MAINTAG, "onJsAlert:" + message); //$NON-NLS-1$
            // Confirms the alert at once; true tells the WebView it is handled, so no native
            // dialog is shown.
            result.confirm();
            return true;
        }
    }

    /**
     * Called through the bridge. After updateDeviceList, any devices still waiting to be bound
     * send the user to DeviceConnect; a null or empty list opens DeviceWifiInit to set up a new
     * device instead.
     */
    public void toAddDevsProcess() {
        Log.d(UtilsLog.HTML_JS_TAG, "toAddDevsProcess"); //$NON-NLS-1$

        mainManager.updateDeviceList();
        if (HisMainManager.deviceListNeedBind != null && HisMainManager.deviceListNeedBind.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, DeviceConnect.class);
            mContext.startActivity(intent);
        } else {
            Intent intentdevice = new Intent();
            intentdevice.setClass(mContext, DeviceWifiInit.class);
            mContext.startActivity(intentdevice);
        }
    }

    /**
     * Builds the JSON returned by android_getDevsInfo. Bound fridge devices are first registered
     * with FoodManager, then the same-network and bound lists are serialized; any exception along
     * the way is printed and the page gets "".
     */
    public String getDevsInfo() {
        Log.d(UtilsLog.HTML_JS_TAG, "getDevsInfo"); //$NON-NLS-1$
        String result = ""; //$NON-NLS-1$
        mainManager.updateDeviceList();
        try {
            // getLocalBindDeviceList is fetched twice, once for FoodManager and once for the JSON.
            FridgeFoodAddToList(mainManager.getLocalBindDeviceList("")); //$NON-NLS-1$
            result = buildDevicesInfoJson(mainManager.getProDeviceList(),
                    mainManager.getLocalBindDeviceList("")); //$NON-NLS-1$
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            Log.d(UtilsLog.HTML_JS_TAG, "getDevsInfo result is empty"); //$NON-NLS-1$
            result = ""; //$NON-NLS-1$
        } else {
            // the result carries the access token, so only its size is logged
            Log.d(UtilsLog.HTML_JS_TAG, "getDevsInfo result length:" + result.length()); //$NON-NLS-1$
        }
        return result;
    }

    public void toSetPowerOnTimeProcess() {
        // Both time screens open TimeActivity with a mode extra; the mode strings are the ones
        // case 110010 reads back and settingTime compares against SETTING_START_TIME.
        Intent intentInfo = new Intent();
        intentInfo.setClass(mContext, TimeActivity.class);
        intentInfo.putExtra("SETTING_TIME_MODE", "SETTING_START_TIME"); //$NON-NLS-1$
        mContext.startActivity(intentInfo);
    }

    public void toSetPowerOffTimeProcess() {
        Intent intentInfo = new Intent();
        intentInfo.setClass(mContext, TimeActivity.class);
        intentInfo.putExtra("SETTING_TIME_MODE", "SETTING_END_TIME"); //$NON-NLS-1$
        mContext.startActivity(intentInfo);
    }

    public void settingYunTime(String settintMode) {
        try {
            // Forwards the cloud task text from case 110040 to the page as one quoted argument.
            webView.loadUrl("javascript:native_callback_refreshCloudTask(" + jsString(settintMode) + ")"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void settingTime(String settintMode, int hour, int min) {
        try {
            // Both parts get two digits, as TimeActivity's title shows them: hour 9 and min 5 give "09:05".
            String timeString = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min; //$NON-NLS-1$
            Log.e(UtilsLog.HTML_JS_TAG, timeString);
            Log.e(UtilsLog.HTML_JS_TAG, settintMode);

            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", timeString); //$NON-NLS-1$
            array.put(jsonObject);
            array.toString();
            // Only the exact text SETTING_START_TIME selects the power-on callback; any other mode
            // sets power-off, and a null mode throws inside the try, so no page call is made.
            if (settintMode.equals("SETTING_START_TIME")) { //$NON-NLS-1$
                webView.loadUrl("javascript:native_callback_setPowerOnTime('" + timeString + "')"); //$NON-NLS-1$
                Log.e(UtilsLog.HTML_JS_TAG, "start time set"); //$NON-NLS-1$
            } else {
                webView.loadUrl("javascript:native_callback_setPowerOffTime('" + timeString + "')"); //$NON-NLS-1$
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public String getNetState() {
        String netState = ""; //$NON-NLS-1$
        // Maps UtilsHelper.getNetType to the names returned to the page: 0 gives ReachableViaWWAN,
        // 1 gives ReachableViaWiFi, any other value gives NotReachable.
        switch (UtilsHelper.getNetType(mContext)) {
        case 0:
            netState = "ReachableViaWWAN"; //$NON-NLS-1$
            break;
        case 1:
            netState = "ReachableViaWiFi"; //$NON-NLS-1$
            break;
        default:
            netState = "NotReachable"; //$NON-NLS-1$
            break;
        }
        return netState;
    }

    /**
     * Sends a fridge state query to the device did. The logic handler writes the query frame into
     * a fresh emulator and the bytes go out through JniInterface.cmdSend; nothing is returned to
     * the page, and an empty did or a null frame sends nothing.
     */
    public void getFrgDevState(String did) {
        if (TextUtils.isEmpty(did)) {
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState wifiId is empty"); //$NON-NLS-1$
        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState did:" + did); //$NON-NLS-1$
            FrgCtrlEmulator emulator = new FrgCtrlEmulator();
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState search start"); //$NON-NLS-1$
            frgCtrlLogicHandler.obtainCommand_checkState(emulator);
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState search stop"); //$NON-NLS-1$
            byte[] cmd = emulator.getCommand();
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState send"); //$NON-NLS-1$
            if (cmd == null) {
                Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState send cmd length: null"); //$NON-NLS-1$
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState send cmd length:" + cmd.length); //$NON-NLS-1$
                JniInterface.cmdSend(did, cmd, cmd.length);
            }
            Log.d(UtilsLog.HTML_JS_TAG, "FrgDevState end"); //$NON-NLS-1$
        }
    }

    /**
     * Air counterpart of getFrgDevState, building its query frame with obtainCommand_102_0.
     */
    public void getAirDevState(String did) {
        if (TextUtils.isEmpty(did)) {
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState wifiId is empty"); //$NON-NLS-1$
        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState did:" + did); //$NON-NLS-1$
            AirCtrlEmulator emulator = new AirCtrlEmulator();
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState search start"); //$NON-NLS-1$
            airCtrlLogicHandler.obtainCommand_102_0(emulator);
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState search stop"); //$NON-NLS-1$
            byte[] cmd = emulator.getCommand();
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState send"); //$NON-NLS-1$
            if (cmd == null) {
                Log.d(UtilsLog.HTML_JS_TAG, "AirDevState send cmd length: null"); //$NON-NLS-1$
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "AirDevState send cmd length:" + cmd.length); //$NON-NLS-1$
                JniInterface.cmdSend(did, cmd, cmd.length);
            }
            Log.d(UtilsLog.HTML_JS_TAG, "AirDevState end"); //$NON-NLS-1$
        }
    }

    /**
     * Decodes a base64 response frame and parses it with parseRsp_102_0. A zero result returns the
     * emulator's new state text; empty input, bad base64 or a non-zero result all return "".
     */
    public String getAirResolvedDevState(String state) {
        String stateString = ""; //$NON-NLS-1$
        byte[] cmd = null;
        AirCtrlEmulator emulator = new AirCtrlEmulator();
        if (!TextUtils.isEmpty(state)) {
            Log.d(UtilsLog.HTML_JS_TAG, "state:" + state); //$NON-NLS-1$

            try {
                cmd = Base64.decode(state, Base64.DEFAULT);
            } catch (Exception e) {
            }
            if (cmd != null) {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd_length:" + cmd.length); //$NON-NLS-1$
                emulator.setRspFrame(cmd);
                int ret = airCtrlLogicHandler.parseRsp_102_0(emulator);
                if (ret == 0) {
                    stateString = emulator.getNewState();
                }
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd is empty"); //$NON-NLS-1$
            }

        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "src is empty"); //$NON-NLS-1$
        }
        return stateString;
    }

    /**
     * Fridge counterpart of getAirResolvedDevState, parsing the frame with parseRsp_state.
     */
    public String getFrgResolvedDevState(String state) {
        String stateString = ""; //$NON-NLS-1$
        byte[] cmd = null;
        FrgCtrlEmulator emulator = new FrgCtrlEmulator();
        if (!TextUtils.isEmpty(state)) {
            Log.d(UtilsLog.HTML_JS_TAG, "state:" + state); //$NON-NLS-1$

            try {
                cmd = Base64.decode(state, Base64.DEFAULT);
            } catch (Exception e) {
            }
            if (cmd != null) {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd_length:" + cmd.length); //$NON-NLS-1$
                emulator.setRspFrame(cmd);
                int ret = frgCtrlLogicHandler.parseRsp_state(emulator);
                if (ret == 0) {
                    stateString = emulator.getNewState();
                }
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "cmd is empty"); //$NON-NLS-1$
            }

        } else {
            Log.d(UtilsLog.HTML_JS_TAG, "src is empty"); //$NON-NLS-1$
        }
        return stateString;
    }

    /**
     * Encodes a page command for an air device: the current state and the requested command go
     * into the emulator and obtainCommand_101_0 builds the frame. The reply is JSON like
     * {"returnVal":"0","stateDes":...,"cmd":...}; with a non-zero code only returnVal is present,
     * always as a string.
     */
    private String getAirOrignCmdStr(String curState, String cmdMsg) {
        AirCtrlEmulator emulator = new AirCtrlEmulator();
        emulator.setCurState(curState);
        emulator.setCmdLocal(cmdMsg);
        int ret = airCtrlLogicHandler.obtainCommand_101_0(emulator);
        Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===returnVal:" + ret); //$NON-NLS-1$
        JSONObject jsonObject = new JSONObject();
        String result = ""; //$NON-NLS-1$
        try {
            jsonObject.put("returnVal", "" + ret); //$NON-NLS-1$
            if (ret == 0) {
                jsonObject.put("stateDes", emulator.getNewState()); //$NON-NLS-1$
                Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===stateDes:" + emulator.getNewState()); //$NON-NLS-1$
                String string = ""; //$NON-NLS-1$
                try {
                    // Base64.DEFAULT breaks lines every 76 output characters and ends with a
                    // newline, unlike the NO_WRAP used for fridge commands; the JSON text carries
                    // these as escaped newlines.
                    string = Base64.encodeToString(emulator.getCommand(), Base64.DEFAULT);
                } catch (Exception e) {
                }
                jsonObject.put("cmd", string); //$NON-NLS-1$
                Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===cmd:" + string); //$NON-NLS-1$
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Fridge counterpart of getAirOrignCmdStr, building the frame with obtainCommand_control; the
     * JSON shape is the same.
     */
    private String getFrgOrignCmdStr(String curState, String cmdMsg) {
        FrgCtrlEmulator emulator = new FrgCtrlEmulator();
        emulator.setCurState(curState);
        emulator.setCmdLocal(cmdMsg);
        int ret = frgCtrlLogicHandler.obtainCommand_control(emulator);
        Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===returnVal:" + ret); //$NON-NLS-1$
        JSONObject jsonObject = new JSONObject();
        String result = ""; //$NON-NLS-1$
        try {
            jsonObject.put("returnVal", "" + ret); //$NON-NLS-1$
            if (ret == 0) {
                jsonObject.put("stateDes", emulator.getNewState()); //$NON-NLS-1$
                Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===stateDes:" + emulator.getNewState()); //$NON-NLS-1$
                String string = ""; //$NON-NLS-1$
                try {
                    string = Base64.encodeToString(emulator.getCommand(), Base64.NO_WRAP);
                } catch (Exception e) {
                }
                jsonObject.put("cmd", string); //$NON-NLS-1$
                Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "===cmd:" + string); //$NON-NLS-1$
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * @param devicesSame
     *            : 同一WIFI下的设备
     * @param devicesBind
     *            : 已绑定设备
     */
    public String buildDevicesInfoJson(List<DeviceInfo> devicesSame, List<DeviceInfo> devicesBind) throws Exception {
        Log.d(UtilsLog.HTML_JS_TAG, "buildDevicesInfoJson"); //$NON-NLS-1$
        // A null list leaves its key out entirely; an empty list gives an empty array. One
        // same-network device and no bound devices give
        // {"accessToken":...,"customerId":...,"sameNetDevsList":[{"wifiId":...,"devType":...}],"bindDevsList":[]}.
        JSONObject jsonObjectTotal = new JSONObject();

        jsonObjectTotal.put("accessToken", UtilsPersistence.getToken()); //$NON-NLS-1$
        jsonObjectTotal.put("customerId", UtilsPersistence.getCustomerId()); //$NON-NLS-1$
        if (devicesSame != null) {
            JSONObject jsonObject;
            JSONArray arraySameTemp = new JSONArray();
            for (DeviceInfo device : devicesSame) {
                jsonObject = new JSONObject();
                jsonObject.put("wifiId", device.dev_wifiId); //$NON-NLS-1$
                String type = device.dev_type;
                jsonObject.put("devType", type); //$NON-NLS-1$

                arraySameTemp.put(jsonObject);
            }
            jsonObjectTotal.put("sameNetDevsList", arraySameTemp); //$NON-NLS-1$
        }

        if (devicesBind != null) {
            JSONArray arrayBindTemp = new JSONArray();
            JSONObject jsonObject;
            for (DeviceInfo device : devicesBind) {
                jsonObject = new JSONObject();
                jsonObject.put("wifiId", device.dev_wifiId); //$NON-NLS-1$
                jsonObject.put("wgDeviceId", device.dev_wgDeviceId); //$NON-NLS-1$
                // With a wgDeviceId the type comes from HisMainManager.getDevType and is written
                // back into the DeviceInfo, so callers holding the same objects see the new type
                // as well.
                if (!TextUtils.isEmpty(device.dev_wgDeviceId)) {
                    device.dev_type = HisMainManager.getInstance().getDevType(device.dev_wgDeviceId);
                }
                jsonObject.put("devType", device.dev_type); //$NON-NLS-1$
                jsonObject.put("deviceNickName", device.dev_deviceNickName); //$NON-NLS-1$
                jsonObject.put("areaName", device.dev_areaName); //$NON-NLS-1$
                // imgPath is left out when empty, so the page has to treat it as optional.
                if (!TextUtils.isEmpty(device.dev_imgPath)) {
                    jsonObject.put("imgPath", device.dev_imgPath); //$NON-NLS-1$
                }
                arrayBindTemp.put(jsonObject);
            }
            jsonObjectTotal.put("bindDevsList", arrayBindTemp); //$NON-NLS-1$
        }

        return jsonObjectTotal.toString();
    }

    /**
     * Registers the wgDeviceId of each bound type "2" device with FoodManager; an exception thrown
     * here propagates to getDevsInfo, which then returns "".
     */
    private void FridgeFoodAddToList(List<DeviceInfo> devicesBind) throws Exception {
        if (devicesBind != null) {
            FoodManager fm = FoodManager.getInstance();
            for (DeviceInfo device : devicesBind) {
                if (device.dev_type.equalsIgnoreCase("2")) {
                    fm.addDevice(device.dev_wgDeviceId);
                }
            }
        }
    }

    /**
     * The WebView's JavaScript bridge calls these methods on a background thread, not the main
     * thread, so any work on views has to be posted, as the city picker is. Several methods come
     * in pairs with the same name, and the bridge tells them apart by the number of arguments the
     * page passes.
     */
    public class SharpJavaScript {
        @android.webkit.JavascriptInterface
        public void android_OpenBx(String wifiId, String deviceId) {
            Intent intentdevice = new Intent();
            intentdevice.setClass(mContext, FridgeMainActivtiy.class);
            intentdevice.putExtra("wifiId", wifiId); //$NON-NLS-1$
            mContext.startActivity(intentdevice);
        }

        @android.webkit.JavascriptInterface
        public void android_token_uneffective(String errorCode) {
            // Only an error code that ConfigCloud.isTokenUseful rejects clears the stored token
            // and starts a refresh; any other code changes nothing.
            if (!ConfigCloud.isTokenUseful(errorCode)) {
                HisMainManager.getInstance().clearToken();
                HisMainManager.getInstance().refreshTokenInfo();
            }
        }

        @android.webkit.JavascriptInterface
        public void android_diagnosis(String wifiId) {
            Log.d(UtilsLog.HTML_JS_TAG, "android_diagnosis"); //$NON-NLS-1$
            if (!TextUtils.isEmpty(wifiId)) {
                Log.d(UtilsLog.HTML_JS_TAG, "===diagnosis did:" + wifiId); //$NON-NLS-1$
                Intent intentdevice = new Intent();
                intentdevice.setClass(mContext, DiagnosisActivity.class);
                intentdevice.putExtra("wifiId", wifiId); //$NON-NLS-1$
                mContext.startActivity(intentdevice);
            }
        }

        @android.webkit.JavascriptInterface
        public void android_refreshToken() {
            Log.d(UtilsLog.HTML_JS_TAG, "android_refreshToken"); //$NON-NLS-1$
            HisMainManager.getInstance().refreshTokenInfo();
        }

        @android.webkit.JavascriptInterface
        public void android_Log(String tag, String content) {
            // Log calls from the page fall back to HTML_JS_TAG when the tag is empty or null.
            if (TextUtils.isEmpty(tag)) {
                Log.d(UtilsLog.HTML_JS_TAG, content);
            } else {
                Log.d(tag, content);
            }
        }

        @android.webkit.JavascriptInterface
        public void android_toChangeLocatedCityProcess(final String wifiId, final String city) {
            // The dialog is built and shown on the UI thread, not on the bridge's thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    /* 更新设备地址 */
                    mWifiId = wifiId;
                    // The page's current city goes to the dialog as LOCATION; the chosen city
                    // comes back through mCallBack.notifyCityInfo, which uses the mWifiId stored
                    // just above.
                    Bundle bundle = new Bundle();
                    bundle.putString("LOCATION", city); //$NON-NLS-1$
                    cityDialog = new CityListDialog(mContext, R.style.dialog_style, getWindowManager(),
                            mCallBack, bundle);
                    cityDialog.show();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void android_Start_Load_Html() {
            Log.d(UtilsLog.HTML_JS_TAG, "android_Start_Load_Html"); //$NON-NLS-1$
            // The page calls this once it takes over navigation; from then on dispatchKeyEvent
            // hands back presses to the page instead of closing.
            needFinish = false;
        }

        @android.webkit.JavascriptInterface
        public String android_getDevsInfo() {
            Log.d(UtilsLog.HTML_JS_TAG, "android_getDevsInfo"); //$NON-NLS-1$
            // The JSON from getDevsInfo goes straight back to the page as the call's return value,
            // computed on the bridge thread.
            String result = getDevsInfo();
            return result;
        }

        @android.webkit.JavascriptInterface
        public void android_back2MainView() {
            Log.d(UtilsLog.HTML_JS_TAG, "android_back2MainView"); //$NON-NLS-1$
            finish();
        }

        @android.webkit.JavascriptInterface
        public void android_toAddDevsProcess() {
            Log.d(UtilsLog.HTML_JS_TAG, "android_toAddDevsProcess"); //$NON-NLS-1$
            toAddDevsProcess();
        }

        @android.webkit.JavascriptInterface
        public void android_toSetPowerOnTimeProcess() {
            toSetPowerOnTimeProcess();
        }

        @android.webkit.JavascriptInterface
        public void android_toSetPowerOffTimeProcess() {
            toSetPowerOffTimeProcess();
        }

        @android.webkit.JavascriptInterface
        public String android_getNetState() {
            return getNetState();
        }

        @android.webkit.JavascriptInterface
        public void android_toChangeDevInfoProcess(String did) {
            // An empty id only shows an error toast instead of opening the edit screen; the cloud
            // time method below does the same.
            if (TextUtils.isEmpty(did)) {
                UtilsHelper.onShowToast(mContext, R.string.device_modify_info_error);
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "===device info modify did:" + did); //$NON-NLS-1$
                Intent intentdevice = new Intent();
                intentdevice.setClass(mContext, DeviceInfoModify.class);
                intentdevice.putExtra("wifiId", did); //$NON-NLS-1$
                mContext.startActivity(intentdevice);
            }
        }

        @android.webkit.JavascriptInterface
        public void android_toRegularTimeProcess(String wifiId) {
            if (TextUtils.isEmpty(wifiId)) {
                UtilsHelper.onShowToast(mContext, R.string.device_modify_info_error);
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "===clout time did:" + wifiId); //$NON-NLS-1$
                Intent intentdevice = new Intent();
                intentdevice.setClass(mContext, CloudTimeMain.class);
                intentdevice.putExtra("wifiId", wifiId); //$NON-NLS-1$
                mContext.startActivity(intentdevice);
            }
        }

        @android.webkit.JavascriptInterface
        public String android_getResolvedDevState(String src) {
            Log.d(UtilsLog.HTML_JS_TAG, "android_getResolvedDevState"); //$NON-NLS-1$
            // The one-argument form always uses the air parser; the two-argument form further down
            // chooses by type.
            return getAirResolvedDevState(src);
        }

        @android.webkit.JavascriptInterface
        public void android_getDevStateDes(String wifiId) {
            Log.d(UtilsLog.HTML_JS_TAG, "android_getDevStateDes"); //$NON-NLS-1$
            // The one-argument form always sends the air state query.
            getAirDevState(wifiId);
        }

        @android.webkit.JavascriptInterface
        public String android_getOrignCmdStr(String curState, String cmdMsg) throws JSONException {
            Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "android_getOrignCmdStr"); //$NON-NLS-1$
            // The one-argument form always encodes for an air device.
            return getAirOrignCmdStr(curState, cmdMsg);
        }

        @android.webkit.JavascriptInterface
        public void android_sendCmdToWifiModel(String wifiId, String orignCmdDes) {
            Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "======ANDROID_SENDCMDTOWIFIMODEL START======"); //$NON-NLS-1$
            // Takes the base64 frame found in the cmd field of android_getOrignCmdStr and sends it
            // to wifiId; text that fails to decode sends nothing.
            byte[] cmd = null;
            try {
                cmd = Base64.decode(orignCmdDes, Base64.DEFAULT);
            } catch (Exception e) {
            }
            if (cmd != null) {
                Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "cmd.length:" + cmd.length); //$NON-NLS-1$
                JniInterface.cmdSend(wifiId, cmd, cmd.length);

            } else {
                Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "cmd is empty"); //$NON-NLS-1$
            }
            Log.d(UtilsLog.ANDROID_SENDCMDTOWIFIMODEL, "======ANDROID_SENDCMDTOWIFIMODEL END======"); //$NON-NLS-1$
        }

        @android.webkit.JavascriptInterface
        public String android_getResolvedDevState(String src, String type) {
            Log.d(UtilsLog.HTML_JS_TAG, "======ANDROID_GETRESOLVEDDEVSTATE START======"); //$NON-NLS-1$
            String result = getAllResolvedDevState(type, src);
            Log.d(UtilsLog.HTML_JS_TAG, "======ANDROID_GETRESOLVEDDEVSTATE END======"); //$NON-NLS-1$
            return result;
        }

        @android.webkit.JavascriptInterface
        public void android_getDevStateDes(String wifiId, String type) {
            Log.d(UtilsLog.HTML_JS_TAG, "======ANDROID_GETDEVSTATEDES START======"); //$NON-NLS-1$
            // Same type choice as getAllResolvedDevState: "1" sends the air query, "2" the fridge
            // query, anything else is only logged.
            if (TextUtils.isEmpty(type)) {
                Log.d(UtilsLog.HTML_JS_TAG, "device type empty"); //$NON-NLS-1$
            } else if (type.equalsIgnoreCase("1")) { //$NON-NLS-1$
                getAirDevState(wifiId);
            } else if (type.equalsIgnoreCase("2")) { //$NON-NLS-1$
                getFrgDevState(wifiId);
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "device type unknow"); //$NON-NLS-1$
            }
            Log.d(UtilsLog.HTML_JS_TAG, "======ANDROID_GETDEVSTATEDES END======"); //$NON-NLS-1$
        }

        @android.webkit.JavascriptInterface
        public String android_getOrignCmdStr(String curState, String cmdMsg, String type)
                throws JSONException {
            Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "======ANDROID_GETORIGNCMDSTR START======"); //$NON-NLS-1$
            // Stays "" for an empty or unknown type; otherwise holds the JSON from
            // getAirOrignCmdStr or getFrgOrignCmdStr.
            String result = ""; //$NON-NLS-1$
            if (TextUtils.isEmpty(type)) {
                Log.d(UtilsLog.HTML_JS_TAG, "device type empty"); //$NON-NLS-1$
            } else if (type.equalsIgnoreCase("1")) { //$NON-NLS-1$
                result = getAirOrignCmdStr(curState, cmdMsg);
            } else if (type.equalsIgnoreCase("2")) { //$NON-NLS-1$
                result = getFrgOrignCmdStr(curState, cmdMsg);
            } else {
                Log.d(UtilsLog.HTML_JS_TAG, "device type unknow"); //$NON-NLS-1$
            }
            Log.d(UtilsLog.ANDROID_GETORIGNCMDSTR, "======ANDROID_GETORIGNCMDSTR END======"); //$NON-NLS-1$
            return result;
        }

        @android.webkit.JavascriptInterface
        public int android_getNetworkMode() throws JSONException {
            return ConfigCloud.getNetworkMode();
        }

        /* 冰箱管理业务逻辑 */
        @android.webkit.JavascriptInterface
        public String android_getFridgeMode(String deviceId) throws JSONException {
            // The result of FoodHttp.getFridgeModeSync is returned to the page unchanged, on the
            // bridge thread; the room call below works the same way.
            String str = FoodHttp.getFridgeModeSync(mContext,deviceId);
            Log.d(UtilsLog.HTML_JS_BX_TAG, "FridgeMode:  " + str);
            return str;
        }

        @android.webkit.JavascriptInterface
        public String android_getFridgeRooms(String deviceId) throws JSONException {

            String str = FoodHttp.getFridgeRoomsSync(mContext,deviceId);
            Log.d(UtilsLog.HTML_JS_BX_TAG, "FridgeRooms:  " + str);
            return str;
        }
    }

    /**
     * 点击后退按钮返回js 指定URL
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is consumed here. It closes the activity while the page has not
        // taken over navigation or has never finished loading; otherwise it asks the page to step
        // back through native_callback_returnLocation. Other keys and the back key-up go to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (needFinish || !loadFinish) {
                Log.d(UtilsLog.WEBVIEW_TAG, "##################finish##################"); //$NON-NLS-1$
                finish();
            } else {
                Log.d(UtilsLog.WEBVIEW_TAG, "##################load##################"); //$NON-NLS-1$
                webView.loadUrl("javascript:native_callback_returnLocation()"); //$NON-NLS-1$
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /* 返回上一级界面 */
    @Override
    public void finish() {
        // Clears shared state before the activity leaves: the handler is nulled so senders stop
        // posting, an unfinished upload is cancelled, needFinish is reset for the next instance,
        // and push is stopped.
        mDeviceCallbackHandler = null;
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt the worker thread; AsyncTask then calls onCancelled
            // instead of onPostExecute, so no result handling runs.
            mTask.cancel(true);
            mTask = null;
        }
        needFinish = true;
        destoryPush();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup of finish for an activity destroyed without finish being called;
        // after finish the fields are already null, so this pass skips them.
        mDeviceCallbackHandler = null;
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        needFinish = true;
        destoryPush();
        super.onDestroy();
    }

    public void destoryPush() {
        // Each step checks and then nulls its field, so a second call skips it; unregisterReceiver
        // throws IllegalArgumentException for a receiver that is no longer registered.
        if (mybroadcast != null) {
            unregisterReceiver(mybroadcast);
            mybroadcast = null;
        }
        if (msgpush != null) {
            msgpush.destroyPushThread();
            msgpush = null;
        }
        MyDeviceHTMLActivity.sContext = null;
    }

    /* update device define info */
    private class HttpGetDataTask extends AsyncTask<com.zalmevik.hitv.hicloud.util.Params, Process, BaseInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseInfo doInBackground(com.zalmevik.hitv.hicloud.util.Params... params) {
            // Runs on a worker thread and sends mWifiId, mName and mArea to the cloud, using the
            // stored token and ConfigCloud.getIp2 as the domain. Without a token no request is
            // made and null is returned.
            Log.d(UtilsLog.BINDTAG, "binding doInBackground"); //$NON-NLS-1$
            BaseInfo baseInfo = null;
            HiSDKInfo info = new HiSDKInfo();

            info.setDomainName(ConfigCloud.getIp2());
            info.setLanguageId(ConfigCloud.LANGUAGE_ID);

            String token = UtilsPersistence.getToken();
            if (!TextUtils.isEmpty(token)) {
                Log.d(UtilsLog.BINDTAG, "token is set"); //$NON-NLS-1$
                info.setToken(token);
                WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(info);
                baseInfo = wgApiService.updateDeviceDefineInfo(mWifiId, mName, mArea);
            } else {
                Log.d(UtilsLog.BINDTAG, "token is empty"); //$NON-NLS-1$
            }
            return baseInfo;
        }

        @Override
        protected void onPostExecute(BaseInfo result) {
            // Runs on the main thread with three outcomes. No error info is logged as success. An
            // error code that isTokenUseful rejects clears and refreshes the token. A null result,
            // as when no token was stored, is only logged.
            Log.d(UtilsLog.DEVICE_INFO_MODIFY, "updateDeviceDefineInfo onPostExecute"); //$NON-NLS-1$
            if (result != null && result.getErrorInfo() == null) {
                Log.d(UtilsLog.DEVICE_INFO_MODIFY, "updateDeviceDefineInfo success"); //$NON-NLS-1$
            } else if (result != null && result.getErrorInfo() != null) {
                Log.d(UtilsLog.DEVICE_INFO_MODIFY,
                        "error:" + result.getErrorInfo().getErrorCode()); //$NON-NLS-1$
                if (!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())) {
                    HisMainManager.getInstance().clearToken();
                    HisMainManager.getInstance().refreshTokenInfo();
                }
            } else {
                Log.d(UtilsLog.DEVICE_INFO_MODIFY, "result is empty or errorinfo is empty"); //$NON-NLS-1$
            }
        }
    }
}
