/*
 * Keeps app-wide state for device discovery, Wi-Fi provisioning and login tokens behind one lazily
 * built instance, plus static lists that other screens read. The native stack is started with the
 * phone's Wi-Fi IP. After startFindDeviceList, a delayed task reads the stack's device list,
 * splits out devices whose Wi-Fi id is not among the locally stored bound ones, and signals
 * DeviceConnect. Token timing reads stored create and expire seconds, clears expired values, and
 * either refreshes at once or schedules a refresh on the shared static handler. Helpers map device
 * names and codes to type strings.
 */
package com.zalmevik.ms.hiscontrol;

import android.content.Context;
import android.database.CursorJoiner;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceConnect;
import com.zalmevik.ms.hiscontrol.hisdk.HttpDeviceBindList;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.hisdk.HttpRefreshTokenAll;
import com.zalmevik.ms.hiscontrol.utils.OnWifiInfoListener;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 初始化管理类
 */
public class HisMainManager {

    public static String MESSAGE_PUSH_IP = "";
    public static String MESSAGE_PUSH_PORT = "";

    public static List<String> LIST_STRING = null;
    public static boolean searchFlag = false;

    // 全局类，使用单例模式保证全局唯一
    private static HisMainManager mainManager = null;

    /**
     * Shared handler that carries the delayed token refresh. updateTokenInfo replaces it with a
     * new Handler each time it schedules, so a reference kept elsewhere can point to a handler
     * that no longer holds the pending task.
     */
    public static Handler mHandler = new Handler();

    public static boolean isWifiEnabled = false;

    /**
     * updateDeviceList swaps both lists for new objects rather than filling them in place.
     * deviceListNeedBind holds the subset of deviceList whose Wi-Fi id is not in the local
     * bound-device table.
     */
    public static List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    public static List<DeviceInfo> deviceListNeedBind = new ArrayList<DeviceInfo>();

    /**
     * Delay in milliseconds between startFindDeviceList and the read of the native device list.
     */
    private static long DEVICE_SEARCH_TIME = 2000;

    // 获取单例
    public static HisMainManager getInstance() {

        // Creation and return happen under the class lock, so concurrent first calls still yield
        // one instance.
        synchronized (HisMainManager.class) {
            if (mainManager == null) {
                mainManager = new HisMainManager();
            }
            return mainManager;
        }

    }


    /*************************************************************************************************************
     * *************************************** -------配网更新设备时使用.开始---------*************************************
     ************************************************************************************************************/
    // 开启设备搜索定时器线程
    private Handler mDeviceFindHandler = new Handler();

    // 定义设备搜索定时任务
    private Runnable mDeviceFindRunnable = new Runnable() {
        // The lists are refreshed before the signal, so whoever receives message 30001 reads the
        // updated deviceList.
        public void run() {
            updateDeviceList();
            completeFindDeviceList();
        }
    };

    public void startFindDeviceList() {
        // searchFlag stays true for the 2000 ms wait until completeFindDeviceList clears it.
        // Calling again before then queues a second run of the same runnable.
        searchFlag = true;
        mDeviceFindHandler.postDelayed(mDeviceFindRunnable, DEVICE_SEARCH_TIME);
    }

    public void completeFindDeviceList() {
        searchFlag = false;
        // The message is sent only when DeviceConnect has a handler registered; otherwise the
        // finished search goes unreported.
        if (DeviceConnect.mDeviceCallbackHandler != null) {
            DeviceConnect.mDeviceCallbackHandler.sendEmptyMessage(30001);
        }
    }

    /**
     * 初始化协议栈 开启协议栈服务
     */
    private boolean hasStartProtocol = false;

    public void startProtocol() {
        // The native stack is bound to the current Wi-Fi address from getLocalIP. The returned
        // code is only logged, and hasStartProtocol is set whatever that code is.
        int callback = JniInterface.start(getLocalIP(), 0, 0, "test");
        Log.d(UtilsLog.DEVICETAG, "callback:" + callback);
        hasStartProtocol = true;
    }

