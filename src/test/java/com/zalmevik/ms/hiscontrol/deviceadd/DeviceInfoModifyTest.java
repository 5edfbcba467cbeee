/*
 * Tests the per-device menu that the page opens through android_toChangeDevInfoProcess. Each test
 * runs on a SignedInHome whose air conditioner is already bound in the cloud and in the DB. A test
 * clicks one menu entry, opens the screen it starts, types into it through enter(), then idles or
 * runs the cloud tasks. It then checks the stored DeviceInfo, the toast and the page's refresh
 * callback.
 */
package com.zalmevik.ms.hiscontrol.deviceadd;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idle;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.open;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device menu of the page: rename, photo, move to top, unbind for me and for all. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModifyTest {
    /**
     * The Wi-Fi id that every lookup in this class uses.
     */
    private static final String AIR = SimHome.AIR.wifiId;
    private SignedInHome home;
    private DeviceInfoModify menu;

    @Before
    public void setUp() {
        home = new SignedInHome();
        // The device must be bound, and so have its DB row, before the menu opens for it.
        home.bind(SimHome.AIR);
        home.sharp().android_toChangeDevInfoProcess(AIR);
        menu = open(DeviceInfoModify.class, home.page);
    }

    @After
    public void tearDown() {
        home.close();
    }

    /**
     * Gives null once the row is deleted, which the unbind-for-all test relies on.
     */
    private static DeviceInfo stored() {
        return HisControlMainActivity.mDbDeviceInfoHelper.findOneData(AIR);
    }

    /**
     * The rename and unbind screens share the modifyname field and sure button ids. enter() idles
     * only the main looper, so callers that need the cloud call home.run() afterwards.
     */
    private static void enter(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.modifyname)).setText(text);
        screen.findViewById(R.id.sure).performClick();
        idle();
    }

    @Test
    public void aNameOverEightCharactersIsRefusedEightAreSaved() {
        String before = stored().dev_deviceNickName;
        menu.findViewById(R.id.name).performClick();
        DeviceInfoModifyName rename = open(DeviceInfoModifyName.class, menu);
        // Nine characters are refused with a toast; the screen stays open and the stored name is
        // unchanged. The eight-character name below is saved, so eight is the limit, inclusive.
        enter(rename, "Bedroom01");
        assertEquals(rename.getString(R.string.device_modify_name_length_orver), toast());
        assertFalse(rename.isFinishing());
        assertEquals(before, stored().dev_deviceNickName);

        enter(rename, "Bedroom1");
        home.run();
        assertEquals("Bedroom1", stored().dev_deviceNickName);
        assertEquals("javascript:native_callback_refreshDevsList()", home.lastPageUrl());
        assertTrue(rename.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedOnUnbind() {
        menu.findViewById(R.id.curuser).performClick();
        DeviceInfoModifyUnbind unbind = open(DeviceInfoModifyUnbind.class, menu);
        // A wrong password gives the bind-error toast, and the row keeps its device code.
        enter(unbind, "wrong");
        home.run();
        assertEquals(unbind.getString(R.string.device_info_modify_bind_error), toast());
        assertEquals(SimHome.AIR.code, stored().dev_wgDeviceId);
    }

    @Test
    public void unbindForAllRemovesTheRowTellsThePageAndResetsTheDevice() {
        // Puts the appliances on the network first so the device list has the air conditioner to
        // lose when it is reset.
        SignedInHome.appliancesOnline();
        menu.findViewById(R.id.alluser).performClick();
        DeviceInfoModifyUnbindAll unbind = open(DeviceInfoModifyUnbindAll.class, menu);
        enter(unbind, SignedInHome.PASSWORD);
        home.run();
        assertEquals(unbind.getString(R.string.device_info_modify_bind_success), toast());
        assertNull(stored());
        assertEquals("javascript:native_callback_refreshDevsList()", home.lastPageUrl());
        assertEquals(1, JniInterface.getDeviceList().length); // the air conditioner left the network
    }

    @Test
    public void moveToTopPutsTheDeviceFirst() {
        // The fridge is bound after the air conditioner; moving it to the top must put it before
        // the air conditioner.
        home.bind(SimHome.FRIDGE);
        home.sharp().android_toChangeDevInfoProcess(SimHome.FRIDGE.wifiId);
        DeviceInfoModify fridgeMenu = open(DeviceInfoModify.class, home.page);
        fridgeMenu.findViewById(R.id.totop).performClick();
        idle();
        List<DeviceInfo> order = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");
        assertEquals(SimHome.FRIDGE.wifiId, order.get(0).dev_wifiId);
        assertEquals(AIR, order.get(1).dev_wifiId);
        assertEquals("javascript:native_callback_refreshDevsList()", home.lastPageUrl());
    }

    @Test
    public void aCameraPhotoIsStoredForTheDevice() {
        menu.findViewById(R.id.takephoto).performClick();
        // An 8x8 bitmap in the "data" extra stands in for the camera's result, delivered against
        // the intent the menu started.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, data);
        idle();
        assertEquals(menu.getString(R.string.device_info_modify_success), toast());
        assertTrue(new File(stored().dev_imgPath.substring("file:///".length())).isFile());
    }
}
