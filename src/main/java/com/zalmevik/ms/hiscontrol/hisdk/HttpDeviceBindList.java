/*
 * Fetches the account's bound-device list from the cloud on a background task and reconciles the
 * local device database with it on the UI thread. gettingData starts a task, and doInBackground
 * queries the service only when a token is stored. onPostExecute converts and passes on each cloud
 * device, deletes local rows the cloud no longer lists, and notifies the device screen. A token
 * error makes the manager clear and refresh the token. The singleton keeps one task reference,
 * which cancleGettingData drops.
 */
package com.zalmevik.ms.hiscontrol.hisdk;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.BindDeviceListReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.Device;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

public class HttpDeviceBindList {
    private static HttpDeviceBindList mHttp;
    private HisMainManager mainManager = HisMainManager.getInstance();
    private HttpDeviceBindList.HttpGetDataTask mHttpTask;

    private class HttpGetDataTask extends AsyncTask<Camera.Parameters, Process, BindDeviceListReplay> {
        private HttpGetDataTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * With no stored token, no network call is made and null is returned, which onPostExecute
         * logs as a null result. The domain comes from getIp2.
         */
        protected BindDeviceListReplay doInBackground(Camera.Parameters... paramss) {
            BindDeviceListReplay bindDeviceListReplay;
            WgApiService WgApiService;
            Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "bindlist doInBackground");
            bindDeviceListReplay = null;
            HiSDKInfo hisdk = new HiSDKInfo();
            hisdk.setDomainName(ConfigCloud.getIp2());
            hisdk.setLanguageId(ConfigCloud.LANGUAGE_ID);
            if (!TextUtils.isEmpty(UtilsPersistence.getToken())) {
                hisdk.setToken(UtilsPersistence.getToken());
                WgApiService = HiCloudServiceFactory.getWgApiService(hisdk);
                bindDeviceListReplay = WgApiService.getBindDeviceList();
            }
            return bindDeviceListReplay;

        }

