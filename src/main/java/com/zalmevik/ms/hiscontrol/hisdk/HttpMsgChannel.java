/*
 * Fetches the push-server address and channel list for the stored customer on a background task
 * and publishes them through HisMainManager's static fields. The singleton tracks one task with
 * the same start and cancel rules as the bind-list fetch, and a successful reply also notifies the
 * device screen.
 */
package com.zalmevik.ms.hiscontrol.hisdk;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.MsgAndChannelsReplay;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;

/**
 * 消息通道信息获取
 *
 */

public class HttpMsgChannel {
    private static HttpMsgChannel mHttp;
    private HisMainManager mainManager = HisMainManager.getInstance();
    private HttpMsgChannel.HttpGetMsgDataTask mHttpTask;

    /**
     * 获取消息通道信息
     *
     */
    private class HttpGetMsgDataTask extends AsyncTask<Camera.Parameters, Process, MsgAndChannelsReplay> {
        private HttpGetMsgDataTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected MsgAndChannelsReplay doInBackground(Camera.Parameters... paramss) {
            Log.d(UtilsLog.MSGCHANNELTAG, "getMsgAndChannels doInBackground");
            MsgAndChannelsReplay msgAndChannelsReplay = null;
            HiSDKInfo hisdk = new HiSDKInfo();
            hisdk.setDomainName(ConfigCloud.getIp2());
            hisdk.setLanguageId(ConfigCloud.LANGUAGE_ID);
            if (!TextUtils.isEmpty(UtilsPersistence.getToken())) {
                hisdk.setToken(UtilsPersistence.getToken());
                WgApiService WgApiService = HiCloudServiceFactory.getWgApiService(hisdk);
                msgAndChannelsReplay = WgApiService.getMsgAndChannels(UtilsPersistence.getCustomerId(),0L,"");
            }
            return msgAndChannelsReplay;

        }

        @Override
        protected void onPostExecute(MsgAndChannelsReplay msgAndChannelsReplay) {
            android.util.Log.d(UtilsLog.MSGCHANNELTAG, "getMsgAndChannels onPostExecute");
            // Success needs a non-null reply, no errorInfo and status "0"; every other case,
            // including a cloud error, only logs the null-result message.
            if (msgAndChannelsReplay != null && msgAndChannelsReplay.getErrorInfo() == null
                    && msgAndChannelsReplay.getStatus().equals("0")) {
                String msg_ip= msgAndChannelsReplay.getPushServerIp();
                String msg_port = msgAndChannelsReplay.getPushServerPort();
                // The IP, port and channel list are static, so every reader sees them at once, and
                // they are set before message 110030 goes out, so its receiver sees the new
                // values.
                HisMainManager.MESSAGE_PUSH_IP = msg_ip;
                HisMainManager.MESSAGE_PUSH_PORT = msg_port;
                HisMainManager.LIST_STRING =new ArrayList<String>();
                HisMainManager.LIST_STRING = msgAndChannelsReplay.getPushChannels();
                if(MyDeviceHTMLActivity.mDeviceCallbackHandler !=null){
                    MyDeviceHTMLActivity.mDeviceCallbackHandler.sendEmptyMessage(110030);
                }
                Log.e(UtilsLog.MSGCHANNELTAG, "MESSAGE_PUSH_IP:"+HisMainManager.MESSAGE_PUSH_IP
                        +"   MESSAGE_PUSH_PORT:"+HisMainManager.MESSAGE_PUSH_PORT);
            } else {
                android.util.Log.d(UtilsLog.MSGCHANNELTAG, "getMsgAndChannels result is null");
            }
        }
    }

    public static HttpMsgChannel getInstance() {
        // Locking on the class keeps concurrent first calls to one instance.
        synchronized (HttpMsgChannel.class) {
            if (mHttp == null) {
                mHttp = new HttpMsgChannel();
            }
            return mHttp;
        }
    }

    public void cancleGettingData() {
        // Cancels any unfinished task with interruption and forgets it, so that task's
        // onPostExecute never updates the push settings.
        if (mHttpTask != null && mHttpTask.getStatus() != AsyncTask.Status.FINISHED) {
            mHttpTask.cancel(true);
            mHttpTask = null;
        }
    }

    public void gettingData() {
        Log.d(UtilsLog.MSGCHANNELTAG, "getMsgAndChannels START gettingData");
        // Starts a new task unless one is RUNNING, since a finished AsyncTask cannot execute
        // again.
        if (mHttpTask == null) {
            mHttpTask = new HttpGetMsgDataTask();
            Camera.Parameters[] v = new Camera.Parameters[0];
            mHttpTask.execute(v);
        } else if (mHttpTask.getStatus() != AsyncTask.Status.RUNNING) {
            mHttpTask = new HttpGetMsgDataTask();
            Camera.Parameters[] v = new Camera.Parameters[0];
            mHttpTask.execute(v);
        }
    }
}
