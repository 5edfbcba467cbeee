/*
 * Drives the add-device flow end to end on a SignedInHome, from the page's bridge call through the
 * Wi-Fi setup, device choice, code scan and bind screens. It checks the toasts, the device DB, the
 * page's refresh callback and the cloud binding. The private helpers build on each other:
 * wifiSetup submits the password, choice waits for the success toast and ticks a device row, and
 * scanScreen confirms the choice and runs the queued cloud tasks. Time passes only as the tests
 * idle the paused main looper.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idle;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idleFor;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.open;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Add a device, from the page's add button through Wi-Fi setup, choice, device code and bind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {
    /**
     * A fresh home per test; tearDown stops its HTTP fetchers so none carry into the next test.
     */
    private SignedInHome home;

    @Before
    public void setUp() {
        home = new SignedInHome();
    }

    @After
    public void tearDown() {
        home.close();
    }

    /**
     * Opens the Wi-Fi setup screen through the bridge, checks that it shows the "home" network
     * SignedInHome put on the WifiManager, and confirms with the account password. It does not
     * idle, so each caller decides how much looper time passes.
     */
    private DeviceWifiInit wifiSetup() {
        home.sharp().android_toAddDevsProcess();
        DeviceWifiInit setup = open(DeviceWifiInit.class, home.page);
        assertEquals("SSID:home", ((TextView) setup.findViewById(R.id.ssid)).getText().toString());
        ((EditText) setup.findViewById(R.id.passward)).setText(SignedInHome.PASSWORD);
        setup.findViewById(R.id.sure).performClick();
        return setup;
    }

    /** From the Wi-Fi setup to the list of new devices, with the air conditioner's row ticked. */
    private DeviceConnect choice() {
        DeviceWifiInit setup = wifiSetup();
        // Running the looper once is enough for the success toast and for the setup screen to
        // finish and start DeviceConnect.
        idle();
        assertEquals(setup.getString(R.string.wifi_init_wifiinfo_change_success), toast());
        assertTrue(setup.isFinishing());
        DeviceConnect connect = open(DeviceConnect.class, setup);
        // Gives the device search two seconds of looper time before the list is read.
        idleFor(2000);
        ListView list = (ListView) connect.findViewById(R.id.device_list);
        assertEquals(4, list.getAdapter().getCount()); // a heading and a row per kind
        // Position 1 is the first row after the heading at position 0.
        list.getAdapter().getView(1, null, list).findViewById(R.id.device_check_box).performClick();
        return connect;
    }

    private DeviceConnectScan scanScreen() {
        DeviceConnect connect = choice();
        connect.findViewById(R.id.deviceconnect).performClick();
        DeviceConnectScan scan = open(DeviceConnectScan.class, connect);
        // Lets the background tasks queued by the confirm click run and the main looper handle
        // their replies.
        home.run();
        return scan;
    }

    @Test
    public void wifiSetupChoiceAndTypedCodeBindTheDeviceIntoTheDbAndThePage() throws Exception {
        DeviceConnectScan scan = scanScreen();
        scan.findViewById(R.id.other_mode).performClick(); // type the code instead of scanning it
        EditText code = (EditText) scan.findViewById(R.id.codeText);
        // Switching mode shows the code field that stays invisible while scanning.
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText(SimHome.AIR.code);
        scan.findViewById(R.id.next).performClick();
        DeviceConnectScanBind bind = open(DeviceConnectScanBind.class, scan);
        // Runs the bind screen's cloud calls; the checks below read their results.
        home.run();

        assertEquals(bind.getString(R.string.device_bind_success), toast());
        DeviceInfo row = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(SimHome.AIR.wifiId);
        assertEquals(SimHome.AIR.code, row.dev_wgDeviceId);
        assertEquals("1", row.dev_type);
        // The default nickname is the type name from ConfigDevice plus the suffix the test
        // expects.
        assertEquals(ConfigDevice.DEV_TYPENAME_1_KT + "e401", row.dev_deviceNickName);
        assertEquals("javascript:native_callback_refreshDevsList()", home.lastPageUrl());
        // The page's device JSON and the cloud's bind record must both name the new device.
        JSONObject devs = new JSONObject(home.page.getDevsInfo());
        assertEquals(SimHome.AIR.wifiId, devs.getJSONArray("bindDevsList").getJSONObject(0).getString("wifiId"));
        assertEquals(SimHome.AIR.code, SignedInHome.cloud().queryDeviceBindInfo(SimHome.AIR.wifiId).getBindDeviceId());
    }

    @Test
    public void aQrCodeInACameraFrameIsReadIntoTheCodeField() throws Exception {
        DeviceConnectScan scan = scanScreen();
        // The camera is read from the screen's private field, and its preview size sets both the
        // QR size and the frame size.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(SimHome.AIR.code, BarcodeFormat.QR_CODE, size.width, size.height);
        // Width times height grey bytes followed by half as many colour bytes, which stay zero; a
        // 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: grey plane first
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark QR modules become 0 in the grey plane and light ones 255.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        EditText code = (EditText) scan.findViewById(R.id.codeText);
        assertEquals(View.INVISIBLE, code.getVisibility()); // scanning
        // Hands one fake frame to the screen's preview callback, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(SimHome.AIR.code, code.getText().toString());
        assertEquals(View.VISIBLE, code.getVisibility());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    @Test
    public void anEmptyOrWrongCodeIsRefused() {
        DeviceConnectScan scan = scanScreen();
        // With the code field left empty, Next gives the device_kid_empty toast and starts no
        // screen.
        scan.findViewById(R.id.next).performClick();
        idle();
        assertEquals(scan.getString(R.string.device_kid_empty), toast());
        assertNull(shadowOf(scan).getNextStartedActivity());

        scan.findViewById(R.id.other_mode).performClick();
        ((EditText) scan.findViewById(R.id.codeText)).setText(SimHome.FRIDGE.code); // another device's label
        scan.findViewById(R.id.next).performClick();
        DeviceConnectScanBind bind = open(DeviceConnectScanBind.class, scan);
        home.run();
        // The bind attempt fails with a toast and stores no row for the air conditioner.
        assertEquals(bind.getString(R.string.device_bind_fail), toast());
        assertNull(HisControlMainActivity.mDbDeviceInfoHelper.findOneData(SimHome.AIR.wifiId));
    }

    @Test
    public void aNewSearchDropsTheEarlierChoice() {
        DeviceConnect connect = choice();
        // A new search after the row was ticked clears the choice, so confirming gives
        // device_connect_error and starts nothing.
        connect.findViewById(R.id.btn_search).performClick();
        idleFor(2000);
        connect.findViewById(R.id.deviceconnect).performClick();
        idle();
        assertEquals(connect.getString(R.string.device_connect_error), toast());
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void wifiSetupTimesOutWhenNoNewDeviceReports() {
        SimHome.reset(); // the device stack is down, so no device reports
        DeviceWifiInit setup = wifiSetup();
        // At 59 seconds the setup screen is still waiting; one more second brings the error toast
        // and closes it, so the timeout lies between 59 and 60 seconds of looper time.
        idleFor(59000);
        assertFalse(setup.isFinishing());
        idleFor(1000);
        assertEquals(setup.getString(R.string.wifi_init_wifiinfo_change_error), toast());
        assertTrue(setup.isFinishing());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }
}
