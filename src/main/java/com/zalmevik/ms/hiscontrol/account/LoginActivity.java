/*
 * Runs the login screen: a typed user name is checked against a local pattern, then passed with
 * the password to AccountManager.login, and QQ or Sina buttons start a third-party authorisation
 * chain. AccountManager reports back through onAccountInfoNotify, which reposts each code to
 * uiHandler on the main thread. On success, uiHandler saves tokens through UtilsPersistence and
 * opens HisControlMainActivity. Slow steps (ping check, binder and URI requests, WeChat
 * registration) run on cmdHandler's background thread. The listener is added in onResume and
 * removed in onPause, where queued commands are also dropped; the thread is quit in onDestroy.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.upgrade.HisControlApp;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays four callback roles at once: view clicks, text watching (all three methods empty), account
 * notifications from AccountManager, and the result of OAuthLoginActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,TextWatcher,AccountManager.accountListener,OAuthLoginActivity.AuthListener{
	private final static String TAG = "MS_HISCTRL_LOGIN";
	
	private EditText 		ed_username;
	private EditText 		ed_password;
	
	private TextView		tx_findpwd;
	private TextView		tx_register;
	
	private Button			btn_demo;
	private Button			btn_login;
	private ImageButton 	btn_pwd_dis;
	
	private Context 		mContext;
	
	private AccountManager  mAccountManager;
	
	private WaitDialog 		mWaitDialog;
	
	private ImageButton		btn_wechat_login;
	private ImageButton 	btn_qq_login;
	private ImageButton 	btn_sinablog_login;
	

	/**
	 * Public command code understood by cmdHandler; posting it registers with WeChat and sends an
	 * authorisation request.
	 */
	public static final int AQUIRE_WECHAT_ACCESS = 2001;
	
	public static final String WECHAT = "微信";
	public static final String QQ = "QQ";
	public static final String BLOG_SINA = "新浪微博";
	
	public static final int ID_QQ = 1002;
	public static final int ID_BLOG_SINA = 1003;
	public static final int ID_WECHAT = 1100;
	
	/**
	 * Dialog ids for ShowDialog and onCreateDialog; ShowDialog acts only on WAIT_DAILOG and
	 * WAIT_OAUTH_DAILOG and ignores any other value.
	 */
	private static final int WAIT_DAILOG = 1;
	private static final int WAIT_VALIDATE_CHECKSUM = 2;
	private static final int WAIT_OAUTH_DAILOG = 3;
	
	/**
	 * Command codes for cmdHandler. They are separate from the dialog ids, so OAUTH_GETBINERS and
	 * WAIT_OAUTH_DAILOG both being 3 does not clash.
	 */
	private static final int OAUTH_GETURI = 4;
	private static final int OAUTH_GETBINERS = 3;
	private static final int OAUTH_GETID = 5;

	
	/**
	 * Same id is used to create the API object and to register the app before each WeChat request.
	 */
	private static final String AppID="YOUR_WECHAT_APP_ID";
	
	private WifiManager 	mWifiManager;
	private Handler 		mHandler;
	/**
	 * Bound to mHandlerThread's looper, so the blocking ping and the AccountManager requests it
	 * makes stay off the UI thread.
	 */
	private Handler			cmdHandler;
	private ProgressDialog  mProgressDialog;

	
	private HandlerThread	mHandlerThread;
	
	private String WECHAT_CODE = null;

	
	/**
	 * Set from targetPartener when code 26 arrives, then reused for getUri,
	 * OAuthLoginActivity.authorize and OAuthLogin; stays -1 until then.
	 */
	private int targetID = -1;
	private String targetPartener = null;
	
	
	/**
	 * True while the password is shown as plain text; reset to false in onResume.
	 */
	private boolean isPwdDis = false;
	private String OAuthUri = null;
	IWXAPI api = null;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        // Created with no looper argument while onCreate runs on the main thread, so its messages
        // are handled there.
        mHandler = new uiHandler(this);
        setContentView(R.layout.activity_login);
        findViews();
        mAccountManager = AccountManager.getUniqueInstance();
        mWifiManager = (WifiManager)HisControlApp.getAppContext().getSystemService(Context.WIFI_SERVICE);    
        
        btn_login.setEnabled(true);
        
        setViewClickListeners();
		
		// The thread must be started before getLooper is called; getLooper waits until the
		// thread's looper exists.
		mHandlerThread = new HandlerThread("oauth");
		mHandlerThread.start();
        
		cmdHandler = new Handler(mHandlerThread.getLooper()){

            public void handleMessage(Message msg) {
                Log.d(TAG,"Receive oauth command:"+msg.what);
                switch (msg.what) {
					// The ping check blocks until the process exits, which is why it runs here
					// rather than in onClick.
					case OAUTH_GETBINERS:
					if(isNetworkActive())
						{
							mAccountManager.getBinders();
						}
					else
						{
							ToastHelper.show(mContext,mContext.getResources().getString(R.string.connect_error), 0);
							if (mWaitDialog !=null && mWaitDialog.isShowing())
								{
									mWaitDialog.dismiss();
								}
						}
						break;
					case OAUTH_GETURI:
						mAccountManager.getUri(targetID);
						break;
					// Registers again on every request; only if registration succeeds is a
					// SendAuth request with the userinfo scope sent, otherwise a toast is shown.
					case AQUIRE_WECHAT_ACCESS:
						if(api.registerApp(AppID))
							{
								Log.d(TAG, "Register app to wechat successfully");
								final SendAuth.Req req = new SendAuth.Req();
								req.scope = "snsapi_userinfo";
								req.state = "HisenseControl";
								api.sendReq(req);
							}								
						else
							{
								 ToastHelper.show(mContext, mContext.getResources().getString(R.string.register_app_failed), 0);						
							}
						break;		
                }
            }
        };
      
        // cmdHandler reads api only when a WeChat click posts a message, which cannot happen
        // before onCreate returns, so creating it here is early enough.
        api = WXAPIFactory.createWXAPI(this, AppID, true);
       
        // One shared wait dialog; ShowDialog changes its text for the plain and OAuth cases.
        mWaitDialog = new WaitDialog(this,R.style.dialog_style);

    }
	
	private void findViews(){
		ed_username 	= (EditText)findViewById(R.id.username);
		ed_password		= (EditText)findViewById(R.id.password);
		
		tx_findpwd		= (TextView)findViewById(R.id.tx_login_fgpwd);
		tx_register		= (TextView)findViewById(R.id.tx_login_register);
		
		btn_demo		= (Button)findViewById(R.id.Demo);
		btn_login		= (Button)findViewById(R.id.login);

		// Prefills the user name from the stored "username" value, or leaves it empty when none is
		// stored.
		ed_username.setText(getValueFromTable("username", ""));
		
		btn_pwd_dis     = (ImageButton)findViewById(R.id.btn_pwd_display);
		btn_wechat_login = (ImageButton)findViewById(R.id.btn_wechat);
		btn_qq_login = (ImageButton)findViewById(R.id.btn_qq);
		btn_sinablog_login = (ImageButton)findViewById(R.id.btn_sinablog);

	}
	
	private void setViewClickListeners(){
		ed_username.setOnClickListener(this);
		ed_password.setOnClickListener(this);
		tx_findpwd.setOnClickListener(this);
		tx_register.setOnClickListener(this);
		ed_password.addTextChangedListener(this);
		ed_username.addTextChangedListener(this);
		btn_demo.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_wechat_login.setOnClickListener(this);
		btn_qq_login.setOnClickListener(this);
		btn_sinablog_login.setOnClickListener(this);
		ed_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The IME "next" key moves focus to the password field instead of the default
				// handling.
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					ed_password.setFocusable(true);
					ed_password.requestFocus();
				
					consumed = true;
				}
				return consumed;
			}

		});
		ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The IME "done" key hides the keyboard and logs in, the same as tapping the login
				// button.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(manager.isActive()) {
						manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					consumed = true;
					loginHiCloud();
				}
				return consumed;
			}

		});
		btn_pwd_dis.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_pwd_display:
			{
				// TYPE_CLASS_TEXT alone shows the characters; adding TYPE_TEXT_VARIATION_PASSWORD
				// masks them again.
				if(!isPwdDis){
					btn_pwd_dis.setBackgroundResource(R.drawable.eye_white_open);
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				else{
					btn_pwd_dis.setBackgroundResource(R.drawable.eye_white_close);
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				isPwdDis = isPwdDis?false:true;
			}
			break;
		case R.id.btn_wechat:
			{
				// Checked before the dialog is shown, so a missing WeChat app leaves no wait
				// dialog open.
				if(!isWechatInstalled()){
					ToastHelper.show(mContext, mContext.getResources().getString(R.string.notify_install_wechat), 0);
					return;
				}
				ShowDialog(WAIT_OAUTH_DAILOG);
				cmdHandler.obtainMessage(AQUIRE_WECHAT_ACCESS).sendToTarget();
			}
			break;
		case R.id.btn_qq:
			{
				// QQ and Sina share one path; the partner string becomes targetPartener and later
				// picks the OAuth id.
				ShowDialog(WAIT_OAUTH_DAILOG);
				getAccountBinders(QQ);
			}
			break;
			
		case R.id.btn_sinablog:
			{
				ShowDialog(WAIT_OAUTH_DAILOG);
				getAccountBinders(BLOG_SINA);
			}
			break;
			
		case R.id.tx_login_register:
			{
				Log.d(TAG, "Prepare to registe");
				Intent it_register = new Intent(mContext,RegisterActivity.class);
				// Register and find-password open the same RegisterActivity; the boolean extra
				// tells it which mode to use.
				it_register.putExtra("Register", true);
				startActivity(it_register);
			}
			break;
		case R.id.tx_login_fgpwd:
			{
				Log.d(TAG, "Prepare to find password");
				Intent it_findpwd = new Intent(mContext,RegisterActivity.class);
				it_findpwd.putExtra("FindPassword", true);
				startActivity(it_findpwd);
			}
			break;
		case R.id.Demo:
			{
				// Demo mode clears stored login state: logged-in flag false, empty name and
				// tokens, zero token times, demo flag true. NEW_TASK with CLEAR_TASK removes this
				// screen from the back stack.
				UtilsPersistence.setLand(false);
				UtilsPersistence.setLoginName("");
				UtilsPersistence.setToken("");
				UtilsPersistence.setTokenTime(0L,0L);
				UtilsPersistence.setRefreshToken("");
				UtilsPersistence.setRefreshTokenTime(0L,0L);
				UtilsPersistence.setDemo(true);
				
				Intent it = new Intent(mContext,HisControlMainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(it);
			}
			break;
		case R.id.login:
			{
				loginHiCloud();
			}
			break;
		}
	}

	/**
	 * Shows the shared WaitDialog directly rather than going through onCreateDialog.
	 */
	private void ShowDialog(int id) {   
		if(id==WAIT_DAILOG)
		{
			mWaitDialog.setTextContent(R.string.try_login);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
		else if(id==WAIT_OAUTH_DAILOG)
		{
			mWaitDialog.setTextContent(R.string.request_login_info);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
	}  
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Dismisses the dialog, stops account notifications and drops queued commands while
		// paused; onResume adds the listener back.
		if(mWaitDialog!=null&&mWaitDialog.isShowing())
		{
			mWaitDialog.dismiss();
		}
		AccountManager.rmAccountListener(this);
		cmdHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the command thread's looper and unregisters the WeChat API when the screen is
		// gone.
		mHandlerThread.quit();
		api.unregisterApp();	
	}
	/**
	 * Requires 3 to 30 characters that start and end with a letter or digit, with @, _ or .
	 * allowed only inside. Example: "a.b" passes; "ab" is too short and "a_" ends with "_", so
	 * both fail.
	 */
	private boolean validateNameLocally(String mUserName) {
	    String regEx = "^[a-z0-9A-Z][@_.a-z0-9A-Z]{1,28}[a-z0-9A-Z]$";
	    Pattern pattern = Pattern.compile(regEx);
	    Matcher matcher = pattern.matcher(mUserName);
	    return matcher.matches();
	}
	
	/**
	 * Only the name is checked locally; the password is sent exactly as typed, even when empty.
	 */
	private void loginHiCloud(){
		String login_name = ed_username.getText().toString();
		String login_psw  = ed_password.getText().toString();
		
		if (0 == login_name.length()) {
			ToastHelper.show(mContext,mContext.getResources().getString(R.string.notify_name_empty), 0);
			ed_username.requestFocus();
			return;
		}
		if (!validateNameLocally(login_name)) {
			ToastHelper.show(mContext,mContext.getResources().getString(R.string.notify_name_format), 0);
			ed_username.requestFocus();
			return;
		}
		ShowDialog(WAIT_DAILOG);
		mAccountManager.login(login_name, login_psw);
	}
	
	public void finish(){
		super.finish();
	}
	
	/**
	 * On each finger-down, hides the keyboard if the touch falls outside the focused EditText.
	 * super is always called, so the touch is still delivered.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
	            if (isShouldHideInput(v, ev)) {
				Log.v(TAG,"isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
		
	/**
	 * Bounds are strict, so a touch exactly on an edge counts as outside. Example: left 100 and
	 * width 200 keep the field only for x strictly between 100 and 300. Focused views that are not
	 * EditText never hide the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
				int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
				if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
					return false;
				} else {
					return true;
				}
		}
		return false;
	}
    	
	/**
	 * A null token, such as when no view has focus, is skipped.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	    
	/**
	 * Builds a spinner ProgressDialog for the two wait ids, also storing it in the mProgressDialog
	 * field; the local variable of the same name shadows that field. Other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {   
		Dialog mProgressDialog = null;  
		switch (id) {   
		case WAIT_DAILOG:   
			this.mProgressDialog = new ProgressDialog(this);
			mProgressDialog = this.mProgressDialog;
			((ProgressDialog)mProgressDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    ((ProgressDialog)mProgressDialog).setMessage(mContext.getResources().getString(R.string.try_login));
		    ((ProgressDialog)mProgressDialog).setCancelable(true);
		    ((ProgressDialog)mProgressDialog).requestWindowFeature(Window.FEATURE_NO_TITLE);
		    break;
		    
		case WAIT_OAUTH_DAILOG:   
			this.mProgressDialog = new ProgressDialog(this);
			mProgressDialog = this.mProgressDialog;
			((ProgressDialog)mProgressDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    ((ProgressDialog)mProgressDialog).setMessage(mContext.getResources().getString(R.string.request_login_info));
		    ((ProgressDialog)mProgressDialog).setCancelable(true);
		    ((ProgressDialog)mProgressDialog).requestWindowFeature(Window.FEATURE_NO_TITLE);
		    break;
		    
		default:   
		    mProgressDialog = super.onCreateDialog(id);   
		    break;   
		}   
		return mProgressDialog;   
	}   
		
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs on the main thread. msg.what is the AccountManager code and msg.arg1 its error code.
	 * Whatever the case, every message ends with AccountToastNotify.showToast.
	 */
	public class uiHandler extends Handler {
		WeakReference<LoginActivity>activityWeakReference;
		uiHandler (LoginActivity activity) {
			activityWeakReference = new WeakReference<LoginActivity>(activity);
		}
		// msg.what carries the AccountManager notification code
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        	case 0:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        	        	{
	        	        		mWaitDialog.dismiss();
	        	        	}
	        			Log.d(TAG, "login successfully");
						Log.d(TAG, "obtain token");
						
						// Copies customer id, token and token times into the stored UserInfo, then
						// mirrors them into UtilsPersistence with the logged-in flag set and demo
						// off.
						UserInfo info = mAccountManager.getUserInfoData();
						info.setCustomerId(mAccountManager.getCustomerId());
						info.setToken(mAccountManager.getToken());
						info.setTokenCreate(mAccountManager.getTokenCreate());
						info.setTokenExpired(mAccountManager.getTokenExpiredTime());
						mAccountManager.storeUserInfo(info);
						
						UtilsPersistence.setLand(true);
						// The login name is read from the text field at the moment this message is
						// handled.
						UtilsPersistence.setLoginName(ed_username.getText().toString());
						UtilsPersistence.setToken(mAccountManager.getToken());
						UtilsPersistence.setTokenTime(mAccountManager.getTokenExpiredTime(),mAccountManager.getTokenCreate());
						UtilsPersistence.setRefreshToken(mAccountManager.getRefreshToken());
						// The refresh token's creation time is now in whole seconds; for example,
						// 5,250 ms becomes 5.
						UtilsPersistence.setRefreshTokenTime(mAccountManager.getRefreshTokenExpire(),System.currentTimeMillis()/1000);
						UtilsPersistence.setDemo(false);
						UtilsPersistence.setCustomerId(mAccountManager.getCustomerId());
						Intent it = new Intent(mContext,HisControlMainActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mContext.startActivity(it);
	        		}
					break;
					
	        	case 1:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        	        	{
	        	        		mWaitDialog.dismiss();
	        	        	}
	        			Log.d(TAG, "login failed");
						
	        		}
					break;
					
	        	case 14:
	        		{
	        	    	if (mWaitDialog.isShowing())
	        	    	{
	        	    		mWaitDialog.dismiss();
	        	    	}
	        	    	
	        		}
					break;
					
	        	case 15:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        	    	{
	        	    		mWaitDialog.dismiss();
	        	    	}
	        		
	        		}
	        			break;
					
	        	case 26:
	        		{
	        			Log.d(TAG, "Get binder ok");
	        			// Binders have arrived; maps the chosen partner name to its OAuth id and
	        			// hands the URI request back to the command thread.
	        			targetID = mAccountManager.getOauthId(targetPartener);
	        			cmdHandler.obtainMessage(OAUTH_GETURI).sendToTarget();
	        		}
					break;
					
	        	case 27:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        	    	{
	        	    		mWaitDialog.dismiss();
	        	    	}
	        			Log.d(TAG, "Get Binders failed");
	        		}
					break;
					
	        	case 28:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        	   	 	{
	        	    		mWaitDialog.dismiss();
	        	   	 	}
	        			// With the URI in hand, opens OAuthLoginActivity with this screen as
	        			// listener; onSuccess continues the chain.
	        			OAuthUri = mAccountManager.getOauthUri();
	   	   	        	Log.d(TAG, "Obtain oauth uri is:"+OAuthUri);
	   	   	        	OAuthLoginActivity.authorize(LoginActivity.this,OAuthUri, LoginActivity.this,targetID);
	        		}
					break;
					
	        	case 29:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        		    	{
	        		    		mWaitDialog.dismiss();
	        		    	}
	        		}
					break;	
	        	case 31:
	        		{
	        			if (mWaitDialog!=null&&mWaitDialog.isShowing())
	        		    	{
	        		    		mWaitDialog.dismiss();
	        		    	}
	        		}
					break;
	        }
	        // Called for every code, including ones with no case above, so failures still get a
	        // toast.
	        AccountToastNotify.showToast(msg.what,msg.arg1,0);
		}
	}
	
	/**
	 * Pairs with onPause: the listener is registered only while the screen is in the foreground.
	 */
	protected void onResume(){
		super.onResume();
		AccountManager.addAccoutListener(this);
		isPwdDis = false;
	}
	
	/**
	 * Reposts the notification to the main thread as a Message, with message in what and errorcode
	 * in arg1, so uiHandler can safely touch views.
	 */
	public void onAccountInfoNotify(int message,int errorcode){
		mHandler.obtainMessage(message, errorcode, 0).sendToTarget();
	}

	  
	/**
	 * Runs "ping -c 1" once against a fixed public host and waits for it; exit code 0 gives true.
	 * Any other exit code, an interruption or a failure to start the process gives false. The
	 * finally block closes the process streams and destroys it.
	 */
	private boolean isNetworkActive()
	{
		boolean isAccessible = false;
		int mExitValue = 0;
		String mIpAddress="www.baidu.com";
		Runtime mRuntime = Runtime.getRuntime();
	     String mPingCommand="/system/bin/ping -c 1 "+mIpAddress;
	     Process mIpAddrProcess = null;
	     try
	     {
	         mIpAddrProcess = mRuntime.exec(mPingCommand);
	         mExitValue = mIpAddrProcess.waitFor();
	         if (mExitValue==0)
	             {
	                 isAccessible = true;
	             }
	         else 
	             {
	                 isAccessible = false;
	             }
	     } 
	     catch (InterruptedException ignore)
	     {
	         ignore.printStackTrace();
	     } 
	     catch (IOException e)
	     {
	         e.printStackTrace();
	         System.out.println(" Exception:"+e);
	     }
	     finally
	     {
	         if (mIpAddrProcess != null)
	         {
	             try
	             {
	                 mIpAddrProcess.getOutputStream().close();
	                 mIpAddrProcess.getInputStream().close();
	                 mIpAddrProcess.getErrorStream().close();
	             }
	             catch (IOException e)
	             {
	                 e.printStackTrace();
	             }
	             mIpAddrProcess.destroy();
	         }
	     }
	     return isAccessible;
	}

	/**
	 * True only when the active network is Wi-Fi and the Wi-Fi network info reports it available.
	 * It is false when there is no active network.
	 */
	private boolean isWifiConnected()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) HisControlApp
			    .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if((connectivityManager.getActiveNetworkInfo()!=null)&&(connectivityManager.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI))
		{	
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
			return wifiInfo.isAvailable();
			}
			else
			{
				return false;
			}
		}
		else
			return false;
	}

	@Override
	public void onSuccess(String value) {
		// the verification code is the query part of the callback url
		String verifier = Uri.parse(value).getQuery();
		Log.d(TAG, "onSuccess");
		ShowDialog(WAIT_DAILOG);
		mAccountManager.OAuthLogin(verifier, targetID);
	}
	/**
	 * Stores the partner before posting, so the code 26 case can read targetPartener once the
	 * binders arrive.
	 */
	private void getAccountBinders(String partener) 
		{
			targetPartener = partener;
			cmdHandler.obtainMessage(OAUTH_GETBINERS,targetPartener).sendToTarget();		
		}
	/**
	 * Error and cancel do nothing; the OAuth wait dialog was already dismissed when the URI
	 * arrived.
	 */
	@Override
	public void onError() {
	}

	@Override
	public void onCancel() {
		
	}
	/**
	 * Asks the WeChat API object whether the WeChat app is installed; onClick checks this before
	 * any request is posted.
	 */
	private boolean isWechatInstalled(){
		 
		 return api.isWXAppInstalled();
	}
	
}
