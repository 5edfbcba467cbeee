/*
 * Talks to the cloud upgrade service: it gets a token, asks whether a newer build of a package
 * exists, and copies the answer into the NewVersion held by the UpgradeManager singleton. In demo
 * mode checkServer first runs appAuthSSOBlock, which fills the static tokenSSO from either a
 * single sign-on answer or an anonymous sign-on. Outside demo mode the token saved by
 * UtilsPersistence is used instead. The static fields keep their values across calls, so a failed
 * authentication leaves the earlier tokenSSO in place, which is null before any success.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppUpgradeReply;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.service.UpgradeService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.HashMap;
import java.util.Map;

public class HiCloudInterface {
   
    private final static String TAG = "MS_HISCTL_UPGRADE";
    private final static String appKey = "YOUR_APP_KEY";  
    private final static String appSecret = "YOUR_APP_SECRET";  
    private static String tokenSSO;
    private static String token;
    private static boolean isHiCloudAuth = false;
    private static String appCode;
    private static String appCodeSSO;

 
    /**
     * Builds the request from the app credentials and the device id, then branches on the reply
     * code. A reply of 1, or no answer, leaves every field unchanged. A reply of 2 means a sign-on
     * session already exists, so its code and token are stored. Any other value starts an
     * anonymous sign-on.
     */
    public static void appAuthSSOBlock() {
    	Map<String, String> infoMap = new HashMap<String, String>();
    	String mAndroidId = DeviceConfig.getDeviceId(HisControlApp.getAppContext());
    	infoMap.put("appKey", appKey);
    	infoMap.put("appSecret", appSecret);
    	infoMap.put("deviceId", mAndroidId);
    	HiSDKInfo sdkInfo = new HiSDKInfo();
    	sdkInfo.setDomainName(ConfigCloud.getIp());
    	sdkInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
    	HiCloudAccountService mChcaService = HiCloudServiceFactory.getHiCloudAccountService(sdkInfo);
    	AppCodeSSO mAppCodeSSO = mChcaService.appAuthSSO(infoMap);
    	if(mAppCodeSSO == null || mAppCodeSSO.getReply() == 1){
    		Log.d("HttpHandler", "认证, mChcaService=null");
    	}else if(mAppCodeSSO.getReply() == 2){
    		appCode = mAppCodeSSO.getCode();
    		token = mAppCodeSSO.getToken();
    		// The SSO token is also the token that checkServer sends in demo mode.
    		tokenSSO = token;
            isHiCloudAuth = true;
            Log.d("HttpHandler", "find sso, auth successfully");
    	}else{
    		Log.d("HttpHandler", "no sso, continue auth with anonymous name");
    		// The code from the first reply is the appCode that the sign-on request needs.
    		appCodeSSO = mAppCodeSSO.getCode();
    		Map<String, String> mapsignon = new HashMap<String, String>();
    		mapsignon.put("appCode", appCodeSSO);
    		// An empty login name continues with the anonymous sign-on that the log line above
    		// announces.
    		mapsignon.put("loginName", "");
    		mapsignon.put("deviceId", mAndroidId);
    		SignonReplyInfo signInfo = mChcaService.signon(mapsignon);
    		if(signInfo == null || signInfo.getReply() == 1){
    			// A null reply logs an empty error code.
    			Log.d(TAG, "signon error:"+(signInfo == null ? "" : signInfo.getError().getErrorCode()));
    		}else{
    			Log.d(TAG, "obtain tokensso");
    			tokenSSO = signInfo.getToken();
    		}
    	}
	}
    
    // Returns -2 on error, 1 when there is no update, otherwise the force flag (2: optional, 3: forced)
    public static int checkServer(String packname, String versionCode, String mcc, String phoneOperationBrand) {
    	AppUpgradeReply reply = null;
    	HiSDKInfo sdkInfo = new HiSDKInfo();
    	sdkInfo.setDomainName(ConfigCloud.getIp());
    	sdkInfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
        // Demo mode authenticates again on every check. Otherwise the token saved by
        // UtilsPersistence is sent.
        if (UtilsPersistence.isDemo()) {
    		appAuthSSOBlock();
    		sdkInfo.setToken(tokenSSO);
    	} else {
    		sdkInfo.setToken(UtilsPersistence.getToken());
    	}
    	
        // The result stays -2 for a null reply or for any reply code other than 0 and 1.
        int ret = -2;
        UpgradeService mUpgradeService = HiCloudServiceFactory.getUpgradeService(sdkInfo);
        reply = mUpgradeService.checkAppUpgrade(packname, versionCode, mcc, phoneOperationBrand);
        if (reply == null) {
        	Log.d(TAG, "app reply is null");
        	return ret;
        } else {
            if (reply.getReply() != 0) {
            	if (reply.getReply() == 1) {
            		Log.d(TAG, "reply is 1");
            		ret =  1;
            	} else {
            	    if (Status.isDebugMode()) {
            	        reply.getError().toString();
            	    }

            		Log.d(TAG, "reply is not 0");
            	}
        	} else {
        		// Reply 0 means the query worked, and update flag 0 then means there is no newer
        		// build.
        		if (reply.getUpdateFlag() == 0) {
        			ret =  1;
        		} else {
        			// The answer goes into the shared NewVersion so that UpgradeManager can later
        			// download, verify and install it.
        			UpgradeManager mUpgradeManager = UpgradeManager.getUniqueInstance(HisControlApp.getAppContext());
        			NewVersion newApp = mUpgradeManager.getNewVersion();
        			newApp.setDownloadUrl(reply.getDownloadUrl());
                    // Update flag 1 becomes force flag 2, and flag 2 becomes 3. Any other flag
                    // leaves the force flag from an earlier check (-1 on a fresh NewVersion), and
                    // that value is returned.
                    if (reply.getUpdateFlag() == 1) {
                        newApp.setforceflag(2);
                    } else if (reply.getUpdateFlag() == 2) {
                        newApp.setforceflag(3);
                    }
        			newApp.setSignature(reply.getSignatureVerified());
        			newApp.setSize(reply.getSize());
        			newApp.setVerdesp(reply.getDesc());
        			newApp.setVername(reply.getVersionName());
        			newApp.setMd5(reply.getCheckSum());
        			ret = newApp.getforceflag();
        		}
        	}
        }
        return ret;
    }

}
