/*
 * Renews the session from the stored refresh token on a background task and persists the returned
 * credentials. gettingData starts a task unless one is running, and doInBackground calls
 * refreshToken2 against the getIp domain. onPostExecute either saves the new customer id, tokens
 * and times, or, for one specific error code, clears both tokens and signals the main activity.
 */
package com.zalmevik.ms.hiscontrol.hisdk;

import android.os.AsyncTask;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.HashMap;

public class HttpRefreshTokenAll
{
  private static HttpRefreshTokenAll mHttp;
  private HttpGetDataTask mHttpTask;

  public static HttpRefreshTokenAll getInstance()
  {
    synchronized (HttpRefreshTokenAll.class) {
      if (mHttp == null) {
        mHttp = new HttpRefreshTokenAll();
      }
      return mHttp;
    }
  }

  /**
   * Only RUNNING counts, so a PENDING or FINISHED task gives false.
   */
  public boolean isRunning() {
    return (mHttpTask != null) && (mHttpTask.getStatus() == AsyncTask.Status.RUNNING);
  }

  public void cancleGettingData() {
    // An unfinished task is cancelled with interruption and forgotten, so its result is never
    // persisted.
    if ((mHttpTask != null) && (mHttpTask.getStatus() != AsyncTask.Status.FINISHED)) {
      mHttpTask.cancel(true);
      mHttpTask = null;
    }
  }

  public void gettingData() {
    // A new task is created each time because an AsyncTask executes only once; while one is
    // RUNNING the call does nothing.
    if (this.mHttpTask == null) {
      this.mHttpTask = new HttpRefreshTokenAll.HttpGetDataTask();
      Params[] arrayOfParams = new Params[0];
      this.mHttpTask.execute(arrayOfParams);
    } else if (this.mHttpTask.getStatus() != AsyncTask.Status.RUNNING) {
      this.mHttpTask = new HttpRefreshTokenAll.HttpGetDataTask();
      Params[] arrayOfParams = new Params[0];
      this.mHttpTask.execute(arrayOfParams);
    }
  }

  private class HttpGetDataTask extends AsyncTask<Params, Process, SignonReplyInfo> {
    private HttpGetDataTask() {
    }
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
    @Override
    protected SignonReplyInfo doInBackground(Params... paramss) {
      SignonReplyInfo result = null;
      Log.d(UtilsLog.TOKENTAG, "===refreshToken2###start===");
      HiSDKInfo hisdk = new HiSDKInfo();
      hisdk.setDomainName(ConfigCloud.getIp());
      hisdk.setLanguageId(ConfigCloud.LANGUAGE_ID);

      HiCloudAccountService mAccount = HiCloudServiceFactory.getHiCloudAccountService(hisdk);
      HashMap<String, String> refreshInfo = new HashMap<String, String>();
      refreshInfo.put("appKey", "YOUR_APP_KEY");
      refreshInfo.put("refreshToken", UtilsPersistence.getRefreshToken());
      // Any Throwable from the request is caught and logged, leaving result null, so onPostExecute
      // changes no stored state.
      try {
        result = mAccount.refreshToken2(refreshInfo);
      } catch (Throwable throwable) {
        Log.e(UtilsLog.TOKENTAG, "refreshToken2出错！");
      }
      return result;
    }

    @Override
    protected void onPostExecute(SignonReplyInfo signonReplyInfo) {
      if (signonReplyInfo != null) {
        if (signonReplyInfo.getError() != null)
        {
            // Only this error code clears both stored tokens and posts message 10001 to the main
            // activity's handler if one exists; the log line below records every error code.
            if(signonReplyInfo.getError().getErrorCode().equals("202010")){
                HisMainManager.getInstance().clearToken();
                HisMainManager.getInstance().clearRefreshToken();
                if(HisControlMainActivity.mCallbackHander!=null){
                    HisControlMainActivity.mCallbackHander.obtainMessage(10001).sendToTarget();
                }
            }
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 getErrorCode:" + signonReplyInfo.getError().getErrorCode());
        }
        else {
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 result:" + signonReplyInfo.getReply());
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 setCustomerId");
          UtilsPersistence.setCustomerId(signonReplyInfo.getCustomerId());
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 setToken");
          UtilsPersistence.setToken(signonReplyInfo.getToken());
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 setTokenTime");
          UtilsPersistence.setTokenTime(signonReplyInfo.getTokenExpireTime(), signonReplyInfo.getTokenCreateTime());
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 setRefreshToken");
          UtilsPersistence.setRefreshToken(signonReplyInfo.getRefreshToken());
          Log.d(UtilsLog.TOKENTAG, "refreshToken2 setRefreshTokenTime");
          // The refresh token's creation time is the local clock in whole seconds, so 5,250 ms
          // becomes 5, while the expiry comes from the reply.
          UtilsPersistence.setRefreshTokenTime(signonReplyInfo.getRefreshTokenExpiredTime(), System.currentTimeMillis() / 1000L);

        }
      }

    }
  }
}
