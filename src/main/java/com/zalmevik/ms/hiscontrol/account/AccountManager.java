/*
 * Keeps one shared account object that forwards login, registration, password, profile and OAuth
 * requests to the cloud interface, and turns the replies that come back later into numbered events
 * for registered listeners. The constructor gives the cloud interface this object's own Handler,
 * so replies arrive as Message objects whose what code selects a case in MyHandler, and each case
 * picks an event and an error code and calls notifyListeners. Two replies also leave state behind:
 * the bound-account list and the OAuth URI, which getOauthUri later returns. User details are
 * written to and read from a local table through DBHelper, with the string constants serving as
 * column names. Callers register a listener, issue a request, then wait for the matching event.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.BlogAccessInfo;
import com.zalmevik.hitv.hicloud.bean.account.BlogInfo;
import com.zalmevik.hitv.hicloud.bean.account.BlogStatusReply;
import com.zalmevik.hitv.hicloud.bean.account.GetUriReply;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.ThirdAccountOauthLoginReplay;
import com.zalmevik.ms.hiscontrol.upgrade.HisControlApp;
import com.zalmevik.ms.hiscontrol.upgrade.Status;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
	private static final String TAG = "MS_HICLOUD_MANAGER";
	/**
	 * Created lazily by getUniqueInstance; all callers share this one instance, and with it one
	 * handler and one database helper.
	 */
	private static AccountManager singleInstance = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private String username = null;
	private String password = null;
	private UserInfo mUserInfo = null;
	private DBHelper mDBHelper = null;
	private HiCloudInterface mCloudInterface = null;
	/**
	 * Replaced as a whole each time a successful binders reply arrives; it stays null until the
	 * first one.
	 */
	private List<BlogInfo> blogs; // bound Oauth accounts
	/**
	 * Set only by a successful get-URI reply and read back through getOauthUri.
	 */
	private String blogUri;

	/**
	 * Static and shared; add and remove lock on it, and the same listener may sit in it more than
	 * once, receiving one callback per entry.
	 */
	private static ArrayList<accountListener> accountListeners = new ArrayList<accountListener>();

	public interface accountListener {
		/**
		 * msg is one of the MSG_ constants below; error is 0 on success, the server error code
		 * converted to int on a failed reply, or -2 when no reply object arrived.
		 */
		public void onAccountInfoNotify(int msg, int error);
	}

	/**
	 * Event codes come in adjacent pairs, one pair per kind of request, reporting that request's
	 * outcome; 4 to 7 report whether a name or a phone number is already taken rather than success
	 * or failure.
	 */
	public static final int MSG_LOGIN_SUCCESS = 0;//登录成功
	public static final int MSG_LOGIN_FAILED = 1;//登录失败
	public static final int MSG_REGISTER_SUCCESS = 2;//注册成功
	public static final int MSG_REGISTER_FAILED = 3;//注册失败
	public static final int MSG_USERNAME_USED = 4;//用户名被使用
	public static final int MSG_USERNAME_NOTUSED = 5;//用户名没有被使用
	public static final int MSG_PHONE_USED = 6;//电话被使用
	public static final int MSG_PHONE_NOTUSED = 7;//电话没有被使用
	public static final int MSG_USER_REGISTE_SUCCESS = 8;
	public static final int MSG_USER_REGISTE_FAILED = 9;
	public static final int MSG_FIND_PWDCODE_SUCCESS = 10;
	public static final int MSG_FIND_PWDCODE_FAILED = 11;
	public static final int MSG_FIND_PWD_BYCODE_SUCCESS = 12;
	public static final int MSG_FINF_PWD_BYCODE_FAILED = 13;
	public static final int MSG_REFRESH_TOKEN_SUCCESS = 14;
	public static final int MSG_REFRESH_TOKEN_FAILED = 15;
	public static final int MSG_LOGOUT_SUCCESS = 16;
	public static final int MSG_LOGOUT_FAILED = 17;
	public static final int MSG_MODIFYPWD_SUCCESS = 18;
	public static final int MSG_MODIFYPWD_FAILED = 19;
	public static final int MSG_UPDATE_INFO_SUCCESS = 20;
	public static final int MSG_UPDATE_INFO_FAILED = 21;
	public static final int MSG_OBTAIN_CHECKSUM_SUCCESS = 22;
	public static final int MSG_OBTAIN_CHECKSUM_FAILED = 23;
	public static final int MSG_CHECKSUM_OK = 24;
	public static final int MSG_CHECKSUM_WRONG = 25;
	public static final int MSG_GETBINDERS_OK = 26;
	public static final int MSG_GETBINDERS_FAILED = 27;
	public static final int MSG_GETURI_OK = 28;
	public static final int MSG_GETURI_FAILED = 29;
	public static final int MSG_GETACCESS_OK = 30;
	public static final int MSG_GETACCESS_FAILED = 31;

	/**
	 * These strings are used both as ContentValues keys in storeUserInfo and as column names when
	 * reading cursors, so changing one changes the database column it addresses.
	 */
	public static final String PASSWORD = "password";
	public static final String USERNAME = "username";
	public static final String CUSTOMERID = "customerId";
	public static final String TOKEN = "token";
	public static final String CREATE = "tokenCreate";
	public static final String EXPIRED = "tokenExpired";
	public static final String LOGIN = "neverLogin";
	public static final String EMAIL = "email";
	public static final String SEX = "sex";
	public static final String BIRTHDAY= "birthday";
	public static final String NICKNAME = "nickname";
	public static final String LOCATION = "location";
	public static final String MOBILEPHONE = "mobile";

	// Translates HiCloudInterface callbacks into listener events
	private class MyHandler extends Handler {
		/**
		 * Every case follows the same three-way rule: a reply object with reply code 0 gives the
		 * success event and error 0, a non-zero reply gives the failure event with the reply's
		 * error code converted by Integer.valueOf, and a null obj gives the failure event with
		 * error -2. Messages with any other what value are dropped without notifying anyone. This
		 * runs on the thread whose Looper the handler was bound to when it was created.
		 */
		public void handleMessage(Message msg) {
			int event = 0;
			int error = 0;
			Log.d(TAG, "msg is:" + msg);
			switch(msg.what) {
			case 3003: { // sign on
				SignonReplyInfo info = (SignonReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
				    event = MSG_LOGIN_SUCCESS;
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_LOGIN_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_LOGIN_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener login state");
				notifyListeners(event, error);
				break;
			}
			// The null check comes first here, so the later branches can call getReply directly;
			// success and failure reuse the login events of a password sign-on, so listeners
			// receive the same codes for both kinds of login.
			case 3019: { // third-party account Oauth login
				ThirdAccountOauthLoginReplay info = (ThirdAccountOauthLoginReplay) msg.obj;
				if(info == null) {
				    event = MSG_LOGIN_FAILED;
					error = -2;
					Log.d(TAG, "thirdAccount reply is null");
				}else if(info.getReply() == 0) {
				    event = MSG_LOGIN_SUCCESS;
				}else if(!(info.getReply() == 0)) {
					event = MSG_LOGIN_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_LOGIN_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for login");
				notifyListeners(event, error);
				break;
			}
			case 3002: { // sign up
				SignonReplyInfo info = (SignonReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
				    event = MSG_USER_REGISTE_SUCCESS;
					Log.d(TAG, "Register successfully");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_USER_REGISTE_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_USER_REGISTE_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for account register");
				notifyListeners(event, error);
				break;
			}
			// Reply 0 means the name is free, so it maps to NOTUSED; a missing reply is reported
			// as USED with -2, so a caller never treats an unanswered check as an available name.
			case 3005: { // username validation
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null) {
					if(info.getReply() == 0) {
				        event = MSG_USERNAME_NOTUSED;
					    Log.d(TAG, "name valid");
					}else {
						event = MSG_USERNAME_USED;
						error = Integer.valueOf(info.getError().getErrorCode());
					}
				}else {
					event = MSG_USERNAME_USED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for username validation");
				notifyListeners(event, error);
				break;
			}
			// Same mapping as the username check: reply 0 reports the number as unused, and
			// anything else, including a null reply, reports it as used.
			case 3004: { // mobile validation
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null) {
					if(info.getReply() == 0) {
				        event = MSG_PHONE_NOTUSED;
					    Log.d(TAG, "phone valid");
					}else {
						event = MSG_PHONE_USED;
						error = Integer.valueOf(info.getError().getErrorCode());
					}
				}else {
					event = MSG_PHONE_USED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for validation mobile");
				notifyListeners(event, error);
				break;
			}
			case 3006: { // find password - obtain checksum
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_FIND_PWDCODE_SUCCESS;
		        	Log.d(TAG,"find password - obtain checksum successfully");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_FIND_PWDCODE_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_FIND_PWDCODE_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for find password checksum");
				notifyListeners(event, error);
				break;
			}
			case 3008: { // modify password
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_MODIFYPWD_SUCCESS;
		        	Log.d(TAG,"modify password successfuly");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_MODIFYPWD_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_MODIFYPWD_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for modify password");
				notifyListeners(event, error);
				break;
			}
			case 3012: { // update user info
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_UPDATE_INFO_SUCCESS;
		        	Log.d(TAG,"update userinfo successfuly");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_UPDATE_INFO_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_UPDATE_INFO_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for update userinfo");
				notifyListeners(event, error);
				break;
			}
			case 3014: { // obtain phone checksum
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_OBTAIN_CHECKSUM_SUCCESS;
		        	Log.d(TAG,"obtain checksum successfully");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_OBTAIN_CHECKSUM_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_OBTAIN_CHECKSUM_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for obtain phone checksum");
				notifyListeners(event, error);
				break;
			}
			case 3015: { // validate phone checksum
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_CHECKSUM_OK;
		        	Log.d(TAG,"checksum is right");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_CHECKSUM_WRONG;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_CHECKSUM_WRONG;
					error = -2;
				}
				Log.d(TAG, "notify account listener for validate phone checksum");
				notifyListeners(event, error);
				break;
			}
			case 3007: { // find password by checksum
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_FIND_PWD_BYCODE_SUCCESS;
		        	Log.d(TAG,"find password - send checksum to server successfuly");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_FINF_PWD_BYCODE_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_FINF_PWD_BYCODE_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for find password");
				notifyListeners(event, error);
				break;
			}
			case 3009: { // refresh token
				SignonReplyInfo info = (SignonReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_REFRESH_TOKEN_SUCCESS;
		        	Log.d(TAG,"refresh token successfuly");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_REFRESH_TOKEN_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
					Status.isDebugMode();
				}else {
					event = MSG_REFRESH_TOKEN_FAILED;
					error = -2;
					Status.isDebugMode();
				}
				Log.d(TAG, "notify account listener for refresh token");
				notifyListeners(event, error);
				break;
			}
			case 3010: { // sign out
				ReplyInfo info = (ReplyInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_LOGOUT_SUCCESS;
		        	Log.d(TAG,"logout successfuly");
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_LOGOUT_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_LOGOUT_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for logout");
				notifyListeners(event, error);
				break;
			}
			// On success the previous list is replaced by the reply's list and, in debug mode,
			// each bound account name is logged; on failure blogs keeps whatever it held before.
			case 3016: { // get binders
				BlogStatusReply info = (BlogStatusReply) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_GETBINDERS_OK;					
		        	blogs = info.getBlogList();
		        	if(Status.isDebugMode()) {
		                for(BlogInfo blog: blogs ) {
		            	    Log.d(TAG, blog.getBlogName());
		                }
					}
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_GETBINDERS_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_GETBINDERS_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for get binders");
				notifyListeners(event, error);
				break;
			}
			// The URI is kept in blogUri so a listener that receives MSG_GETURI_OK can fetch it
			// with getOauthUri; a failed reply leaves the earlier URI in place.
			case 3017: { // get Oauth uri
				GetUriReply info = (GetUriReply) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_GETURI_OK;
		        	blogUri = info.getUri();
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_GETURI_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_GETURI_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for get uri");
				notifyListeners(event, error);
				break;
			}
			case 3018: { // get access
				BlogAccessInfo info = (BlogAccessInfo) msg.obj;
				if(info != null && info.getReply() == 0) {
		        	event = MSG_GETACCESS_OK;
				}else if(info != null && !(info.getReply() == 0)) {
					event = MSG_GETACCESS_FAILED;
					error = Integer.valueOf(info.getError().getErrorCode());
				}else {
					event = MSG_GETACCESS_FAILED;
					error = -2;
				}
				Log.d(TAG, "notify account listener for get access");
				notifyListeners(event, error);
				break;
			}
			default:
				break;
			}
		}
		
	}
	
	/**
	 * The first call also builds the Handler, which binds to the calling thread's Looper, so that
	 * call must come from a thread that has one, and every reply callback later runs on that
	 * thread.
	 */
	public static AccountManager getUniqueInstance() {
		if(singleInstance == null) {
			singleInstance = new AccountManager();
		}
		return singleInstance;
	}

	/**
	 * The handler and application context are registered with the cloud interface before any
	 * request method can be used, so replies to every request made through this class reach
	 * MyHandler.
	 */
	private AccountManager() {
		mHandler = new MyHandler();
		mContext = HisControlApp.getAppContext();
		mCloudInterface = HiCloudInterface.getInstance();
		mCloudInterface.setHandler(mHandler);
		mCloudInterface.setContext(mContext);
		mDBHelper = new DBHelper(mContext);
	}

	/**
	 * The username is recorded before the request is sent, so getUsername returns it while the
	 * reply is pending and also after a failed attempt; the outcome reaches listeners later as
	 * MSG_LOGIN_SUCCESS or MSG_LOGIN_FAILED.
	 */
	public void login(String username, String password) {
		Log.d(TAG, "login with name:" + username);
		setUsername(username);
		mCloudInterface.signon(username, password);
	}

	public void logout() {
		Log.d(TAG, "logout current user");
		mCloudInterface.logout();
	}

	/**
	 * Returns at once without a result; any outcome reaches listeners through MyHandler.
	 */
	public void register(String username, String password, String email,
			String type, String phone) {
		Log.d(TAG, "register with name:" + username);
		mCloudInterface.register(username, password, email, type, phone);
	}

	public String getUsername() {
		return username;
	}

	private void setUsername(String username) {
		this.username = username;
	}
	
	public void validateUsername(String username) {
		Log.d(TAG, "validate username:" + username);
		mCloudInterface.validateUserName(username);
	}
	
	public void validatePhoneNumber(String phone) {
		Log.d(TAG, "validate phone number:" + phone);
		mCloudInterface.validateMobile(phone);
	}
	
	public void obtainMobileAuthCode(String mobile) {
		Log.d(TAG, "Obtain checksum for account register");
		mCloudInterface.obtainMobileAuthCode(mobile);
	}

	public void validateMobileAuthCode(String mobile, String authCode) {
		Log.d(TAG, "Validate checksum for account register and checksum is:" + authCode);
		mCloudInterface.validateMobileCheckSum(mobile, authCode);
	}

	public void findPwdByPhone(String phone) {
		mCloudInterface.findPassswordCode(phone);
	}
	
	public void findPwdByChecksum(String checksum, String newP, String mobile) {
		mCloudInterface.findPassswordByCode(checksum, newP, mobile);
	}
	
	public void modifyPassword(String oldP, String newP) {
		mCloudInterface.modifyPassword(oldP, newP);
	}
	
	/**
	 * The token getters and setter delegate directly to the cloud interface; nothing is cached in
	 * this class, so each call reflects the interface's values at that moment.
	 */
	public String getToken() {
		return mCloudInterface.getToken();
	}

	public void setToken(String token) {
		mCloudInterface.setToken(token);
	}

	public long getTokenExpiredTime() {
		return mCloudInterface.getTokenExpiredTime();
	}

	public long getTokenCreate() {
		return mCloudInterface.getTokenCreate() ;
	}
	
	public String getRefreshToken() {
		return mCloudInterface.getRefreshToken();
	}
	
	public int getRefreshTokenExpire() {
		return mCloudInterface.getRefreshTokenExpire();
	}

	public int getCustomerId() {
		return mCloudInterface.getCustomerId();
	}
	
	public void getBinders() {
		mCloudInterface.getBinders();
		
	}
	
	/**
	 * Maps a display name to an OAuth id by exact string match: "QQ" gives 1002, the other two
	 * names give 1003 and 1100, and any other name gives -1. name must not be null because equals
	 * is called on it. The result is the id that getUri and OAuthLogin take.
	 */
	public int getOauthId(String name) {
	    return (name.equals("新浪微博"))?1003
	    	  :(name.equals("QQ"))?1002
	    	  :(name.equals("微信"))?1100
	    	  :-1;
	}
	
	public void getUri(int oauthId) {
		mCloudInterface.getUri(oauthId);
	}
	/**
	 * Returns null before the first successful URI reply, and otherwise the most recent one; it
	 * sends no request of its own.
	 */
	public String getOauthUri() {
		return this.blogUri;
		
	}
	public void OAuthLogin(String code, int oauthId) {
		mCloudInterface.OAuthLogin(code, oauthId);
		
	}
	
	public void refreshToken() {
		mCloudInterface.refreshToken();
	}

	/**
	 * Scans every stored row for an exact username match and returns false on the first hit,
	 * closing the cursor on both exit paths; with no rows it returns true. username must be
	 * non-null because equals is called on it, while a null column value simply fails to match.
	 */
	public boolean isNeverLogin(String username) {
	    Cursor cs = mDBHelper.query();
		
		while(cs.moveToNext()) {
			String curName = cs.getString(cs.getColumnIndex(AccountManager.USERNAME));
			if(username.equals(curName)) {
				Log.d(TAG, "username:" + username + " had been logined");
				cs.close();
				return false;
			}
		}
		cs.close();
		Log.d(TAG, "username:" + username + "had never been logined");
		return true;
	}
	
	/**
	 * Same scan as isNeverLogin, except that a row must match both the username and the PASSWORD
	 * column; no match, or an empty table, gives false.
	 */
	public boolean isUserActive(String username, String psw) {
		Cursor cs = mDBHelper.query();
		
		while(cs.moveToNext()) {
			String curName = cs.getString(cs.getColumnIndex(AccountManager.USERNAME));
			String curPSW = cs.getString(cs.getColumnIndex(AccountManager.PASSWORD));
			if(username.equals(curName) && psw.equals(curPSW)) {
				cs.close();
				return true;
			}
		}
		cs.close();
		return false;
	}

	/**
	 * Reads only the first row the query returns, so call it after storeUserInfo has written one;
	 * each column read here uses the same key that storeUserInfo writes, so every field comes back
	 * under the name it was stored with.
	 */
	public UserInfo checkoutUserInfo() {
	    UserInfo info = new UserInfo();
		Cursor cs = mDBHelper.query();
		cs.moveToFirst();
	    info.setCustomerId( cs.getInt(cs.getColumnIndex(AccountManager.CUSTOMERID)) );
	    info.setUserName( cs.getString(cs.getColumnIndex(AccountManager.USERNAME)) );
	    info.setTokenExpired( cs.getLong(cs.getColumnIndex(AccountManager.EXPIRED)) );
	    info.setTokenCreate( cs.getLong(cs.getColumnIndex(AccountManager.CREATE)) );
	    info.setToken(cs.getString(cs.getColumnIndex(AccountManager.TOKEN)) );
	    info.setEmail(cs.getString(cs.getColumnIndex(AccountManager.EMAIL)) );
	    info.setSex( cs.getInt(cs.getColumnIndex(AccountManager.SEX)) );
	    info.setBirthday( cs.getLong(cs.getColumnIndex(AccountManager.BIRTHDAY)) );
	    info.setLocation(cs.getString(cs.getColumnIndex(AccountManager.LOCATION)) );
	    info.setMobile(cs.getString(cs.getColumnIndex(AccountManager.MOBILEPHONE)) );
	    info.setNickname(cs.getString(cs.getColumnIndex(AccountManager.NICKNAME)) );
	    cs.close();
	    return info;
	}
	
	/**
	 * Unlike checkoutUserInfo, this asks the cloud interface rather than reading the local table.
	 */
	public UserInfo getUserInfoData() {
		return  mCloudInterface.getUserInfoData();
	}
	
	/**
	 * Only six profile fields are sent; the customer id, username and token fields of info are not
	 * passed on.
	 */
	public void updateUserInfo(UserInfo info) {
		mCloudInterface.updateCustomerInfo(
				                 info.getNickname(), 
				                 info.getMobile(), 
				                 info.getSex(), 
				                 info.getBirthday(), 
				                 info.getLocation(), 
				                 info.getEmail());
	}
	
	/**
	 * Keeps info in mUserInfo and rewrites the local record: mDBHelper.delete(1) runs before the
	 * insert, and checkoutUserInfo later reads back the first row the query returns.
	 */
	public void storeUserInfo(UserInfo info) {
	    this.mUserInfo = info;
		Log.d(TAG, "store user info locally");
		this.mDBHelper.delete(1);
		ContentValues v = new ContentValues();
		v.put(AccountManager.CUSTOMERID, mUserInfo.getCustomerId());
		v.put(AccountManager.EXPIRED, mUserInfo.getTokenExpired());
		v.put(AccountManager.CREATE, mUserInfo.getTokenCreate());
		v.put(AccountManager.TOKEN, mUserInfo.getToken());
		v.put(AccountManager.EMAIL, mUserInfo.getEmail());
		v.put(AccountManager.SEX, mUserInfo.getSex());
		v.put(AccountManager.BIRTHDAY, mUserInfo.getBirthday());
		v.put(AccountManager.LOCATION, mUserInfo.getLocation());
		v.put(AccountManager.MOBILEPHONE, mUserInfo.getMobile());
		v.put(AccountManager.NICKNAME, mUserInfo.getNickname());
		v.put(AccountManager.USERNAME, mUserInfo.getUserName());
		this.mDBHelper.insert(v);
	}

	/**
	 * A null listener is ignored; there is no duplicate check, so adding the same listener twice
	 * doubles its callbacks.
	 */
	public static void addAccoutListener(accountListener listener) {
		synchronized (accountListeners) {
			if (listener != null) {
				Log.d(TAG, "add account listener");
				accountListeners.add(listener);
			}
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice must
	 * be removed twice.
	 */
	public static void rmAccountListener(accountListener listener) {
		synchronized (accountListeners) {
			if (listener != null) {
				Log.d(TAG, "remove account listener");
				accountListeners.remove(listener);
			}
		}
	}

	/**
	 * Walks from the last index down, so removing a null entry, or a listener removing itself
	 * inside its callback, only shifts entries that were already visited. Example: for [A, null,
	 * B] it calls B, removes index 1, then calls A.
	 */
	private void notifyListeners(int state, int error) {
		int size = accountListeners.size();
		accountListener listener = null;
		for (int i = size - 1; i >= 0; i--) {
			listener = accountListeners.get(i);
			if (listener == null) {
				accountListeners.remove(i);
			} else {
				listener.onAccountInfoNotify(state, error);
			}

		}
	}

}
