/*
 * Runs a cloud bind for one device while a loading image spins, then records the device locally
 * and closes. onCreate reads the device ids from the launching intent, works out the type,
 * nickname and area, and hands them in a map to HttpGetDataTask. The task binds in two server
 * calls off the main thread. On success onPostExecute writes the device to the local database,
 * notifies the device list handler and finishes; on failure it shows a toast and may clear and
 * refresh the token. finish and onDestroy both cancel a task that is still running. If the intent
 * has no extras, no task starts and the spinner shows until back is pressed.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.HashMap;

public class DeviceConnectScanBind extends Activity implements View.OnClickListener {
    private Context mContext = null;
    private ImageView mImgSearching;
    private ImageButton  backBtn;
    private Animation anim;
    /**
     * Kept so finish and onDestroy can cancel a bind still in flight.
     */
    private HttpGetDataTask mHttpTask = null;
    /**
     * These fields are set in onCreate and read again by setDeviceInfoDB after the task succeeds;
     * the task itself uses the copies passed in its map.
     */
    private String wifiId = "";
    private String kid = "";
    private String type = "";
    private String name = "";
    private String area = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(UtilsLog.BINDTAG,"*************START************");
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_connect_scan_bind);

        anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
        mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
        mImgSearching.setAnimation(anim);                   
        anim.start();
        
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        if (mBundle != null) {
            wifiId = mBundle.getString("wifiId");
            kid = mBundle.getString("wgDeviceId");
            type = mBundle.getString("devType");
            // A type derived from the device id overrides the devType extra; the extra is only
            // used when wgDeviceId is empty.
            if(!TextUtils.isEmpty(kid)){
                type = HisMainManager.getInstance().getDevType(kid);
            }
            // The nickname is the type name looked up from the device id followed by a suffix
            // derived from wifiId.
            name = HisMainManager.getInstance().getDevTypeName(kid)+HisMainManager.getInstance().getDevTypeNameSuffix(wifiId);
            area = UtilsPersistence.getCity();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("wifiId", wifiId);
            map.put("wgDeviceId", kid);
            map.put("areaName",area);
            map.put("deviceNickName",name);
            mHttpTask = new HttpGetDataTask();
            mHttpTask.execute(map);
        }
    }
    /**
     * Builds the local record from the same values that were sent to the server, so the database
     * matches what was bound.
     */
    private void setDeviceInfoDB(){
        DeviceInfo itemDeviceInfo = new DeviceInfo();
        itemDeviceInfo.dev_wifiId = wifiId;
        itemDeviceInfo.dev_wgDeviceId = kid;
        itemDeviceInfo.dev_type=  type;  
        itemDeviceInfo.dev_deviceNickName=  name;
        itemDeviceInfo.dev_areaName=  area;
        Log.d(UtilsLog.BINDTAG, "===BIND SUCCESS=== wifiId:" + wifiId + " devicieId:"+ kid+" name:"+name);
        HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(itemDeviceInfo, true);
    }
    
    public void startAnimate(){
       
    }
    
    public void stopAnimate() {
       
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Setting the field to null after cancelling keeps onDestroy from cancelling the same task
        // a second time.
        if(mHttpTask != null && mHttpTask.getStatus() != AsyncTask.Status.FINISHED){
            mHttpTask.cancel(true);
            mHttpTask = null;
        }
        super.finish();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        
        // Back is handled on key-down through finish so the running task is cancelled; every other
        // key goes to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
    @Override
    protected void onDestroy() {
        if(mHttpTask != null && mHttpTask.getStatus() != AsyncTask.Status.FINISHED){
            mHttpTask.cancel(true);
            mHttpTask = null;
        }
        super.onDestroy();
    }
    
    private class HttpGetDataTask extends AsyncTask<HashMap<String,String>, Process, BaseInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startAnimate();
        }

        @Override
        protected BaseInfo doInBackground( HashMap<String, String>... params) {
            Log.d(UtilsLog.BINDTAG, "binding doInBackground");
            BaseInfo baseinfo = null;
            HiSDKInfo hisdkinfo = new HiSDKInfo();
            // The service is built per call from the configured domain, the language id and the
            // persisted token.
            hisdkinfo.setDomainName(ConfigCloud.getIp2());
            hisdkinfo.setLanguageId(ConfigCloud.LANGUAGE_ID);
            String tokenString = UtilsPersistence.getToken();
            // With no stored token no call is made and null is returned, which onPostExecute
            // treats as a failure without touching the token.
            if(!TextUtils.isEmpty(tokenString)){
                Log.d(UtilsLog.BINDTAG, "token present");
                hisdkinfo.setToken(tokenString);
                WgApiService factory = HiCloudServiceFactory.getWgApiService(hisdkinfo);
                String wifiId = params[0].get("wifiId");
                String kid = params[0].get("wgDeviceId");
                String areaName = params[0].get("areaName");
                String deviceNickName =params[0].get("deviceNickName");
                // Step one binds the device id to the wifi id; step two runs only if step one
                // returned no error info.
                baseinfo = factory.createDeviceBind(wifiId, kid, areaName);
                if(baseinfo != null && baseinfo.getErrorInfo() == null){
                    Log.d(UtilsLog.BINDTAG, "wifi kt binding ok");
                    // The second call's result replaces the first, so success is judged on the
                    // user bind; a failed first step returns its own error to onPostExecute.
                    baseinfo = factory.addUserDeviceBind(wifiId, deviceNickName);
                }else {
                    Log.d(UtilsLog.BINDTAG, "wifi kt binding error");
                }
            }else {
                Log.d(UtilsLog.BINDTAG, "token is empty");
            }
            return baseinfo;
        }

        @Override
        protected void onPostExecute(BaseInfo result) {
            Log.d(UtilsLog.BINDTAG, "binding onPostExecute");
            // Success needs both a non-null result and null error info; anything else takes the
            // failure branch.
            if(result != null && result.getErrorInfo() == null){
                Log.d(UtilsLog.BINDTAG, "binding result:"+result.getStatus());
                setDeviceInfoDB();
                stopAnimate();
                UtilsHelper.onShowToast(mContext, R.string.device_bind_success);
                if(MyDeviceHTMLActivity.mDeviceCallbackHandler != null){
                    MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
                }
                DeviceConnectScanBind.this.finish();
            }else {
                Log.d(UtilsLog.BINDTAG, "binding result is null");
                stopAnimate();
                if(UtilsPersistence.isDemo()){
                    UtilsHelper.onShowToast(mContext, R.string.device_bind_fail_demo);
                }else {
                    UtilsHelper.onShowToast(mContext, R.string.device_bind_fail);
                }
                if(result != null && result.getErrorInfo() != null){
                    Log.d(UtilsLog.BINDTAG, "error:"+result.getErrorInfo().getErrorCode());
                    // The token is cleared and refreshed only for error codes that
                    // ConfigCloud.isTokenUseful rejects; other errors only show the toast.
                    if(!ConfigCloud.isTokenUseful(result.getErrorInfo().getErrorCode())){
                        HisMainManager.getInstance().clearToken();
                        HisMainManager.getInstance().refreshTokenInfo();
                    }
                }else {
                    Log.d(UtilsLog.BINDTAG, "result is empty or errorinfo is empty");
                }
                DeviceConnectScanBind.this.finish();
            }
        }
    }
}