    public void stopProtocol() {
        int callback = JniInterface.finish();
        Log.d(UtilsLog.DEVICETAG, "callback:" + callback);
        // Clearing the flag makes later updateDeviceList calls empty both lists instead of
        // querying the stack.
        hasStartProtocol = false;
    }

    /**
     * 开始配网
     * @param ssid
     *            wifi名称
     * @param password
     *            wifi密码
     */
    public boolean hasStartConfig = false;

    /**
     * Both ssid and password must be non-null, since their lengths are taken and passed to the
     * native call alongside the strings. The native result code goes back to the caller.
     */
    public int configureStart(String ssid, String password) {
        hasStartConfig = true;
        int callback = JniInterface.configureStart(ssid, ssid.length(), password, password.length(), "", 0);
        Log.d(UtilsLog.DEVICETAG, "callback:" + callback);
        return callback;
    }

    /**
     * 结束配网
     */
    public void configureFinish() {
        // Guarding on hasStartConfig turns repeated or unmatched finish calls into no-ops without
        // touching the native side.
        if (hasStartConfig) {
            hasStartConfig = false;
            JniInterface.configureFinish();
        }
    }

    /*************************************************************************************************************
     * *************************************** -------配网更新设备时使用.结束---------***************************************
     * ************************************************************************************************************
     */

    /*************************************************************************************************************
     * ***************************************更新家庭设备列表.开始--------***************************************
     * ************************************************************************************************************
     */