        /**
         * Runs on the UI thread; a reply carrying errorInfo skips reconciliation, so local data
         * stays untouched on cloud errors.
         */
        @Override protected void onPostExecute(BindDeviceListReplay bindDeviceListReplay) {
            List<DeviceInfo> lstInfos;
            List<DeviceInfo> mDeviceList;
            android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "@@@@@@bindlist onPostExecute start@@@@@@");
            if (bindDeviceListReplay != null) {
                if (bindDeviceListReplay.getErrorInfo() == null) {
                    lstInfos = new ArrayList<DeviceInfo>();
                    android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "bindlist result:" + bindDeviceListReplay.getStatus());
                    android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "bindlist count:" + bindDeviceListReplay.getDeviceCount());
                    // Indexes getDeviceList up to getDeviceCount, so the list must hold at least
                    // that many entries or get throws.
                    for(int i=0;i< bindDeviceListReplay.getDeviceCount() ;i++){
                        com.zalmevik.hitv.hicloud.bean.wgapi.Device bindDeviceInfo =bindDeviceListReplay.getDeviceList().get(i);
                        DeviceInfo mDeviceInfo = new DeviceInfo();
                        mDeviceInfo.dev_wifiId = bindDeviceInfo.getWifiId();
                        mDeviceInfo.dev_wgDeviceId = bindDeviceInfo.getWgDeviceId();
                        mDeviceInfo.dev_areaName = bindDeviceInfo.getAreaName();
                        mDeviceInfo.dev_deviceNickName  = bindDeviceInfo.getDeviceNickName();
                        mDeviceInfo.dev_type =  HisMainManager.getInstance().getDevType(mDeviceInfo.dev_wgDeviceId);
                        // When the cloud gives no nickname, one is built from the type name for
                        // the device id plus a suffix derived from the wifi id.
                        if(TextUtils.isEmpty(mDeviceInfo.dev_deviceNickName)){
                            mDeviceInfo.dev_deviceNickName =  HisMainManager.getInstance().getDevTypeName(mDeviceInfo.dev_wgDeviceId)+ HisMainManager.getInstance().getDevTypeNameSuffix(mDeviceInfo.dev_wifiId);
                        }
                        Log.d(UtilsLog.BINDTAG, "deviceInfo.dev_wifiId;"+mDeviceInfo.dev_wifiId);
                        Log.d(UtilsLog.BINDTAG, "deviceInfo.dev_wgDeviceId;"+mDeviceInfo.dev_wgDeviceId);
                        Log.d(UtilsLog.BINDTAG, "deviceInfo.dev_areaName;"+mDeviceInfo.dev_areaName);
                        Log.d(UtilsLog.BINDTAG, "deviceInfo.dev_deviceNickName;"+mDeviceInfo.dev_deviceNickName);
                        Log.d(UtilsLog.BINDTAG, "deviceInfo.dev_type;"+mDeviceInfo.dev_type);
                        lstInfos.add(mDeviceInfo);
                        // Every cloud device goes through dealDeviceData before the deletion pass
                        // below, so that pass only compares local rows against the finished cloud
                        // list.
                        HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(mDeviceInfo,false);
                    }
                    // An empty cloud list wipes every local device row; a null reply or an error
                    // never reaches this point, so a failed request does not clear the table.
                    if (lstInfos == null || lstInfos.size() <= 0) {
                        android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "deviceListCloud is empty");
                        HisControlMainActivity.mDbDeviceInfoHelper.realDeleteAllData("");
                    } else {
                        android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "deviceListCloud not null");
                        android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "deviceListCloud size:" + lstInfos.size());
                        mDeviceList = new ArrayList<DeviceInfo>();
                        List<DeviceInfo> lstDeviceInfos = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");
                        if (lstDeviceInfos != null) {
                            // Deletes each local row whose wifi id matches no cloud entry,
                            // ignoring case: local A1 and B2 against cloud a1 deletes only B2.
                            for (int i = 0; i < lstDeviceInfos.size(); i++) {
                                String strId = (lstDeviceInfos.get(i)).dev_wifiId;
                                android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "******localDevices:" + strId);
                                boolean bExist = false;
                                for (int j = 0; j < lstInfos.size(); j++) {
                                    if ((lstInfos.get(j)).dev_wifiId.equalsIgnoreCase(strId)) {
                                        bExist = true;
                                        break;
                                    }
                                }
                                if (!bExist) {
                                    android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "deviceList delete:" + strId);
                                    HisControlMainActivity.mDbDeviceInfoHelper.realDeleteOneData(strId);
                                }
                            }
                        } else {
                            android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "localDevices is empty");
                        }
                    }
                    // Message 110003 follows both the empty and the nonempty branch, but it is
                    // sent only when the device screen's handler exists.
                    if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
                        MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110003);
                    }
                } else {
                    android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "bindlist error result:" + bindDeviceListReplay.getErrorInfo().getErrorCode());
                    // Only error codes that ConfigCloud rejects as token-usable clear the stored
                    // token and trigger a refresh; other errors are only logged.
                    if (!ConfigCloud.isTokenUseful((bindDeviceListReplay.getErrorInfo().getErrorCode()))) {
                        HisMainManager.getInstance().clearToken();
                        HisMainManager.getInstance().refreshTokenInfo();
                    }
                }
            } else {
                android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "bindlist result is null");
            }
            android.util.Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "@@@@@@bindlist onPostExecute end@@@@@@");
        }
    }

    public static HttpDeviceBindList getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (HttpDeviceBindList.class) {
            if (mHttp == null) {
                mHttp = new HttpDeviceBindList();
            }
            return mHttp;
        }
    }

    public void cancleGettingData() {
        // cancel(true) may interrupt the request, and AsyncTask then skips onPostExecute; dropping
        // the reference lets the next gettingData start a fresh task.
        if (mHttpTask != null && mHttpTask.getStatus() != AsyncTask.Status.FINISHED) {
            mHttpTask.cancel(true);
            mHttpTask = null;
        }
    }

    public void gettingData() {
        Log.d(UtilsLog.BINDTAG, "bindlist START gettingData");
        // An AsyncTask executes only once, so a new task is made whenever none exists or the last
        // one is not RUNNING; a RUNNING task makes this call a no-op.
        if (mHttpTask == null) {
            mHttpTask = new HttpGetDataTask();
            Camera.Parameters[] v = new Camera.Parameters[0];
            mHttpTask.execute(v);
        } else if (mHttpTask.getStatus() != AsyncTask.Status.RUNNING) {
            mHttpTask = new HttpGetDataTask();
            Camera.Parameters[] v = new Camera.Parameters[0];
            mHttpTask.execute(v);
        }
    }
}
