package com.zalmevik.ms.hiscontrol.deviceadd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.service.WgApiService;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;
import com.zalmevik.ms.hiscontrol.hisdk.HttpDeviceBindList;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.hisdk.HttpRefreshTokenAll;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper, not a test: a signed-in account on the home Wi-Fi of SimHome, the app started from
 * its launcher to the main screen and the device page opened from its tile. Cloud tasks run when
 * run() lets them. Its static helpers (sign-in, cloud, waiting, screens) serve other tests too.
 */
public final class SignedInHome {
    public static final String PASSWORD = "secret1";
    public final PausedExecutorService background = new PausedExecutorService();
    public final Application app = RuntimeEnvironment.getApplication();
    public final HisControlMainActivity main;
    public final MyDeviceHTMLActivity page;

    public SignedInHome() {
        SimHome.reset();
        // a new home: the cloud (static, it outlives a test) has never seen its appliances
        Object cloud = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.zalmevik.hitv.hicloud.service.Cloud"), "CLOUD");
        Map<String, ?> devices = ReflectionHelpers.getField(cloud, "devices");
        devices.remove(SimHome.AIR.wifiId);
        devices.remove(SimHome.FRIDGE.wifiId);
        HisMainManager.searchFlag = false; // statics outlive a test
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(app);
        ShadowPausedAsyncTask.overrideExecutor(background);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"home\"");
        shadowOf(wifi).setBSSID("0a:1b:2c:3d:4e:5f");
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        wifiManager.setWifiEnabled(true);

        signIn("home" + System.nanoTime() % 1000000);
        UtilsPersistence.setFlowFlag(false);
        UtilsPersistence.setAppFirstStart(false);

        main = Robolectric.buildActivity(HisControlMainActivity.class).setup().get();
        idleFor(1000);
        run();
        main.findViewById(R.id.body_center).performClick();
        page = open(MyDeviceHTMLActivity.class, main);
    }

    /** A new account of the cloud stand-in, its session stored as the login screen stores it. */
    public static SignonReplyInfo signIn(String loginName) {
        return signIn(loginName, null);
    }

    /** The same, with a mobile phone number on the account. */
    public static SignonReplyInfo signIn(String loginName, String mobilePhone) {
        HiCloudAccountService account = HiCloudServiceFactory.getHiCloudAccountService(new HiSDKInfo());
        Map<String, String> appKeys = new HashMap<String, String>();
        appKeys.put("appKey", "YOUR_APP_KEY");
        appKeys.put("appSecret", "YOUR_APP_SECRET");
        Map<String, String> user = new HashMap<String, String>();
        user.put("appCode", account.appAuth(appKeys).getCode());
        user.put("loginName", loginName);
        user.put("password", PASSWORD);
        user.put("mobilePhone", mobilePhone);
        SignonReplyInfo session = account.register(user);
        UtilsPersistence.setDemo(false);
        UtilsPersistence.setToken(session.getToken());
        UtilsPersistence.setTokenTime(session.getTokenExpireTime(), session.getTokenCreateTime());
        UtilsPersistence.setRefreshToken(session.getRefreshToken());
        UtilsPersistence.setRefreshTokenTime(session.getRefreshTokenExpiredTime(), System.currentTimeMillis() / 1000);
        UtilsPersistence.setCustomerId(session.getCustomerId());
        return session;
    }

    /** Binds the device to the signed-in account in the cloud. */
    public static void bindInCloud(String wifiId, String deviceCode) {
        cloud().createDeviceBind(wifiId, deviceCode, "Qingdao");
        cloud().addUserDeviceBind(wifiId, "");
    }

    /** The cloud for this account. */
    public static WgApiService cloud() {
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(UtilsPersistence.getToken());
        return HiCloudServiceFactory.getWgApiService(info);
    }

    /** Lets the cloud tasks run and the main looper answer them. */
    public void run() {
        idle();
        background.runAll();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the cloud calls' threads finish and their replies reach the screens. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        throw new AssertionError("timed out");
    }

    /** Waits for {@code from} to start a screen; returns its intent. */
    public static Intent awaitStart(Activity from) {
        Intent[] it = { null };
        await(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
        return it[0];
    }

    /** Starts the screen that {@code from} asked for, which must be of this type. */
    public static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started: " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showtext)).getText().toString();
    }

    /** The page's bridge, as the page calls it. */
    public MyDeviceHTMLActivity.SharpJavaScript sharp() {
        return (MyDeviceHTMLActivity.SharpJavaScript) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("sharp");
    }

    public String lastPageUrl() {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Puts the waiting appliances on the home network through the Wi-Fi setup of the device stack. */
    public static void appliancesOnline() {
        HisMainManager.getInstance().configureStart("0a:1b:2c:3d:4e:5f", PASSWORD);
        idle();
        HisMainManager.getInstance().configureFinish();
    }

    /** A device bound to this account in the cloud and, through the app's sync, in its DB. */
    public void bind(SimHome.Device device) {
        bindInCloud(device.wifiId, device.code);
        HisMainManager.getInstance().updateLocalBindDeviceList();
        run();
    }

    public void close() {
        HttpRefreshTokenAll.getInstance().cancleGettingData();
        HttpDeviceBindList.getInstance().cancleGettingData();
        HttpMsgChannel.getInstance().cancleGettingData();
    }
}
