/*
 * Tests the JavaScript bridge object "sharp" of MyDeviceHTMLActivity on the simulated home,
 * without SignedInHome's screens. setUp resets SimHome, makes AsyncTasks run inline, gives the
 * main activity a fresh device DB, runs the device stack's Wi-Fi setup, opens the page and signs
 * in. Each test calls bridge methods directly, idles the main looper and reads the page's answer
 * from the WebView's last loaded URL, a javascript: callback. Devices are bound by starting
 * DeviceConnectScanBind with the extras the add flow passes, so the DB, the cloud and the page
 * refresh all go through app code.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.Device;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.TimeActivity;
import com.zalmevik.ms.hiscontrol.areainfo.AreaInfoProvider;
import com.zalmevik.ms.hiscontrol.db.DbDeviceInfoHelper;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;
import com.zalmevik.ms.hiscontrol.fridge.FridgeMainActivtiy;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The device centre page's bridge calls on the simulated home (devicesim). */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceHTMLActivityTest {
    private Application app;
    private MyDeviceHTMLActivity page;
    private WebView web;
    private MyDeviceHTMLActivity.SharpJavaScript sharp;
    /**
     * Kept to compare with the accessToken that the page's device JSON reports.
     */
    private String token;

    @Before
    public void pageOverAHomeAfterWifiSetup() {
        app = RuntimeEnvironment.getApplication();
        SimHome.reset();
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(app);
        // Runnable::run makes each AsyncTask run on the calling thread when it is executed, so
        // these tests need no separate step to run background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HisControlMainActivity.mDbDeviceInfoHelper = new DbDeviceInfoHelper(app);
        HisMainManager.getInstance().startProtocol();
        // The looper is idled between start and finish; the first test then expects the air
        // conditioner and the fridge on the network list.
        HisMainManager.getInstance().configureStart("00:11:22:33:44:55", "secret");
        idle();
        HisMainManager.getInstance().configureFinish();
        page = Robolectric.setupActivity(MyDeviceHTMLActivity.class);
        web = page.findViewById(R.id.webview);
        sharp = (MyDeviceHTMLActivity.SharpJavaScript) shadowOf(web).getJavascriptInterface("sharp");
        // signed on after the page opened, so it starts no push client
        token = SignedInHome.signIn("home" + System.nanoTime()).getToken();
        idle();
    }

    @After
    public void closePage() {
        page.finish();
    }

    /**
     * Runs only the main-looper work that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the device as the add-device flow ends, with the code on its label. */
    private void bind(SimHome.Device d) {
        // Creates and starts the bind screen with the wifiId and wgDeviceId extras; idling then
        // delivers its results to the page.
        Robolectric.buildActivity(DeviceConnectScanBind.class, new Intent(app, DeviceConnectScanBind.class)
                .putExtra("wifiId", d.wifiId).putExtra("wgDeviceId", d.code)).setup();
        idle();
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * JSONObject.quote wraps each argument in double quotes and escapes inner quotes, so the state
     * {"temp":26} appears in the URL as "{\"temp\":26}".
     */
    private static String feedback(SimHome.Device d, String state) {
        return "javascript:native_callback_sendCmdFeedback(" + JSONObject.quote(d.wifiId) + ","
                + JSONObject.quote(state) + ")";
    }

    @Test
    public void devicesOnTheNetworkAreListedAndBoundOnesWithTheirType() throws Exception {
        // Before any bind, the network list holds the air conditioner (type "1") and then the
        // fridge (type "2"); the list of bound devices is empty. The entries are joined into one
        // string so a single check covers both order and types.
        JSONObject before = new JSONObject(sharp.android_getDevsInfo());
        JSONArray same = before.getJSONArray("sameNetDevsList");
        assertEquals(SimHome.AIR.wifiId + " 1, " + SimHome.FRIDGE.wifiId + " 2",
                same.getJSONObject(0).getString("wifiId") + " " + same.getJSONObject(0).getString("devType") + ", "
                        + same.getJSONObject(1).getString("wifiId") + " " + same.getJSONObject(1).getString("devType"));
        assertEquals(0, before.getJSONArray("bindDevsList").length());

        // Binding refreshes the page and adds exactly one entry with the label code and type. The
        // reported token must be this test's sign-in token.
        bind(SimHome.AIR);
        assertEquals("javascript:native_callback_refreshDevsList()", lastUrl());
        JSONObject after = new JSONObject(sharp.android_getDevsInfo());
        JSONObject air = after.getJSONArray("bindDevsList").getJSONObject(0);
        assertEquals(1, after.getJSONArray("bindDevsList").length());
        assertEquals(SimHome.AIR.wifiId + " " + SimHome.AIR.code + " 1",
                air.getString("wifiId") + " " + air.getString("wgDeviceId") + " " + air.getString("devType"));
        assertEquals(token, after.getString("accessToken"));
    }

    @Test
    public void airCommandIsBuiltSentAndItsAnswerHandedToThePage() throws Exception {
        bind(SimHome.AIR);
        // The state arrives through the feedback callback only after the looper is idled.
        sharp.android_getDevStateDes(SimHome.AIR.wifiId, "1");
        idle();
        assertEquals(feedback(SimHome.AIR, "{\"power\":0,\"temp\":26}"), lastUrl());

        // Merging the change {"power":1} into the current state gives power 1 with temp 26 kept,
        // and returnVal "0" comes with a cmd. Sending that cmd makes the device's next feedback
        // show the new state.
        JSONObject cmd = new JSONObject(sharp.android_getOrignCmdStr("{\"power\":0,\"temp\":26}", "{\"power\":1}", "1"));
        assertEquals("0", cmd.getString("returnVal"));
        assertEquals("{\"power\":1,\"temp\":26}", cmd.getString("stateDes"));
        sharp.android_sendCmdToWifiModel(SimHome.AIR.wifiId, cmd.getString("cmd"));
        idle();
        assertEquals(feedback(SimHome.AIR, "{\"power\":1,\"temp\":26}"), lastUrl());
    }

    @Test
    public void refusedCommandBuildsNothingAndAnUnboundDeviceReachesNoPage() throws Exception {
        // For this state and change the bridge answers returnVal "1" and adds no cmd key.
        JSONObject cmd = new JSONObject(sharp.android_getOrignCmdStr("{\"power\":1,\"temp\":30}", "{\"temp\":31}", "1"));
        assertEquals("1", cmd.getString("returnVal"));
        assertFalse(cmd.has("cmd"));

        // The fridge is not bound in this test, and its state query leaves the last URL unchanged,
        // so the page gets no callback.
        String before = lastUrl();
        sharp.android_getDevStateDes(SimHome.FRIDGE.wifiId, "2");
        idle();
        assertEquals(before, lastUrl());
    }

    @Test
    public void fridgeStateIsQueriedAndTheFridgeScreenOpened() {
        bind(SimHome.FRIDGE);
        sharp.android_getDevStateDes(SimHome.FRIDGE.wifiId, "2");
        idle();
        assertEquals(feedback(SimHome.FRIDGE, "{\"mode\":\"smart\",\"refrigerator\":5,\"freezer\":-18}"), lastUrl());

        // Opening the fridge starts FridgeMainActivtiy with the fridge's wifiId as an extra.
        sharp.android_OpenBx(SimHome.FRIDGE.wifiId, SimHome.FRIDGE.code);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FridgeMainActivtiy.class.getName(), next.getComponent().getClassName());
        assertEquals(SimHome.FRIDGE.wifiId, next.getStringExtra("wifiId"));
    }

    @Test
    public void chosenCityIsStoredShownAndSentToTheCloud() throws Exception {
        // as the launcher does; its worker thread ends with each test, so a new one
        ReflectionHelpers.setStaticField(AreaInfoProvider.class, "mAreaInfoProvider", null);
        // The area lists fill from the provider's worker thread, which is why the dialog's list is
        // polled below.
        AreaInfoProvider.getUniqueInstance(app).prepare();
        bind(SimHome.AIR);
        // on the bridge's own thread, as the WebView calls it
        Thread bridge = new Thread(() -> sharp.android_toChangeLocatedCityProcess(SimHome.AIR.wifiId, ""));
        bridge.start();
        // Joining makes sure the bridge call has returned before the looper is idled to show its
        // dialog.
        bridge.join();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.lv_location);
        // Polls up to 250 times, 20 ms apart (about five seconds), idling each time, until the
        // worker has filled the list.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // After this click the last URL is still the bind's refresh, so nothing has been sent to
        // the page yet.
        list.performItemClick(null, 0, 0); // a province alone is not a city
        idle();
        assertEquals("javascript:native_callback_refreshDevsList()", lastUrl());
        list.performItemClick(null, 2, 0);
        idle();

        // The chosen names joined by spaces must reach the page callback, the device's DB row and
        // the cloud's bound device.
        String city = "Beijing Beijing Haidian";
        assertEquals("javascript:native_callback_setLocatedCity(" + JSONObject.quote(city) + ")", lastUrl());
        assertEquals(city, HisControlMainActivity.mDbDeviceInfoHelper.findOneData(SimHome.AIR.wifiId).dev_areaName);
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(token);
        // Reads the first bound device from the cloud using this test's token.
        Device bound = HiCloudServiceFactory.getWgApiService(info).getBindDeviceList().getDeviceList().get(0);
        assertEquals(city, bound.getAreaName());
    }

    @Test
    public void powerOnTimeChosenIsHandedToThePage() {
        // The bridge starts TimeActivity, which is then built from the intent the page started.
        sharp.android_toSetPowerOnTimeProcess();
        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.min)).setCurrentItem(5);
        // Hour item 7 and minute item 5 come back as '07:05', each part padded to two digits.
        time.findViewById(R.id.sure).performClick();
        idle();
        assertEquals("javascript:native_callback_setPowerOnTime('07:05')", lastUrl());
    }
}
