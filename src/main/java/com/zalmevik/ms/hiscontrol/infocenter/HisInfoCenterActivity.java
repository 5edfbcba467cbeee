/*
 * Hosts a local HTML page in a WebView and bridges it to native code. onCreate loads the asset
 * page and installs a static Handler through which other code pushes command feedback into the
 * page's script. The page calls the SharpJavaScript methods, exposed as "sharp", to read and
 * change stored info items, share text to WeChat, open links and close the screen. Two static
 * flags, one cleared by the page and one set by onPageFinished, decide whether the back key closes
 * the activity or is handed to the page; finish and onDestroy reset the first flag and drop the
 * Handler.
 */
package com.zalmevik.ms.hiscontrol.infocenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.configs.ConfigInfo;
import com.zalmevik.ms.hiscontrol.db.ItemInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisInfoCenterActivity extends Activity {
	
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	
	private WebView webView;
    /**
     * Page loaded at the end of setWebView; it is bundled in the app's assets, so no network is
     * needed for the first load.
     */
    private String urlString = "file:///android_asset/web/info/newscenter.html";
    
    
    private HisMainManager mainManager = HisMainManager.getInstance();
	private IWXAPI api;
	
	private Context mContext = null;
	
	
    /**
     * Static, so it is shared by every instance: true means the back key closes the activity. The
     * page clears it through android_Start_Load_Html, and finish and onDestroy set it back to true
     * so the next instance starts from the default.
     */
    private static boolean needFinish = true;
    
    /**
     * Set by onPageFinished and never cleared in this class, so after one load it stays true for
     * later instances too; while false, back always finishes.
     */
    private static boolean loadFinish = false;

	/**
	 * Public and static so other code can post messages here without a reference to the activity;
	 * null whenever no instance is open, so posters must check before use.
	 */
	public static Handler mDeviceCallbackHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this; 

        setContentView(R.layout.activity_html);
		webView = (WebView) findViewById(R.id.webview);
        setWebView();
        // Created on the main thread in onCreate, so it uses that thread's Looper and
        // handleMessage may call webView.loadUrl directly.
        mDeviceCallbackHandler = new Handler() {
            public void handleMessage(Message msg) {
            	switch(msg.what) {
            	// Only this message code is handled; the Bundle must carry "CMD_CALLBACK_INFO" and
            	// "wifiId", and any other code is ignored.
            	case 110101:
            		Log.d(UtilsLog.CMDLISTENER, "DEVICE_TEST");
            		Bundle mBundle= msg.getData();
            		String cmdCallbackInfo = mBundle.getString("CMD_CALLBACK_INFO");
            		Log.d(UtilsLog.CMDLISTENER, "cmd callback:=====" + cmdCallbackInfo.length());
            		Log.d(UtilsLog.CMDLISTENER, "kid:=====" + cmdCallbackInfo);
            		// Both values go through toJsString, so quotes, percent signs and line
            		// separators in device text cannot break the generated javascript: URL.
            		String ret = "javascript:native_callback_sendCmdFeedback(" + toJsString(mBundle.getString("wifiId")) + "," + toJsString(cmdCallbackInfo) + ")";
            		Log.d(UtilsLog.CMDLISTENER, "ret:=====" + ret);
            		webView.loadUrl(ret);
            		break;
            	default:
            		break;
            	}
            };
        };
	}
	
    private void setWebView() {
    	webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true); 
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        // Zoom controls and zoom support are both off, so the page always renders at its own
        // scale.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
		UtilsFile.createInRom(mContext);
        // The same files-dir path serves as both the database path and the app cache path; the app
        // cache is capped at 1024 * 1024 bytes (1 MiB).
        String cacheDirPath = getFilesDir().getAbsolutePath() + UtilsFile.SAVE_HTML5_CACHE_PATH;
		Log.i(UtilsLog.INFOTAG, "cacheDirPath=" + cacheDirPath);
		webView.getSettings().setDatabasePath(cacheDirPath);
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
        
        // The page reaches the bridge as the global object "sharp"; only the @JavascriptInterface
        // methods of SharpJavaScript are visible to it.
        webView.addJavascriptInterface(new SharpJavaScript(), "sharp");
        webView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes every long press, so the WebView's default long-press
				// handling never runs.
				return true;
			}});
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.d(UtilsLog.HTML_JS_TAG, "onPageFinished");

            	loadFinish = true;
            }
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load instead of proceeding.
				handler.cancel();
			}
        });
        
        webView.loadUrl(urlString);
    }
    
    private void share(String infoShare, boolean isToWXAll) {
    	Log.d(UtilsLog.HTML_JS_TAG, "share");
    	// A new API object is created and registered on each share; the field only keeps the most
    	// recent one.
    	api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        
    	if(!api.isWXAppInstalled()) {
    		Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
    	} else {
    		int wxSdkVersion = api.getWXAppSupportAPI();
    		// Sharing to the timeline is refused when the supported API level reported by WeChat
    		// is below this constant; plain chat sharing has no such check.
    		if(isToWXAll && wxSdkVersion < 0x21020001 ) {
    			Toast.makeText(mContext, "不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
    		} else {
    	        WXTextObject textObj = new WXTextObject();
    	        textObj.text = infoShare;

    	        WXMediaMessage msg = new WXMediaMessage();
    	        msg.mediaObject = textObj;
    	        // The same text is used as the message body and its description.
    	        msg.description = infoShare;

    	        SendMessageToWX.Req req = new SendMessageToWX.Req();
    	        req.transaction = buildTransaction("text");
    	        req.message = msg;
    	        req.scene = isToWXAll ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	        api.sendReq(req);
    		}
    	}
    }
    
  	private static String toJsString(String value) {
  	    return JSONObject.quote(String.valueOf(value))
  	            .replace("%", "\\u0025")
  	            .replace("\u2028", "\\u2028")
  	            .replace("\u2029", "\\u2029");
  	}
  	
  	private String buildTransaction(final String type) {
  	    // Example: type "text" at 12345 ms gives "text12345"; a null type gives "12345".
  	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  	}
  	
	/**
	 * An item is passed to dealInfoData only when both infoId and infoExpireTime are non-empty;
	 * otherwise only a log line is written. Empty infoType defaults to "0" and empty infoIsRead to
	 * "false", while other empty fields are left at the ItemInfo defaults.
	 */
	public void addMsg(String infoId,String infoType,String infoTitle,String infoText,String infoIsRead,String infoForce,String infoExpireTime,String infoContentImgUrl,String infoContentUrl,String infoContentUrlName,String infoLogoUrl) {
		Log.d(UtilsLog.HTML_JS_TAG, "addMsg");
		ItemInfo infoItem = new ItemInfo();
		if(!TextUtils.isEmpty(infoId)) {
			infoItem.infoId = infoId;
			if(!TextUtils.isEmpty(infoType)) {
				infoItem.infoType = infoType;
			} else {
				infoItem.infoType = "0";
			}
			if(!TextUtils.isEmpty(infoTitle)) {
				infoItem.infoTitle = infoTitle;
			}
			if(!TextUtils.isEmpty(infoText)) {
				infoItem.infoText = infoText;
			}
			if(!TextUtils.isEmpty(infoContentImgUrl)) {
				infoItem.infoContentImgUrl = infoContentImgUrl;
			}
			if(!TextUtils.isEmpty(infoContentUrl)) {
				infoItem.infoContentUrl = infoContentUrl;
			}
			if(!TextUtils.isEmpty(infoContentUrlName)) {
				infoItem.infoContentUrlName = infoContentUrlName;
			}
			if(!TextUtils.isEmpty(infoLogoUrl)) {
				infoItem.infoLogoUrl = infoLogoUrl;
			}
			if(!TextUtils.isEmpty(infoIsRead)) {
				infoItem.infoIsRead = infoIsRead;
			} else {
				infoItem.infoIsRead = "false";
			}
			if(!TextUtils.isEmpty(infoForce)) {
				infoItem.infoForce = infoForce;
			}
			if(!TextUtils.isEmpty(infoExpireTime)) {
				infoItem.infoExpireTime = infoExpireTime;
				// With no database helper the item is built and then silently dropped.
				if (HisControlMainActivity.mDbInfoHelper != null) {
					HisControlMainActivity.mDbInfoHelper.dealInfoData(infoItem);
				}
			} else {
				Log.d(UtilsLog.HTML_JS_TAG, "android_addMsg time is empty");
			}
		} else {
			Log.d(UtilsLog.HTML_JS_TAG, "android_addMsg infoId is empty");
		}
	}

	/**
	 * Returns "" for a null or empty list, otherwise {"infoList":[...]} with one object per item
	 * keyed by the ConfigInfo names. org.json's put removes a key whose value is null, so unset
	 * fields are omitted rather than written as null.
	 */
	public String buildInfoJson(List<ItemInfo> infos) throws Exception {
		Log.d(UtilsLog.HTML_JS_TAG, "buildInfoJson");
		String retInfoJsonStr = "";
		
		if(infos != null && infos.size()>0) {
			ItemInfo infoItem;
			JSONObject jsonObjectTotal = new JSONObject();
			JSONArray array = new JSONArray();
			if(infos != null) {
				Iterator<ItemInfo> iterator = infos.iterator();
				while(iterator.hasNext()){
					infoItem = (ItemInfo)iterator.next();	
					
					JSONObject jsonObject = new JSONObject();
					
					jsonObject.put(ConfigInfo.INFO_ID, infoItem.infoId);
					jsonObject.put(ConfigInfo.INFO_TYPE, infoItem.infoType);
					jsonObject.put(ConfigInfo.INFO_TITLE, infoItem.infoTitle);
					jsonObject.put(ConfigInfo.INFO_TEXT, infoItem.infoText);
					jsonObject.put(ConfigInfo.INFO_CONTENT_IMG_URL, infoItem.infoContentImgUrl);
					jsonObject.put(ConfigInfo.INFO_CONTENT_URL, infoItem.infoContentUrl);
					jsonObject.put(ConfigInfo.INFO_CONTENT_URL_NAME, infoItem.infoContentUrlName);
					jsonObject.put(ConfigInfo.INFO_LOGO_URL, infoItem.infoLogoUrl);
					jsonObject.put(ConfigInfo.INFO_ISREAD, infoItem.infoIsRead);
					jsonObject.put(ConfigInfo.INFO_FORCE, infoItem.infoForce);
					jsonObject.put(ConfigInfo.INFO_EXPIRE_TIME, infoItem.infoExpireTime);
	
					array.put(jsonObject);
				}
				jsonObjectTotal.put("infoList", array);
			}
			Log.d(UtilsLog.HTML_JS_TAG, " jsonObjectTotal:" + jsonObjectTotal.toString());
			retInfoJsonStr = jsonObjectTotal.toString();
		}

		return retInfoJsonStr;
	}
    
	/**
	 * These methods are called by page script, which the WebView runs on a background thread
	 * rather than the main thread.
	 */
	public class SharpJavaScript {
		@JavascriptInterface
		public int android_getNetworkMode() throws JSONException {
			return ConfigCloud.getNetworkMode();
		}

		@JavascriptInterface
		public void android_share(String infoShare, boolean isToWXAll) {
			Log.d(UtilsLog.HTML_JS_TAG, "android_share()");
			
    		if(!TextUtils.isEmpty(infoShare)) {
    			share(infoShare, isToWXAll);
    		} else {
    			UtilsHelper.onShowToast(mContext,R.string.service_share_empty);
    		}
		}
		
		@JavascriptInterface
		public String android_getToken() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_getToken()");
			return UtilsPersistence.getToken();
		}
		
		@JavascriptInterface
		public void android_refreshToken() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_refreshToken");
			HisMainManager.getInstance().refreshTokenInfo();
		}
		
		@JavascriptInterface
		public void android_Log(String tag,String content) {
			// An empty or null tag falls back to the HTML tag.
			if(TextUtils.isEmpty(tag)) {
				Log.d(UtilsLog.HTML_JS_TAG, content);
			} else {
				Log.d(tag, content);
			}
		}
		
		@JavascriptInterface
		public void android_Start_Load_Html() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_Start_Load_Html");
        	// Hands control of the back key to the page; see dispatchKeyEvent.
        	needFinish = false;
		}
		
		@JavascriptInterface
		public void android_Open_Url(String url) {
			Log.d(UtilsLog.HTML_JS_TAG, "android_Open_Url");
			Intent intentInfo = new Intent();	
			intentInfo.setClass(mContext, HisInfoCenterLinkActivity.class);
			// The link activity reads the URL from the "INFO_LINK" extra.
			intentInfo.putExtra("INFO_LINK", url);
			startActivity(intentInfo);
		}
		
		@JavascriptInterface
		public void android_back2MainView() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_back2MainView");
			finish();
		}
		
		@JavascriptInterface
		public String android_getLocalMsgList() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_getLocalMsgList");
			String retStr = "";
			
			try {
				if (HisControlMainActivity.mDbInfoHelper != null) {
					// Returns "" when the helper is null, the list is empty, or any exception is
					// thrown while reading or building the JSON.
					List<ItemInfo> infoItemList = HisControlMainActivity.mDbInfoHelper.findAllData("");
					retStr = buildInfoJson(infoItemList);			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retStr;
		}
		
		@JavascriptInterface
		public void android_addMsg(String infoId,String infoType,String infoTitle,String infoText,String infoIsRead,String infoForce,String infoExpireTime,String infoContentImgUrl,String infoContentUrl,String infoContentUrlName,String infoLogoUrl) {
			Log.d(UtilsLog.HTML_JS_TAG, "android_addMsg");
			addMsg(infoId, infoType, infoTitle, infoText, infoIsRead, infoForce, infoExpireTime, infoContentImgUrl, infoContentUrl, infoContentUrlName, infoLogoUrl);
		}
		
		@JavascriptInterface
		public void android_deleteMsg(String infoIdList) {
			Log.d(UtilsLog.HTML_JS_TAG, "android_deleteMsg");
			if (HisControlMainActivity.mDbInfoHelper != null) {
				// The string arrives from the page unchanged and is passed on as is.
				HisControlMainActivity.mDbInfoHelper.realDeleteOneData(infoIdList);
			}
		}
		
		@JavascriptInterface
		public void android_updateMsg(String infoId) {
			Log.d(UtilsLog.HTML_JS_TAG, "android_updateMsg");
			if (HisControlMainActivity.mDbInfoHelper != null) {
				HisControlMainActivity.mDbInfoHelper.dealUpdateReadData(infoId);
			}
		}
		
		@JavascriptInterface
		public void android_MsgFinish() {
			Log.d(UtilsLog.HTML_JS_TAG, "android_MsgFinish");
			finish();
		}
	}
    private final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	Log.d(UtilsLog.MAINTAG, "onJsAlert:" + message);
            // The alert is confirmed at once, so page script continues without waiting for the
            // user; true tells the WebView the alert is handled.
            result.confirm();
            return true;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean bDispatch = true;
        // back key: let the page navigate back until it is ready to close
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// Back is consumed on ACTION_DOWN in both branches. The activity closes unless the
        	// page has taken over back handling and a page load has completed. Otherwise the
        	// page's native_callback_returnLocation runs and the page decides what to do.
        	if(needFinish || !loadFinish) {
        		Log.d(UtilsLog.WEBVIEW_TAG, "##################finish##################");
        		finish();
        	} else {
        		Log.d(UtilsLog.WEBVIEW_TAG, "##################load##################");
        		webView.loadUrl("javascript:native_callback_returnLocation()");
        	}
        } else {
        	// All other keys and actions, including the back key's ACTION_UP, take the normal
        	// dispatch path.
        	bDispatch = super.dispatchKeyEvent(event);
    	}
		return bDispatch;
    }
    
    @Override
    public void finish() {
    	// Clearing the static handler first stops other code from posting feedback to a closing
    	// page, and resetting needFinish restores default back behavior for the next instance;
    	// onDestroy repeats both for teardowns that bypass finish.
    	mDeviceCallbackHandler = null;
    	needFinish = true;
    	super.finish();
    }
    
    @Override
    protected void onDestroy() {
    	mDeviceCallbackHandler = null;
    	needFinish = true;
    	super.onDestroy();
    }
    
}
