/*
 * Drives the diagnosis screen for the simulated air unit in a Robolectric run, from the page's
 * bridge call through the timed check run to the summary and the screen its right button leads to.
 * Each test starts from a signed-in home with the AIR unit bound and online. diagnose() starts the
 * screen, taps the circle and advances virtual time until the summary is shown. A fault is
 * injected through a system property named after the unit's wifi id, and tearDown clears it with
 * the wechat.installed flag so the next test starts healthy. The healthy run expects a share and
 * the faulty run a booking intent that carries the fault's text.
 */
package com.zalmevik.ms.hiscontrol.diagnosis;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idleFor;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceOnlineActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Diagnosis of the air conditioner from the page, its 65 checks, the summary and the next screen. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest {
    /**
     * The name embeds the AIR unit's wifi id; the fault test writes "filter_reset=1" under it so
     * that one check fails.
     */
    private static final String FAULTS = "devicesim.faults." + SimHome.AIR.wifiId;
    /**
     * Built fresh in setUp and closed in tearDown, so no binding carries over between tests.
     */
    private SignedInHome home;

    @Before
    public void setUp() {
        home = new SignedInHome();
        // The unit is bound before the appliances are marked online, and diagnose() addresses it
        // later by the same wifi id.
        home.bind(SimHome.AIR);
        SignedInHome.appliancesOnline();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so without these clears a later test would
        // still see the fault or an installed share app.
        System.clearProperty(FAULTS);
        System.clearProperty("wechat.installed");
        home.close();
    }

    /** Runs the diagnosis to its summary; returns the screen. */
    private DiagnosisActivity diagnose() {
        // The bridge call is made first, as the device page would make it, and open() then starts
        // the screen from home.page.
        home.sharp().android_diagnosis(SimHome.AIR.wifiId);
        DiagnosisActivity screen = open(DiagnosisActivity.class, home.page);
        screen.findViewById(R.id.diagnosis_circle_fill).performClick();
        // 66 × 500 = 33,000 ms of virtual time; the assertions below expect all 65 checks and the
        // summary to be done by then.
        idleFor(66 * 500);
        return screen;
    }

    private static String text(DiagnosisActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aHealthyDeviceEndsInTheShareScreen() {
        DiagnosisActivity screen = diagnose();
        String unit = screen.getString(R.string.diagnosis_item_number_unit);
        // total_info_1 holds the number of checks with the resource unit appended, and tv_3 shows
        // done over total.
        assertEquals("65" + unit, text(screen, R.id.total_info_1_tv));
        assertEquals("65/65", text(screen, R.id.tv_3));
        assertEquals(65, ((ListView) screen.findViewById(R.id.diagnosis_listview)).getAdapter().getCount());
        // total_info_3 counts faults, so a healthy run shows zero.
        assertEquals("0" + unit, text(screen, R.id.total_info_3_tv));
        assertEquals(screen.getString(R.string.diagnosis_stop_ok), text(screen, R.id.diagnosis_result));
        screen.findViewById(R.id.dignosis_right).performClick();
        // The flag is set before the share screen is opened, so its friend button finds the app
        // installed and logs the share.
        System.setProperty("wechat.installed", "true");
        open(ServiceShareActivity.class, screen).findViewById(R.id.share_wechat_friend).performClick();
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("WeChatStandIn");
        // Only the latest line under the tag is checked, so lines logged earlier in the run do not
        // matter; a friend share is expected as scene 1.
        assertEquals("share to scene 1: " + screen.getString(R.string.diagnosis_ok_mine), shares.get(shares.size() - 1).msg);
    }

    @Test
    public void aFaultEndsInABookingThatNamesIt() {
        System.setProperty(FAULTS, "filter_reset=1");
        DiagnosisActivity screen = diagnose();
        String unit = screen.getString(R.string.diagnosis_item_number_unit);
        // One fault out of 65 leaves 64 passed in total_info_2 and 1 in total_info_3: 64 + 1 = 65.
        assertEquals("64" + unit, text(screen, R.id.total_info_2_tv));
        assertEquals("1" + unit, text(screen, R.id.total_info_3_tv));
        // With a fault found, the right button carries the protect label instead of the share
        // path.
        assertEquals(screen.getString(R.string.diagnosis_stop_protect), text(screen, R.id.dignosis_right));
        screen.findViewById(R.id.dignosis_right).performClick();
        // The tap starts an activity, so its intent is read off the shadow instead of opening a
        // screen.
        Intent booking = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServiceOnlineActivity.class.getName(), booking.getComponent().getClassName());
        // The default 0 makes a missing extra fail the assertion instead of passing by chance.
        assertEquals(3, booking.getIntExtra("SERVICE_TYPE", 0));
        // The error info is the fault's resource string followed by three spaces.
        assertEquals(screen.getString(R.string.filter_reset_error) + "   ", booking.getStringExtra("SERVICE_ERROR_INFO"));
    }
}
