/*
 * Drives the cloud timer screens end to end under Robolectric. Before each test, a user is signed
 * in and the air conditioner is bound. The tests then click through CloudTimeMain and
 * CloudTimeEdit, or upload schedules directly through cloud(), and check toasts, list rows and the
 * stored schedule. open starts each next screen from the intent the previous one fired, after
 * checking its class and wifi id. answered idles the main looper until the screen's dialog 100 is
 * gone, so each cloud call has finished and been handled before the test asserts.
 */
package com.zalmevik.cloudTime;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.wgapi.TaskItem;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The cloud timer of the air conditioner, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTimeTest {
    private static final String WIFI = SimHome.AIR.wifiId;
    /**
     * The signed-in user's token. The switch test puts it back after replacing it with an invalid
     * one.
     */
    private String token;

    @Before
    public void signedInWithTheAirConditionerBound() {
        UtilsAppInfo.appContext = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the page's push set-up stays idle
        // The nanoTime suffix gives each sign-in a user name that differs from run to run.
        token = SignedInHome.signIn("timer" + System.nanoTime()).getToken();
        SignedInHome.bindInCloud(WIFI, SimHome.AIR.code);
        // CloudTimeImpl is a single shared instance, so a schedule cached by an earlier test is
        // cleared here.
        CloudTimeImpl.getInstance().setTaskTimeReplayInfo(null);
    }

    @Test
    public void aScheduleMadeFromThePageTimerIsSavedAndLoadedAgain() throws Exception {
        // Calls the page's JavaScript interface registered as "sharp", as the web page would, to
        // start the timer list for this wifi id.
        MyDeviceHTMLActivity page = Robolectric.setupActivity(MyDeviceHTMLActivity.class);
        ((MyDeviceHTMLActivity.SharpJavaScript) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("sharp")).android_toRegularTimeProcess(WIFI);
        ActivityController<CloudTimeMain> list = open(CloudTimeMain.class, page);
        CloudTimeMain main = list.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_device).getVisibility());

        main.findViewById(R.id.add_device).performClick();
        CloudTimeEdit edit = open(CloudTimeEdit.class, main).get();
        ListView cards = edit.getListView();
        row(cards, 0).performClick(); // the repeat header
        Dialog repeat = ShadowDialog.getLatestDialog();
        // Choosing tx_single makes the schedule one-time. The list later shows this as the
        // str_one_time repeat hint.
        repeat.findViewById(R.id.tx_single).performClick();
        repeat.findViewById(R.id.btn_ok).performClick();
        row(cards, 1).findViewById(R.id.run_time_container).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(21);
        ((WheelView) time.findViewById(R.id.min)).setCurrentItem(0);
        // The dialog's text follows the wheels at once: hour item 21 and minute item 0 read
        // "21:00".
        assertEquals(edit.getString(R.string.cloud_time_exec_time) + ": 21:00",
                ((TextView) time.findViewById(R.id.tx_date)).getText().toString());
        ((WheelView) time.findViewById(R.id.min)).setCurrentItem(3);
        // Minute item 3, set just above, is saved as 21:45, as the row check below shows.
        time.findViewById(R.id.btn_ok).performClick();
        row(cards, 1).findViewById(R.id.temperature_container).performClick();
        Dialog temperature = ShadowDialog.getLatestDialog();
        ((WheelView) temperature.findViewById(R.id.temp)).setCurrentItem(26 - 18);
        // Temperature item 8, written as 26 - 18, is read back as 26 in the power-on hint below.
        temperature.findViewById(R.id.btn_ok).performClick();
        // The footer adds a second task card at row 2, after the header and the edited task.
        edit.findViewById(R.id.task_footer_btn).performClick();
        row(cards, 2).findViewById(R.id.item_switch).performClick(); // the new 8:30 off
        edit.findViewById(R.id.task_save).performClick();
        // Waits for the upload that save started, so the toast checked next is its result.
        answered(edit);
        assertEquals(edit.getString(R.string.str_succ), ShadowToast.getTextOfLatestToast());

        list.pause().resume(); // back from the edit screen
        // Waits for the list's cloud call, so the rows below show the saved schedule.
        answered(main);
        ListView rows = main.getListView();
        // Row 0 is the 21:45 power-on at 26 degrees and row 1 is the added power-off. The one-time
        // repeat and the switched-on box come from the same save.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("21:45", ((TaskItem) rows.getAdapter().getItem(0)).getExectime());
        assertEquals(main.getString(R.string.str_power_on_temperature_hint, 26), state(rows, 0));
        assertEquals(main.getString(R.string.str_power_off), state(rows, 1));
        assertEquals(main.getString(R.string.str_repeate_hint, main.getString(R.string.str_one_time)),
                ((TextView) main.findViewById(R.id.time_repeat_info)).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.avail_state)).isChecked());

        // Editing the saved schedule reopens CloudTimeEdit with the stored repeat choice and both
        // tasks.
        main.findViewById(R.id.task_edit).performClick();
        ListView again = open(CloudTimeEdit.class, main).get().getListView();
        assertEquals(main.getString(R.string.str_one_time),
                ((TextView) row(again, 0).findViewById(R.id.item_repeat)).getText().toString());
        assertEquals(4, again.getAdapter().getCount()); // header, two tasks, footer
    }

    @Test
    public void twoTasksAtTheSameTimeAreNotSaved() {
        // Create mode starts with one task, and the footer click adds a second one at the same
        // time.
        CloudTimeEdit edit = Robolectric.buildActivity(CloudTimeEdit.class,
                new Intent().putExtra("mode", "create").putExtra("wifiId", WIFI)).setup().get();
        edit.findViewById(R.id.task_footer_btn).performClick(); // a second 8:30
        edit.findViewById(R.id.task_save).performClick();
        // Save is refused on the duplicate time with a toast only; no cloud dialog is opened.
        assertEquals(edit.getString(R.string.str_has_same_time_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no upload started
    }

    @Test
    public void aTaskIsAddedToAScheduleOpenedForEditingBeforeAnyWasLoaded() {
        // With no mode extra and no schedule cached, the footer still adds a task to the empty
        // list.
        CloudTimeEdit edit = Robolectric.buildActivity(CloudTimeEdit.class,
                new Intent().putExtra("wifiId", WIFI)).setup().get();
        edit.findViewById(R.id.task_footer_btn).performClick();
        assertEquals(3, edit.getListView().getAdapter().getCount()); // header, the new task, footer
    }

    @Test
    public void aFailedSwitchLeavesTheScheduleAsItWas() throws Exception {
        // A switched-off schedule (available "0") with a single 7:00 task.
        upload("0", "7:00");
        CloudTimeMain main = list().get();
        CheckBox avail = main.findViewById(R.id.avail_state);
        assertFalse(avail.isChecked());

        // With an invalid token the switch call fails. Both the check box and the cached available
        // flag must stay off.
        UtilsPersistence.setToken("expired");
        avail.performClick();
        answered(main);
        assertEquals(main.getString(R.string.str_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(avail.isChecked());
        assertEquals(0, CloudTimeImpl.getInstance().getTaskTimeReplayInfo().getAvailable());

        // With the real token restored, the same click succeeds and the cloud stores available 1.
        UtilsPersistence.setToken(token);
        avail.performClick();
        answered(main);
        assertEquals(main.getString(R.string.str_cloud_time_switch_on), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cloud().getTaskTime(WIFI).getAvailable());
    }

    @Test
    public void theCheckedTasksAreDeletedAfterTheConfirmation() throws Exception {
        // Three tasks, at 6:00, 7:00 and 8:00. Checking rows 0 and 2 in delete mode must leave
        // only 7:00.
        upload("1", "6:00", "7:00", "8:00");
        CloudTimeMain main = list().get();
        main.findViewById(R.id.task_edit).performClick();
        CloudTimeEdit edit = open(CloudTimeEdit.class, main).get();
        edit.findViewById(R.id.task_delete).performClick();
        ListView cards = edit.getListView(); // no header while deleting
        row(cards, 0).findViewById(R.id.item_check).performClick();
        row(cards, 2).findViewById(R.id.item_check).performClick();
        assertEquals(edit.getString(R.string.str_delete_num_hint, 2),
                ((TextView) edit.findViewById(R.id.btn_confirm)).getText().toString());
        edit.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // "confirm"
        // The deletion reaches the cloud only on save, and the stored list is then read straight
        // from cloud().
        edit.findViewById(R.id.task_save).performClick();
        answered(edit);

        List<TaskItem> left = cloud().getTaskTime(WIFI).getTaskItemList();
        assertEquals(1, left.size());
        assertEquals("7:00", left.get(0).getExectime());
    }

    /** A schedule saved every day, each task powering on. */
    private static void upload(String available, String... times) {
        // Builds the taskItemList JSON: one item per time, each with the same single command. A
        // comma is placed before every item but the first.
        StringBuilder items = new StringBuilder();
        for (String t : times) {
            items.append(items.length() == 0 ? "" : ",").append("{\"exectime\":\"").append(t)
                    .append("\",\"cmdList\":[{\"cmdId\":4,\"cmdParm\":1,\"cmdOrder\":1}]}");
        }
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("wifiId", WIFI);
        m.put("available", available);
        m.put("taskMode", "2");
        m.put("taskItemList", "{\"taskItemList\":[" + items + "]}");
        // A null error info means the cloud accepted the schedule; any error stops the test here.
        assertNull(cloud().uploadTaskTime(m).getErrorInfo());
    }

    /**
     * Opens the list screen straight from an intent and waits for its first cloud call.
     */
    private static ActivityController<CloudTimeMain> list() throws Exception {
        ActivityController<CloudTimeMain> c = Robolectric.buildActivity(CloudTimeMain.class,
                new Intent().putExtra("wifiId", WIFI)).setup();
        answered(c.get());
        return c;
    }

    /**
     * Takes the activity the previous screen last started and checks its class and wifi id, then
     * builds it and waits for its cloud call. If nothing was started, next is null and the test
     * fails with a NullPointerException.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(WIFI, next.getStringExtra("wifiId"));
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        answered(c.get());
        return c;
    }

    private static View row(ListView list, int position) {
        // Builds a new view of the row from the adapter, with no view to reuse, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String state(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.run_state)).getText().toString();
    }

    /** Waits for the cloud call behind the screen's spinner (dialog 100) and for its answer. */
    private static void answered(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).getDialogById(100) == null);
    }

    /**
     * Idles the main looper up to 500 times, 10 ms apart (about 5 seconds), so work posted from
     * background threads gets run. A final idle and the assert make a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
