/*
 * Holds one shared cloud account session and runs every account request against the cloud account
 * service at the address from ConfigCloud. Asynchronous request methods pack their arguments into
 * a string map and pass it, with a command name, to communicateCloud, which runs the call on a new
 * thread and posts the reply object to a registered Handler under one of the MSG_ constants. The
 * *Block methods make the same service calls on the caller's thread, and the worker threads chain
 * them: signon, register and OAuth login first run appAuthBlock for appCode, phone and lookup
 * commands first run appAuthSSOBlock for tokenSSO, and a successful login then calls
 * getCustomerInfoBlock. The app code, user token, SSO code and token, refresh data, customer id
 * and last customer info all live in fields of the single instance and are read back by later
 * commands. The device id is read from the context given to setContext.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.BlogStatusReply;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.GetUriReply;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.ThirdAccountOauthLoginReplay;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;

import java.util.HashMap;

public class HiCloudInterface {

	/**
	 * Created on the first getInstance call, so every caller shares the same tokens, handlers and
	 * customer info.
	 */
	private static HiCloudInterface singleton = null;
	private Context mContext = null;
	/**
	 * Receives the result of nearly every command; sendMessage silently drops results while this
	 * is null.
	 */
	private Handler mHandler = null;
	private Handler mPicPwdHandler = null;
	private Handler mRegHandler = null;
	/**
	 * Receives the find-password-code reply in addition to mHandler.
	 */
	private Handler mFindPwdHandler= null;
	private Handler mUpdateHandler= null;
	private Handler mChangePwdHandler= null;
	private Handler mAccountHandler= null;
	private Handler mSetPicPwdHandler= null;
	/**
	 * The only receiver of the customer picture list reply.
	 */
	private Handler mCustomerPicHandler= null;
	/**
	 * The app key and secret go into both the appAuth and the appAuthSSO request maps.
	 */
	private static final String appKey = "YOUR_APP_KEY";
	private static final String appSecret = "YOUR_APP_SECRET";
	private String deviceId = null;
	/**
	 * Sent as callBackPath by getUri.
	 */
	private static final String oAuthCallBack = "weibo4android://OAuthSettingActivity";
	/**
	 * Set when appAuth replies 0 or when appAuthSSO replies 2, then added as "appCode" to the
	 * signon, register and OAuth login requests.
	 */
	private String appCode = null;
	/**
	 * User token. It is written by signon, register, refresh, OAuth login and the SSO reply 2, and
	 * it is set on the service for the customer info, update, picture list, modify password,
	 * refresh and logout calls.
	 */
	private String token = null;
	private long tokenExpiredTime = 0;
	private long tokenCreate = 0;
	private String refreshToken = null;
	private int refreshTokenExpire = 0;
	private int customerId;

	private CustomerInfo mCustomerInfo = null;
	private Bitmap mCustomerPic = null;
	private String loginName = null;
	private String password = null;
	/**
	 * The SSO code and token come from appAuthSSOBlock and authorize the phone checksum,
	 * validation, find-password, binders and getUri calls.
	 */
	private String appCodeSSO = null;
	private String tokenSSO = null;

	/**
	 * Only ever set to true here; nothing in this class sets it back to false.
	 */
	private boolean isHiCloudAuth = false;
	/**
	 * Filled from the customer reply by getCustomerInfoBlock; getUserInfoData returns it.
	 */
	private UserInfo mUserInfo = new UserInfo();


	/**
	 * The codes 3000 to 3019 are written into Message.what, so a receiving Handler switches on
	 * them to tell the replies apart.
	 */
	public static final int MSG_HICLOUD_APPAUTH = 3000;
	public static final int MSG_HICLOUD_APPAUTHSSO = 3001;
	public static final int MSG_HICLOUD_REGISTER = 3002;
	public static final int MSG_HICLOUD_SIGNON = 3003;
	public static final int MSG_HICLOUD_VALIDATE_MOBILE = 3004;
	public static final int MSG_HICLOUD_VALIDATE_USERNAME = 3005;
	public static final int MSG_HICLOUD_FIND_PWD_CODE = 3006;
	public static final int MSG_HICLOUD_FIND_PWD_BY_CODE = 3007;
	public static final int MSG_HICLOUD_MODIFY_PWD = 3008;
	public static final int MSG_HICLOUD_REFRESH_TOKEN = 3009;
	public static final int MSG_HICLOUD_LOGOUT = 3010;
	public static final int MSG_HICLOUD_GetCustomerInfo =3011;
	public static final int MSG_HICLOUD_UpdateCustomerInfo=3012;
	public static final int MSG_HICLOUD_GetCustomerPicList=3013;
	public static final int MSG_HICLOUD_ObtainCheckSum=3014;
	public static final int MSG_HICLOUD_ValidateCheckSum=3015;
	public static final int MSG_HICLOUD_GetBinders=3016;
	public static final int MSG_HICLOUD_GetUri=3017;
	public static final int MSG_HICLOUD_GetAccess=3018;
	public static final int MSG_OAUTH_LOGIN=3019;
	protected static final String TAG ="MS_HICLOUD_INTERFACE";



	private HiCloudInterface(){

	}

	public static HiCloudInterface getInstance(){
		if(singleton == null){
			singleton = new HiCloudInterface();
		}

		return singleton;
	}

	public void setContext(Context ctx){
		mContext = ctx;
	}

	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * A command already running when this is called still finishes and updates the fields, but its
	 * result message is dropped because mHandler is null.
	 */
	public void clearHandler(){
		mHandler = null;
	}

	public void setRegHandler(Handler handler){
		mRegHandler = handler;
	}

	public void setFindPwdHandler(Handler handler){
		mFindPwdHandler = handler;
	}

	public void setUpdateHandler(Handler handler){
		mUpdateHandler = handler;
	}

	public void setChangePwdHandler(Handler handler){
		mChangePwdHandler = handler;
	}
	public void setAccountHandler(Handler handler){
		mAccountHandler = handler;
	}

	public void setCustomerPicHandler(Handler handler){
		mCustomerPicHandler = handler;
	}

	/**
	 * A null reply, for example when the service returns nothing, reaches the handler as an empty
	 * message that carries only what, so receivers must treat a null obj as a failure.
	 */
	private void sendMessage(Handler handler, int type, Object obj){
		if(handler != null){
			Message msg = new Message();
			msg.what = type;
			msg.obj = obj;
			if(obj != null)
				handler.sendMessage(msg);
			else
				handler.sendEmptyMessage(type);
		}
	}

	/**
	 * Broadcasts value under the extra key "extra", with the intent action set to type, through
	 * the stored context.
	 */
	private void sendBraodcast(String type, String value){
		Intent intent = new Intent();
		intent.setAction(type);
		intent.putExtra("extra", value);
		mContext.sendBroadcast(intent);
	}

	public String getAppCode(){
		return appCode;
	}

	public String getLoginName(){
		return loginName;
	}

	public String getPassword(){
		return password;
	}

	public String getToken(){
		return token;
	}

	public void setToken(String value){
		this.token = value;
	}

	public long getTokenExpiredTime(){
		return tokenExpiredTime;
	}

	/**
	 * The int argument is widened into the long field.
	 */
	public void setTokenExpiredTime(int time){
		this.tokenExpiredTime = time;
	}

	public long getTokenCreate(){
		return tokenCreate;
	}

	public void setTokenCreate(long time){
		this.tokenCreate = time;
	}

	public void setRefreshToken(String token){
		this.refreshToken = token;
	}

	public String getRefreshToken(){
		return this.refreshToken;
	}

	public void setRefreshTokenExpire(int time){
		this.refreshTokenExpire = time;
	}

	public int getRefreshTokenExpire(){
		return this.refreshTokenExpire;
	}

	public int getCustomerId(){
		return customerId;
	}

	/**
	 * Returns the raw CustomerInfo reply; getUserInfoData returns the UserInfo copy built from it.
	 */
	public CustomerInfo getUserInfo(){
		return this.mCustomerInfo;
	}
	/**
	 * mCustomerPic is not assigned anywhere in this class, so this returns its initial null.
	 */
	public Bitmap getUserPic(){
		return this.mCustomerPic;
	}


	public boolean isHiCloudAuth(){
		return this.isHiCloudAuth;
	}

	//user can access interface as follows
	public void obtainMobileAuthCode(String phone){
		// The obtainCheckSum branch reads the number back under the "PHONE" key; the result
		// arrives as MSG_HICLOUD_ObtainCheckSum.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PHONE", phone);
		communicateCloud("obtainCheckSum", map);
	}


	public void validateMobileCheckSum(String phone, String checkSum){
		// The validateCheckSum branch reads "PHONE" and "CHECKSUM" from this map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PHONE", phone);
		map.put("CHECKSUM", checkSum);

		communicateCloud("validateCheckSum", map);
	}

	/**
	 * Runs in the background and posts no message; its outcome shows only through appCode and
	 * isHiCloudAuth.
	 */
	public void appAuth(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		communicateCloud("appAuth", map);
	}
	
	/**
	 * Blocks the caller for up to three appAuth calls and stops at the first reply of 0. If all
	 * three fail, appCode keeps whatever value it had before and isHiCloudAuth is left as it was.
	 */
	public void appAuthBlock() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		HiSDKInfo sdkInfo = new HiSDKInfo();
		sdkInfo.setDomainName(ConfigCloud.getIp());
		HiCloudAccountService mHiCloudService = HiCloudServiceFactory
				.getHiCloudAccountService(sdkInfo);

		for(int i = 0 ;i < 3 ;i++)
		{
			AppCodeReply picPwd =  mHiCloudService.appAuth(map);

			// A null reply, such as a failed request, counts as a failed attempt just like a
			// nonzero reply code.
			if(picPwd!=null&&picPwd.getReply()==0)
			{
				appCode = picPwd.getCode();
				isHiCloudAuth = true;
				Log.d(TAG, "appAuthBlock success!!!!!!!!!!");
				break;
			}

			Log.d(TAG, "appAuthBlock faillllllllllllllllll!!!!!!!!!!");
		 }


	}
	
	



	/**
	 * deviceId is read on the calling thread, and the appAuthSSO branch later reuses that field
	 * for its anonymous signon.
	 */
	public void appAuthSSO(){
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		map.put("deviceId",deviceId);
		communicateCloud("appAuthSSO", map);
	}
	
	/**
	 * Makes one attempt with no retry. On a null reply or a reply of 1, appCodeSSO and tokenSSO
	 * keep their earlier values, so later calls run with the previous SSO token or with null.
	 */
	public void appAuthSSOBlock(){
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		map.put("deviceId",deviceId);
		
		HiSDKInfo sdkInfo = new HiSDKInfo();
		sdkInfo.setDomainName(ConfigCloud.getIp());
		HiCloudAccountService mHiCloudService = HiCloudServiceFactory
				.getHiCloudAccountService(sdkInfo);
		
		AppCodeSSO picPwd =  mHiCloudService.appAuthSSO(map);

		// A reply of 1 counts as failure here. A reply of 2 means an existing SSO session: appCode
		// and token are taken and the app counts as authenticated. Any other value leads to the
		// anonymous signon below. The reply-2 path also stores that appCode and token as
		// appCodeSSO and tokenSSO.
		if(picPwd!=null&&picPwd.getReply()!=1)
		{
			if(picPwd.getReply()==2){
				appCode = picPwd.getCode();
				token = picPwd.getToken();
				this.appCodeSSO = appCode;
				this.tokenSSO = token;
				//update the authentication status
				this.isHiCloudAuth = true;
				Log.d("HttpHandler", "find sso, auth successfully");
			}else{
				Log.d("HttpHandler", "no sso, continue auth with anoynomous name");
				// anonymous signon uses an empty login name
				this.appCodeSSO =  picPwd.getCode();
				HashMap<String, String> mapSignOn  = new HashMap<String, String>();
				mapSignOn .put("appCode",appCodeSSO);
				mapSignOn .put("loginName","");
				mapSignOn .put("deviceId",deviceId);

				// Any signon reply other than 1 supplies tokenSSO, so a reply of 0 or of any other
				// nonzero code both take the token.
				SignonReplyInfo signon = mHiCloudService.signon(mapSignOn);
				if(signon!=null && signon.getReply()!=1) 
				{
					Log.d(TAG,"obtain tokensso");
					this.tokenSSO=signon.getToken();
				}else 
				{
					// When signon is null, the log shows an empty error code instead of calling
					// getError.
					Log.d(TAG, "signon error:"+(signon==null?"":signon.getError().getErrorCode()));
				}
			}
		}else
		{
			Log.d("HttpHandler", "认证, mChcaService=null");
		}
		
		
	}
	
	
	
	

	/**
	 * The map gets "appCode" in the worker thread only after appAuthBlock has run there.
	 */
	public void register(String loginName, String loginPwd, String email, String registerType, String mobilePhone){
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("loginName", loginName);
		map.put("password", loginPwd);
		map.put("email", email);
		map.put("deviceId", deviceId);
		map.put("registType", registerType);
		map.put("mobilePhone", mobilePhone);
		communicateCloud("register", map);
	}

	/**
	 * A null context is only logged; the request still goes ahead with whatever device id
	 * DeviceConfig returns.
	 */
	public void signon(String loginName, String password){
		HashMap<String, String> map = new HashMap<String, String>();
		if(mContext == null)
			Log.d(TAG, "mContext=null");
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("deviceId", deviceId);
		map.put("loginName", loginName);
		map.put("password", password);
		Log.d(TAG, "Communicate to cloud, intent is login");
		communicateCloud("signon", map);
	}
	
	/**
	 * Runs appAuthBlock first so that appCode is current. On reply 0 it stores only the token,
	 * unlike the async signon, which also stores the expiry, refresh and customer id. It then
	 * calls getCustomerInfoBlock, so mHandler receives MSG_HICLOUD_GetCustomerInfo but no
	 * MSG_HICLOUD_SIGNON.
	 */
	public void signonBlock(String loginName, String password)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		if(mContext == null)
			Log.d(TAG, "mContext=null");
		deviceId = DeviceConfig.getDeviceId(mContext);
		map.put("deviceId", deviceId);
		map.put("loginName", loginName);
		map.put("password", password);
		
		appAuthBlock();
		map.put("appCode", appCode);
		Log.i(TAG, "deviceId:"+deviceId);
		Log.i(TAG, "loginName:"+loginName);
		Log.i(TAG, "appCode:"+appCode);
		
		HiSDKInfo sdkInfo = new HiSDKInfo();
		sdkInfo.setDomainName(ConfigCloud.getIp());
		HiCloudAccountService mHiCloudService = HiCloudServiceFactory
				.getHiCloudAccountService(sdkInfo);
	     
		SignonReplyInfo signon = mHiCloudService.signon(map);
		if(signon!=null && signon.getReply()==0)
		{
			Log.i(TAG, "signonBlock success!!!");
			token=signon.getToken();
			String login = map.get("loginName");
			String pwd = map.get("password");
			getCustomerInfoBlock();
		}else
		{
			Log.i(TAG, "signonBlock failllllll!!!");
		}
	}

	/**
	 * The getCustomerInfo branch makes one attempt and updates mCustomerInfo but not mUserInfo.
	 */
	public void getCustomerInfo(){
		communicateCloud("getCustomerInfo", null);
	}
	
	/**
	 * Tries up to three times with the current token. After the loop, mInfo holds the last reply,
	 * which may be a failure or null. The message is posted to mHandler in every case, and the
	 * fields are updated only on reply 0.
	 */
	public void getCustomerInfoBlock(){
		HiSDKInfo sdkInfo = new HiSDKInfo();
		sdkInfo.setDomainName(ConfigCloud.getIp());
		sdkInfo.setToken(token);
		HiCloudAccountService accountService = HiCloudServiceFactory
				.getHiCloudAccountService(sdkInfo);
		CustomerInfo mInfo =null;
		for(int i = 0 ;i < 3 ;i++)
		{
			
			mInfo = accountService.getCustomerInfo();
			if(mInfo!=null && mInfo.getReply()==0){
				break;
			}
		}

		if(mInfo!=null && mInfo.getReply()==0){
			Log.d(TAG, "getCustomerInfoBlock success!!!");
			Log.d(TAG, "customerInfo.getLoginName:"+mInfo.getLoginName());
			Log.d(TAG, "customerInfo.getNickName:"+mInfo.getNickName());
			Log.d(TAG, "customerInfo.getPhone:"+mInfo.getMobilePhone());
			Log.d(TAG, "customerInfo.localtion:"+mInfo.getAddress());
			Log.d(TAG, "customerInfo.sex is:"+mInfo.getGender());
			Log.d(TAG, "customerInfo.email is:"+mInfo.getEmail());
			Log.d(TAG, "customerInfo.birthday is:"+mInfo.getBirth());
			
			// The user name is taken from getName, not from getLoginName.
			mUserInfo.setUserName(mInfo.getName());
			mUserInfo.setBirthday(mInfo.getBirth());
			mUserInfo.setEmail(mInfo.getEmail());
			mUserInfo.setLocation(mInfo.getAddress());
			mUserInfo.setMobile(mInfo.getMobilePhone());
			mUserInfo.setNickname(mInfo.getNickName());
			mUserInfo.setSex(mInfo.getGender());

			this.mCustomerInfo = mInfo;
			
		}
		sendMessage(mHandler, MSG_HICLOUD_GetCustomerInfo, mInfo);
	}
	
	
	
	public UserInfo getUserInfoData(){
		return mUserInfo;
	}

	/**
	 * gender and birth are sent as decimal strings under the keys "sex" and "birthday", so gender
	 * 1 and birth 0 become "1" and "0".
	 */
	public void updateCustomerInfo(String nickName,String mobilePhone,int gender, long birth,  String  address,String email)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickName", nickName);
		map.put("mobilePhone", mobilePhone);
		map.put("sex", String.valueOf(gender));
		map.put("birthday", String.valueOf(birth));
		map.put("address", address);
		map.put("email", email);
		communicateCloud("updateCustomerInfo", map);

	}

	/**
	 * The reply goes only to mCustomerPicHandler, not to mHandler.
	 */
	public void getCustomerPicList(){
			HashMap<String, String> map = new HashMap<String, String>();
					communicateCloud("getCustomerPicList", map);
		}
	public void getBinders(){
		communicateCloud("getBinders", null);
	}
	/**
	 * The worker thread overwrites "accessToken" with the tokenSSO obtained by its own
	 * appAuthSSOBlock call, so the value put here is replaced before the request is sent.
	 */
	public void getUri(int id){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", tokenSSO);
		map.put("mblogId",Integer.toString(id));
		map.put("callBackPath", oAuthCallBack);
		communicateCloud("getUri", map);
	}
	/**
	 * The worker thread copies ID into "thirdPlatformId" and URI into "callbackParams" in a new
	 * map sent to the OAuth login.
	 */
	public void OAuthLogin(String URI,int ID){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("URI", URI);
		map.put("ID", String.valueOf(ID));
		communicateCloud("OAuthLogin", map);
	}

	/**
	 * Authorized by the user token from an earlier signon, not by the SSO token.
	 */
	public void modifyPassword(String oldPwd, String newPwd)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oldPwd", oldPwd);
		map.put("newPwd", newPwd);
		communicateCloud("modifyPassword" , map);
	}

	public void validateMobile(String mobilePhone)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobilePhone", mobilePhone);
		communicateCloud("validateMobile", map);
	}

	public void validateUserName(String username)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", username);
		communicateCloud("validateUserName", map);
	}

	public void validateEmail(){

	}

	public void findPassswordByEmail(){

	}

	/**
	 * The reply is posted to both mHandler and mFindPwdHandler.
	 */
	public void findPassswordCode(String loginName){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", loginName);
		communicateCloud("findPassswordCode", map);
	}

	/**
	 * Does not run appAuthSSOBlock and so relies on the tokenSSO left by an earlier SSO call, such
	 * as findPassswordCode.
	 */
	public void findPassswordByCode(String checkCode, String newPwd, String loginName){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("checkCode", checkCode);
		map.put("newPwd", newPwd);
		map.put("loginName", loginName);
		communicateCloud("findPassswordByCode", map);
	}

	/**
	 * On success only the token and its expiry change; tokenCreate and the refresh data keep their
	 * old values.
	 */
	public void refreshToken(){
		communicateCloud("refreshToken", null);
	}

	/**
	 * The token and customer data are not cleared here, whatever the server replies.
	 */
	public void logout(){
		HashMap<String, String> map = new HashMap<String, String>();
		deviceId = DeviceConfig.getDeviceId(mContext);

		map.put("deviceId", deviceId);
		communicateCloud("logout", map);
	}

	public void validateNickName(){

	}

	public void verifyEmail(){

	}

	public void verifyMobileCode(){

	}

	public void verifyMobile(){

	}
	
	

	public void getContactInfo(){

	}


	
	/**
	 * Starts one new thread per call and picks the branch by comparing commandType with each name
	 * in turn. An unmatched name does nothing and posts no message. A null map is passed only by
	 * getCustomerInfo, getBinders and refreshToken, whose branches never read it.
	 */
	private void communicateCloud(final String commandType, final HashMap<String, String> map){
		new Thread(){
			
			public void run(){
				if(commandType.equals("appAuth")){
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					AppCodeReply picPwd =  mHiCloudService.appAuth(map);

					// Same success rule as appAuthBlock, but with a single attempt and no message
					// to any handler.
					if(picPwd!=null&&picPwd.getReply()==0){
						appCode = picPwd.getCode();
						isHiCloudAuth = true;
					}
					Log.i(TAG, "appAuth: " + (picPwd==null?"":picPwd.getReply()));
				}else if(commandType.equals("appAuthSSO")){
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					AppCodeSSO picPwd =  mHiCloudService.appAuthSSO(map);

					// Same reply handling as appAuthSSOBlock. The local map in the else branch
					// shadows the command's map, so the anonymous signon sends only its own three
					// entries.
					if(picPwd!=null&&picPwd.getReply()!=1){
						if(picPwd.getReply()==2){
							appCode = picPwd.getCode();
							token = picPwd.getToken();
							appCodeSSO = appCode;
							tokenSSO = token;
							//update the authentication status
							isHiCloudAuth = true;
							Log.d("HttpHandler", "有SSO, 认证成功");
						}else{
							Log.d("HttpHandler", "无SSO, 继续匿名认证");
							// anonymous signon uses an empty login name
							appCodeSSO =  picPwd.getCode();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("appCode",appCodeSSO);
							map.put("loginName","");
							map.put("deviceId",deviceId);

							SignonReplyInfo signon = mHiCloudService.signon(map);
							if(signon!=null && signon.getReply()!=1){
								tokenSSO=signon.getToken();
							}else {
								Log.d(TAG, "signon error:"+(signon==null?"":signon.getError().getErrorCode()));
							}
						}
					}else
					{
						Log.d("HttpHandler", "认证, mChcaService=null");
					}
				}else if(commandType.equals("register")){
					// appCode is refreshed before it is added, so the register request uses the
					// code from this run whenever the auth succeeds.
					appAuthBlock();
					map.put("appCode",appCode);

					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					SignonReplyInfo reply = mHiCloudService.register(map);
					Log.d(TAG, "register finised");
					// On success the token data are stored and getCustomerInfoBlock runs before
					// MSG_HICLOUD_REGISTER is sent, so mHandler receives
					// MSG_HICLOUD_GetCustomerInfo first.
					if(reply!=null && reply.getReply()==0){
						Log.d(TAG, "Obtain token from reply info");
						token = reply.getToken();
						tokenExpiredTime = reply.getTokenExpireTime();
						tokenCreate = reply.getTokenCreateTime();
						refreshToken = reply.getRefreshToken();
						refreshTokenExpire = reply.getRefreshTokenExpiredTime();
						customerId = reply.getCustomerId();	
						getCustomerInfoBlock();
					}else if(reply!=null){
						Log.d(TAG, "reply is"+reply.getReply()+"and error:"+reply.getError().getErrorCode());
					}
					sendMessage(mHandler, MSG_HICLOUD_REGISTER, reply);

				}else if(commandType.equals("signon")){
					appAuthBlock();
					map.put("appCode", appCode);
				
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					SignonReplyInfo reply = mHiCloudService.signon(map);

					// As with register, MSG_HICLOUD_GetCustomerInfo reaches mHandler before
					// MSG_HICLOUD_SIGNON on success, and a failed signon posts only the signon
					// reply.
					if(reply!=null && reply.getReply()==0){
						Log.d(TAG, "Obtain token from reply info");
						token = reply.getToken();
						tokenExpiredTime = reply.getTokenExpireTime();
						tokenCreate = reply.getTokenCreateTime();
						refreshToken = reply.getRefreshToken();
						refreshTokenExpire = reply.getRefreshTokenExpiredTime();
						customerId = reply.getCustomerId();
						Log.d(TAG, "customer id is:"+customerId);
						getCustomerInfoBlock();
					}else if(reply!=null){
						Log.d(TAG, "reply is"+reply.getReply()+"and error:"+reply.getError().getErrorCode());
					}
					sendMessage(mHandler, MSG_HICLOUD_SIGNON, reply);
					
				}else if(commandType.equals("getCustomerInfo")){
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					sdkInfo.setToken(token);
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					CustomerInfo mInfo = mHiCloudService.getCustomerInfo();
					// Only mCustomerInfo is replaced; mUserInfo keeps its older data.
					if(mInfo!=null&& mInfo.getReply()==0){
						mCustomerInfo=mInfo;
					}
					sendMessage(mHandler, MSG_HICLOUD_GetCustomerInfo, mInfo);
				}else if(commandType.equals("updateCustomerInfo")){
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					sdkInfo.setToken(token);
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);
					ReplyInfo state = mHiCloudService.updateCustomerInfo(map);
					// A successful update reloads the customer info, so mHandler receives
					// MSG_HICLOUD_GetCustomerInfo before MSG_HICLOUD_UpdateCustomerInfo.
					if(state!=null&& state.getReply()==0){
						getCustomerInfoBlock();
					}
					sendMessage(mHandler, MSG_HICLOUD_UpdateCustomerInfo, state);		
				}else if(commandType.equals("getCustomerPicList")){
					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					sdkInfo.setToken(token);
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					PicList picList = mHiCloudService.getCustomerPicList();

					sendMessage(mCustomerPicHandler, MSG_HICLOUD_GetCustomerPicList, picList);
			}else if(commandType.equals("validateMobile")){
				// Each validation first renews the SSO session so that tokenSSO is set before the
				// service call.
				appAuthSSOBlock();
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply = mHiCloudService.validateMobile(map);

				sendMessage(mHandler, MSG_HICLOUD_VALIDATE_MOBILE, reply);

			}else if(commandType.equals("validateUserName")){
				appAuthSSOBlock();
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply = mHiCloudService.validateUserName(map);

				sendMessage(mHandler, MSG_HICLOUD_VALIDATE_USERNAME, reply);

			}
			
			else if(commandType.equals("findPassswordCode")){
				appAuthSSOBlock();
				// appCodeSSO is set by appAuthSSOBlock on both the reply-2 and the anonymous
				// path.
				map.put("appCode", appCodeSSO);
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply = mHiCloudService.findPassswordCode(map);

				sendMessage(mHandler, MSG_HICLOUD_FIND_PWD_CODE, reply);
				sendMessage(mFindPwdHandler, MSG_HICLOUD_FIND_PWD_CODE, reply);

			}else if(commandType.equals("findPassswordByCode")){
				// Uses the tokenSSO already stored, without renewing it.
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply = mHiCloudService.findPassswordByCode(map);

				sendMessage(mHandler, MSG_HICLOUD_FIND_PWD_BY_CODE, reply);
			}else if(commandType.equals("modifyPassword")){
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(token);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply= mHiCloudService.modifyPassword(map);

				sendMessage(mHandler, MSG_HICLOUD_MODIFY_PWD, reply);
			}else if(commandType.equals("refreshToken")){
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(token);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				SignonReplyInfo reply = mHiCloudService.refreshToken();

				// The new token is in place before getCustomerInfoBlock runs, so the customer
				// reload uses the refreshed token.
				if(reply!=null && reply.getReply()==0){
					token = reply.getToken();
					tokenExpiredTime = reply.getTokenExpireTime();
					Log.d(TAG, "refresh token successfully, token will expire in "+tokenExpiredTime);
					getCustomerInfoBlock();
				}else if(reply!=null){
					Log.d(TAG, "reply is"+reply.getReply()+"and error:"+reply.getError().getErrorCode());
				}

				sendMessage(mHandler, MSG_HICLOUD_REFRESH_TOKEN, reply);
			}else if(commandType.equals("logout")){
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(token);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				ReplyInfo reply =  mHiCloudService.logout(map);

				sendMessage(mHandler, MSG_HICLOUD_LOGOUT, reply);
			}else if(commandType.equals("obtainCheckSum")){
				//phone number authtication, who use token acquired by appAuthSSOBlock. 
				appAuthSSOBlock();
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				// tokenSSO is passed both on the service info and as an explicit argument.
				ReplyInfo reply = mHiCloudService.sendMobileAuthCode(tokenSSO,map.get("PHONE"));
				
				Log.d(TAG,"Notify user for obtain checksum command result");
				sendMessage(mHandler, MSG_HICLOUD_ObtainCheckSum, reply);
				
			}else if(commandType.equals("validateCheckSum")){
				//phone number authtication, who use token acquired by appAuthSSOBlock. 
				appAuthSSOBlock();
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);

				// The phone and checksum come from the map built by validateMobileCheckSum.
				ReplyInfo reply = mHiCloudService.checkMobileAuthCode(tokenSSO,map.get("PHONE"),map.get("CHECKSUM"));
			
				Log.d(TAG,"Notify user for validate checksum command result");

				sendMessage(mHandler, MSG_HICLOUD_ValidateCheckSum, reply);
				
				
			}else if(commandType.equals("getBinders")){
				appAuthSSOBlock();
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);
			    BlogStatusReply blogStatusReply=mHiCloudService.getBinders();
			    sendMessage(mHandler, MSG_HICLOUD_GetBinders, blogStatusReply);
			}else if(commandType.equals("getUri")){
				appAuthSSOBlock();
				// Replaces the tokenSSO that getUri put into the map with the one this run's
				// appAuthSSOBlock just obtained.
				map.put("accessToken", tokenSSO);
				HiSDKInfo sdkInfo = new HiSDKInfo();
				sdkInfo.setDomainName(ConfigCloud.getIp());
				sdkInfo.setToken(tokenSSO);
				HiCloudAccountService mHiCloudService = HiCloudServiceFactory
						.getHiCloudAccountService(sdkInfo);
			    GetUriReply getUriReply=mHiCloudService.getUri(map);
			    sendMessage(mHandler, MSG_HICLOUD_GetUri, getUriReply);
			}else if(commandType.equals("OAuthLogin")){
				// Takes a fresh appCode through appAuthBlock and reads the device id again, rather
				// than reusing the deviceId field.
				appAuthBlock();

					HiSDKInfo sdkInfo = new HiSDKInfo();
					sdkInfo.setDomainName(ConfigCloud.getIp());
					HiCloudAccountService mHiCloudService = HiCloudServiceFactory
							.getHiCloudAccountService(sdkInfo);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("appCode",appCode);
					params.put("deviceId", DeviceConfig.getDeviceId(mContext));
					params.put("thirdPlatformId", map.get("ID"));
					params.put("callbackParams", map.get("URI"));
					Log.d(TAG,"URL is:"+map.get("URI"));
					Log.d(TAG,"id:"+map.get("ID"));
					ThirdAccountOauthLoginReplay  thirdAccountOauthLoginReplay=mHiCloudService.thirdAccountOauthLogin(params);
					// The token data are stored only when the reply is 0 and it contains a signon
					// reply. The outer reply is posted as MSG_OAUTH_LOGIN in every case, including
					// when it is null.
					if(thirdAccountOauthLoginReplay!=null && thirdAccountOauthLoginReplay.getReply()==0){
							Log.d(TAG,"oauth login successfully");
							SignonReplyInfo reply=thirdAccountOauthLoginReplay.getSignonReplyInfo();
							if(reply!=null){
							Log.d(TAG, "Obtain token from reply info");
							token = reply.getToken();
							tokenExpiredTime = reply.getTokenExpireTime();
							tokenCreate = reply.getTokenCreateTime();
							refreshToken = reply.getRefreshToken();
							refreshTokenExpire = reply.getRefreshTokenExpiredTime();
							customerId = reply.getCustomerId();	
							Log.d(TAG, "customer id is:"+customerId);
							getCustomerInfoBlock();
							}
							
						}
					sendMessage(mHandler, MSG_OAUTH_LOGIN,  thirdAccountOauthLoginReplay);
			}
			
			}

		}.start();		
	}
}