    public void updateLocalBindDeviceList() {
        Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "updateLocalBindDeviceList");
        // The bound list is fetched from the server only outside demo mode and only when a token
        // is stored.
        if (!UtilsPersistence.isDemo() &&!TextUtils.isEmpty(UtilsPersistence.getToken())) {
            HttpDeviceBindList.getInstance().gettingData();
        } else {
            Log.d(UtilsLog.BIND_LIST_UPDATE_TAG, "demo or token is empty not update local bindlist");
        }
    }


    public ArrayList<DeviceInfo> getLocalBindDeviceList(String homeId) {

        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();
        // Without the database helper the result is an empty list; a null from findAllData is
        // passed through as null.
        if (HisControlMainActivity.mDbDeviceInfoHelper != null) {
            deviceInfoList = HisControlMainActivity.mDbDeviceInfoHelper.findAllData(homeId);
        }

        if (deviceInfoList != null) {
            Log.d(UtilsLog.BINDTAG, "###getLocalBindDeviceList deviceInfoList:" + deviceInfoList.size() + "###");
        } else {
            Log.d(UtilsLog.BINDTAG, "###getLocalBindDeviceList deviceInfoList: is empty###");
        }
        return deviceInfoList;
    }

    /**
     * Re-entry guard: a call that arrives while another update is in progress does nothing but
     * log.
     */
    private boolean isUpdating = false;

    /**
     * Upper bound on devices accepted from the native list; a longer array is skipped whole, and
     * both lists end up empty.
     */
    private static int max_device_num = 100;

    public void updateDeviceList(){
        Log.d(UtilsLog.DEVICETAG, "updateDeviceList start");
        if (!isUpdating) {
            isUpdating = true;
            // Without a running stack there is nothing to query, so both lists are emptied and the
            // guard released before returning.
            if (!hasStartProtocol) {
                Log.d(UtilsLog.DEVICETAG, "updateDeviceList hasStartProtocol:" + hasStartProtocol);
                deviceList.clear();
                deviceListNeedBind.clear();
                isUpdating = false;
                return;
            }

            DeviceInfo[] devices = new DeviceInfo[max_device_num];
            if( null != JniInterface.getDeviceList()) {
               Log.i(UtilsLog.DEVICETAG, "getDeviceList devices length:" + devices.length);
               devices = JniInterface.getDeviceList();
            }else {
               Log.i(UtilsLog.DEVICETAG, "getDeviceList is null");
               deviceList.clear();
               deviceListNeedBind.clear();
               isUpdating = false;
               return;
            }

            List<DeviceInfo> deviceListLocal = new ArrayList<DeviceInfo>();
            if (HisControlMainActivity.mDbDeviceInfoHelper != null) {
                deviceListLocal = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");//查询本地所有绑定的设备
            }

            // 更新协议栈设备列表++
            List<DeviceInfo> deviceListTemp = new ArrayList<DeviceInfo>();
            List<DeviceInfo> deviceListNeedBindTemp = new ArrayList<DeviceInfo>();

            // Each native device goes into deviceListTemp. It also goes into the need-bind list
            // unless some locally bound device has the same dev_wifiId, compared ignoring case.
            // Example: native ids A1 and b2 with local id B2 give deviceList [A1, b2] and
            // need-bind [A1].
            if (devices != null && devices.length <= max_device_num) {
                for (int i = 0; i < devices.length; i++) {
                    DeviceInfo deviceInfo = devices[i];
                    deviceListTemp.add(deviceInfo);
                    boolean isNeedBind = true;
                    if (deviceListLocal != null && deviceListLocal.size() > 0) {
                        for (int j = 0; j < deviceListLocal.size(); j++) {
                            if (deviceListLocal.get(j).dev_wifiId.equalsIgnoreCase(deviceInfo.dev_wifiId)) {
                                isNeedBind = false;
                                break;
                            }
                        }
                    }
                    if (isNeedBind) {
                        deviceListNeedBindTemp.add(deviceInfo);
                    }
                }//end for
            }

            // clear() empties the old list object before the new one replaces it, so a caller
            // still holding the previous reference from getProDeviceList sees it empty rather than
            // stale.
            deviceList.clear();
            deviceList = deviceListTemp;
            deviceListNeedBind.clear();
            deviceListNeedBind = deviceListNeedBindTemp;
            isUpdating = false;
            //---更新协议栈设备列表--
            Log.d(UtilsLog.DEVICETAG, "updateDeviceList finish");

        }
        Log.d(UtilsLog.DEVICETAG, "updateDeviceList stop");
    }

    /**
     * Returns the live static list, which the next updateDeviceList replaces with a new object.
     */
    public List<DeviceInfo> getProDeviceList(){
        Log.e(UtilsLog.DEVICETAG, "getProtocolDeviceList");
        return deviceList;
    }

    /*************************************************************************************************************
     * ***************************************更新家庭设备列表 .结束--------***************************************
     * ************************************************************************************************************
     */

    /**
     * 获取用户IP地址
     */
    public String getLocalIP() {
        WifiManager wifiManager = (WifiManager) UtilsAppInfo.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress packs the address with its first octet in the lowest byte, which intToIp
        // unpacks in that order.
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        Log.d(UtilsLog.MAINTAG, "IP:" + ip);
        return ip;
    }

    /**
     * 获取用户当前的BSSID
     */
    public String getLocalBSSID(Context context) {
        String bssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
            // Surrounding quotes are stripped when present. A null BSSID from the system is
            // returned as null, since only emptiness is checked before replace.
            if (!TextUtils.isEmpty(bssid)) {
                bssid = bssid.replace("\"", "");
                Log.d(UtilsLog.DEVICE_INIT, "BSSID:" + bssid);
            } else {
                Log.d(UtilsLog.DEVICE_INIT, "BSSID is empty");
            }
        } else {
            Log.d(UtilsLog.DEVICE_INIT, "info is null,BSSID is empty");
        }
        return bssid;
    }

    /**
     * 转换IP地址
     *
     * @param i
     */
    private String intToIp(int i) {
        // Bytes are read from the lowest up, so 0x0101A8C0 gives 192.168.1.1. The & 0xFF on the
        // top byte drops the sign bits that >> copies in when the last octet is 128 or more.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取用户当前的SSID
     */
    public String getLocalSSID(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                // Android reports UTF-8 network names wrapped in double quotes, so those are
                // removed. As with the BSSID, null passes through unchanged.
                ssid = ssid.replace("\"", "");
                Log.d(UtilsLog.DEVICE_INIT, "SSID:" + ssid);
            } else {
                Log.d(UtilsLog.DEVICE_INIT, "SSID is empty");
            }
        } else {
            Log.d(UtilsLog.DEVICE_INIT, "info is null,SSID is empty");
        }
        return ssid;
    }

    /**
     * wifi状态监听
     */
    private OnWifiInfoListener onWifiInfoListener = null;

    /**
     * 设置wifi状态监听
     */
    public void setOnWifiInfoListener(OnWifiInfoListener mListener) {
        this.onWifiInfoListener = mListener;
    }

    /**
     * 通知wifi信息变化
     */
    public void startWifiInit(String ssid) {
        // Forwards the name to the registered listener; with none set the call does nothing.
        if (onWifiInfoListener != null) {
            onWifiInfoListener.OnWifiInfoChange(ssid);
        }
    }

    public void cancleWifiInit(String ssid) {
    }

    /**
     * 服务停止处理
     *
     * @param ssid
     */
    public void stopWifiInit(String ssid) {
        if (onWifiInfoListener != null) {
            onWifiInfoListener.OnWifiInfoChange(ssid);
        }
    }

    /**
     * 定义定时器句柄
     */
    private Handler mTimeHandler;

    /**
     * 定义定时任务
     */
    private Runnable mRunnable;

    private long timeOut = 0;

    /**
     * 停止定时器
     */
    public void endTimeHandler() {
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * 启动定时器
     */
    public void startTimeHandler() {
        // Any pending run of the previous runnable is removed before a new handler and runnable
        // replace both fields.
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mRunnable);
        }
        timeOut = 0;
        mTimeHandler = new Handler();

        mRunnable = new Runnable() {
            public void run() {
                if (timeOut <= 1000) {
                    Log.i(UtilsLog.TOKENTAG, "timeOut:" + timeOut);
                    return;
                }
                mTimeHandler.postDelayed(mRunnable, 1000);
                timeOut = timeOut - 1000;
            }
        };
        mTimeHandler.post(mRunnable);
    }

	// 定义定时任务
    private Runnable mRefreshTokenRunnable = new Runnable() {
        public void run() {
            refreshTokenInfo();
        }
    };

    /**
     * Skips when a refresh request is already running. Otherwise resetTokenInfo must run first,
     * because it both returns the remaining seconds and sets tokenRefreshTime, which
     * updateTokenInfo compares against.
     */
    public void refreshTokenInfo(){
        Log.d(UtilsLog.TOKENTAG, "===updateToken===");
        if (!HttpRefreshTokenAll.getInstance().isRunning()) {
            long remainTime = resetTokenInfo();
            Log.d(UtilsLog.TOKENTAG, "===updateToken remainTime:" + remainTime);
            updateTokenInfo(remainTime);
        } else {
            Log.d(UtilsLog.TOKENTAG, "===isRefreshing token , not updateToken===");
        }
    }

    /**
     * 根据token剩余时间立即或延时刷新token
     */
    private void updateTokenInfo(long remainTime) {
        Log.d(UtilsLog.TOKENTAG, "***updateTokenInfo***");
        if (remainTime <= 0) {
            Log.d(UtilsLog.TOKENTAG, "updateTokenInfo remainTime <= 0, refresh token");
            HttpRefreshTokenAll.getInstance().gettingData();
        } else {
            // Inside the last 8 percent of the lifetime the refresh starts now; otherwise it is
            // scheduled for when that window opens. Example: a 7200 s lifetime with 3200 s left
            // gives tokenRefreshTime 576 and a delay of (3200 - 576) * 1000 = 2624000 ms.
            if (remainTime <= tokenRefreshTime) {
                Log.d(UtilsLog.TOKENTAG, "updateTokenInfo remainTime <= tokenRefreshTime,refresh token");
                HttpRefreshTokenAll.getInstance().gettingData();
            } else {
                Log.d(UtilsLog.TOKENTAG, "updateTokenInfo remainTime >tokenRefreshTime,refresh token later");
                if (mHandler != null) {
                    // The callback is removed from the old handler before the handler is replaced,
                    // so only one scheduled refresh stays alive.
                    mHandler.removeCallbacks(mRefreshTokenRunnable);
                }
                mHandler = new Handler();
                mHandler.postDelayed(mRefreshTokenRunnable, (remainTime - tokenRefreshTime) * 1000);
            }
        }
        Log.d(UtilsLog.TOKENTAG, "***updateTokenInfo***");
    }

    public void clearToken() {
        UtilsPersistence.setToken("");
        UtilsPersistence.setTokenTime(0, 0);
    }

    public void clearRefreshToken() {
        UtilsPersistence.setRefreshToken("");
        UtilsPersistence.setRefreshTokenTime(0, 0);
    }

    public boolean isRefreshTokenEffective() {
        Log.i(UtilsLog.TOKENTAG, "======isRefreshTokenEffective======");
        // resetTokenInfo runs first so that an expired access token is cleared and
        // tokenRefreshTime is updated, even though only the refresh token's remaining time decides
        // the result.
        resetTokenInfo();
        long remainTime = resetRefreshTokenInfo();
        boolean isRefreshTokenEffective = false;
        if (remainTime > 0) {
            isRefreshTokenEffective = true;
        }
        Log.i(UtilsLog.TOKENTAG, "======isRefreshTokenEffective======:" + isRefreshTokenEffective);
        return isRefreshTokenEffective;
    }

    /**
     * Seconds before expiry at which a refresh becomes due; resetTokenInfo sets it, and it is 0
     * when the token is expired.
     */
    private long tokenRefreshTime = 0;

    public long resetTokenInfo() {
        Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenInfo&&&&&&");
        long expireTime = UtilsPersistence.getTokenTimeExpire();
        long createTime = UtilsPersistence.getTokenTimeCreate();
        // Stored times are in seconds, so the clock is divided by 1000. Example: a token created
        // at 1000000 with lifetime 7200 has 3200 s left at 1005000. The zero pair stored by
        // clearToken gives a negative value and so counts as expired.
        long remainTime = expireTime + createTime - (System.currentTimeMillis() / 1000);
        if (remainTime <= 0) {
            Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenEffective remainTime < 0 ,clean token info");
            UtilsPersistence.setToken("");
            UtilsPersistence.setTokenTime(0, 0);
            tokenRefreshTime = 0;
        } else {
            // token 剩余有效期不足8%时刷新
            tokenRefreshTime = (long) (expireTime * 0.08);
            Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenEffective getToken isEmpty:" + TextUtils.isEmpty(UtilsPersistence.getToken()));
            Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenEffective getTokenTimeCreate:" + UtilsPersistence.getTokenTimeCreate());
            Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenEffective getTokenTimeExpire:" + UtilsPersistence.getTokenTimeExpire());
        }
        Log.d(UtilsLog.TOKENTAG, "&&&&&&resetTokenInfo&&&&&&");
        return remainTime;
    }

    public long resetRefreshTokenInfo() {
        Log.d(UtilsLog.TOKENTAG, "&&&&&&resetRefreshTokenInfo&&&&&&");
        long expireTime = UtilsPersistence.getRefreshTokenTimeExpire();
        long createTime = UtilsPersistence.getRefreshTokenTimeCreate();
        // Same arithmetic as resetTokenInfo, applied to the refresh token, which is cleared once
        // its time runs out; no refresh threshold is kept for it.
        long remainTime = expireTime + createTime - (System.currentTimeMillis() / 1000);
        if (remainTime <= 0) {
            Log.d(UtilsLog.TOKENTAG, "&&&&&&resetRefreshTokenInfo remainTime < 0 ,clean token info");
            UtilsPersistence.setRefreshToken("");
            UtilsPersistence.setRefreshTokenTime(0, 0);
        }
        Log.d(UtilsLog.TOKENTAG, "&&&&&&resetRefreshTokenInfo&&&&&&");
        return remainTime;
    }

    public void finishHttpGetting() {
        // Cancels the scheduled token refresh and both pending HTTP fetches, so none of them fires
        // after the caller stops.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshTokenRunnable);
        }
        HttpDeviceBindList.getInstance().cancleGettingData();
        HttpMsgChannel.getInstance().cancleGettingData();
    }

    public String path = "";

    /**
     * Holds the last background stop task so that a later call can cancel it.
     */
    private ProtocolTask mProtocolTask;

    public void stopProtocolTask() {
        // Both branches execute a fresh task, since an AsyncTask instance runs only once; any
        // previous task is first cancelled with interruption.
        if (mProtocolTask == null) {
            mProtocolTask = new ProtocolTask();
            mProtocolTask.execute(new Camera.Parameters[0]);
        } else {
            mProtocolTask.cancel(true);
            mProtocolTask = new ProtocolTask();
            mProtocolTask.execute(new Camera.Parameters[0]);
        }
    }

    public void cancleProtocolTask() {
        if (mProtocolTask != null && !mProtocolTask.isCancelled()) {
            mProtocolTask.cancel(true);
        }
    }

    /**
     * Runs stopProtocol off the main thread when the stack is started. It takes no real parameters
     * and returns null, so its type arguments carry no data.
     */
    private class ProtocolTask extends AsyncTask<Camera.Parameters, Process, CursorJoiner.Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CursorJoiner.Result doInBackground(Camera.Parameters... params) {
            Log.d(UtilsLog.MAINTAG, "start stopProtocol()");
            if (hasStartProtocol) {
                Log.d(UtilsLog.MAINTAG, "real start stopProtocol()");
                stopProtocol();
            }

            return null;
        }

        @Override
        protected void onPostExecute(CursorJoiner.Result result) {
            Log.d(UtilsLog.MAINTAG, "stopProtocol() finished");
        }
    }

    public String getDeviceType(int intType) {
        // Codes 1 and 2 become their decimal string; every other code, negatives included, maps to
        // "0".
        String mStringDevType = "0";
        switch (intType) {
            case 1:
            case 2:
                mStringDevType = "" + intType;
                break;
            default:
                break;
        }
        return mStringDevType;
    }

    public String getDeviceTypeName(String deviceType) {
        String mStringDevTypeName = ConfigDevice.DEV_TYPENAME_0_UNKNOW;
        // Accepts the codes produced by getDeviceType and getDevType; empty, null or other codes
        // keep the unknown name.
        if (!TextUtils.isEmpty(deviceType)) {
            if (deviceType.equalsIgnoreCase("1")) {
                mStringDevTypeName = ConfigDevice.DEV_TYPENAME_1_KT;
            } else
            if (deviceType.equalsIgnoreCase("2")) {
                mStringDevTypeName = ConfigDevice.DEV_TYPENAME_2_BX;
            }
        }

        return mStringDevTypeName;
    }

    public String getDevType(String deviceName) {
        String mStringDevType = "0";
        // The type letter is the second character of the name, matched case-insensitively.
        // "AK1234" gives "1", "xb9" gives "2", and names shorter than two characters give "0".
        if (!TextUtils.isEmpty(deviceName) && 2 <= deviceName.length()) {
            String mStringType = deviceName.substring(1, 2);
            if (mStringType.equalsIgnoreCase("k")) {
                mStringDevType = "1";
            } else
            if (mStringType.equalsIgnoreCase("b")) {
                mStringDevType = "2";
            }
        }
        return mStringDevType;
    }

    public String getDevTypeName(String deviceName) {
        String mStringDevTypeName = ConfigDevice.DEV_TYPENAME_0_UNKNOW;
        // Same second-character rule as getDevType, but it returns the display name instead of the
        // code.
        if (!TextUtils.isEmpty(deviceName) && 2 <= deviceName.length()) {
            String mStringType = deviceName.substring(1, 2);
            if (mStringType.equalsIgnoreCase("k")) {
                mStringDevTypeName = ConfigDevice.DEV_TYPENAME_1_KT;
            } else
            if (mStringType.equalsIgnoreCase("b")) {
                mStringDevTypeName = ConfigDevice.DEV_TYPENAME_2_BX;
            }
        }
        return mStringDevTypeName;
    }

    public String getDevTypeNameSuffix(String deviceName) {
        String mStringDevTypeNameSuffix = "";
        // Returns the last four characters lowercased, so "AK-12F0E9" gives "f0e9"; names shorter
        // than four characters give an empty string.
        if (!TextUtils.isEmpty(deviceName) && 4 <= deviceName.length()) {
            mStringDevTypeNameSuffix = deviceName.toLowerCase();
            mStringDevTypeNameSuffix = mStringDevTypeNameSuffix.substring(mStringDevTypeNameSuffix.length() - 4);
        }
        return mStringDevTypeNameSuffix;
    }

}
