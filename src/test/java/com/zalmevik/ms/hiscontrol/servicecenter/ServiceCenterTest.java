/*
 * Covers the after-sales screens in Robolectric runs: help and the hotline, a booking uploaded,
 * followed and rated, incomplete bookings refused, an install booking, the area picker, a scanned
 * device code, an opinion and sharing. signIn registers a fresh phone account, signs in on the
 * login screen, starts the main screen and opens the service centre from its tile. AsyncTasks are
 * routed into a paused executor that run() drains between main-looper idles, so each test decides
 * when background work completes. signIn also resets the static state in AccountManager,
 * CustomerInfo and UtilsAppInfo, and tearDown cancels the HTTP singletons and clears the
 * repair-step property. Toasts are read from a text view inside their custom view.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.await;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.awaitStart;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.cloud;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idle;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.hitv.hicloud.bean.wgapi.CrmArea;
import com.zalmevik.hitv.hicloud.bean.wgapi.Task;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.LoginActivity;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.hisdk.HttpDeviceBindList;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.hisdk.HttpRefreshTokenAll;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The after-sales screens, from the main screen's tile, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {
    /**
     * Queued AsyncTask work runs only when run() calls runAll, so a test can check the screen
     * between the steps.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Set by signIn and used both as the login name and as the expected telephone and default
     * name.
     */
    private String phone;

    /** Registers an account, signs in on the login screen and opens the service centre from the main screen. */
    private ServiceCenterActivity signIn() {
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(RuntimeEnvironment.getApplication());
        // Nulling the singleton makes getUniqueInstance build a new one for this test.
        ReflectionHelpers.setStaticField(AccountManager.class, "singleInstance", null);
        ReflectionHelpers.<List<?>>getStaticField(AccountManager.class, "accountListeners").clear(); // static too
        CustomerInfo.questionDesc = ""; // static: it would keep an earlier test's text
        // "139" plus 8 zero-padded digits: nanoTime 123,456,789,012,345 gives 123,456,789,012
        // microseconds, then 56,789,012 after the modulo, so "13956789012".
        phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        // A one-slot array lets the lambda record the last message it received.
        int[] event = { -1 };
        AccountManager.accountListener l = (msg, error) -> event[0] = msg;
        AccountManager.addAccoutListener(l);
        AccountManager.getUniqueInstance().register(phone, "secret1", null, "1", phone);
        await(() -> event[0] == AccountManager.MSG_USER_REGISTE_SUCCESS);
        // The listener is removed once registration succeeds, so the list it was added to does not
        // keep it.
        AccountManager.rmAccountListener(l);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.username, phone);
        set(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        // Returns the intent the login started, which is then used to build the main screen.
        Intent mainIntent = awaitStart(login);
        UtilsPersistence.setFlowFlag(false); // consent given and guide seen before
        UtilsPersistence.setAppFirstStart(false);
        // The override comes before the main screen is built, so its tasks queue in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        HisControlMainActivity main = Robolectric.buildActivity(HisControlMainActivity.class, mainIntent).setup().get();
        // One second of looper time, then run(), lets the main screen's start-up work complete
        // before its tile is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        run();
        main.findViewById(R.id.body_aftersale).performClick();
        return open(ServiceCenterActivity.class, main);
    }

    @After
    public void tearDown() {
        // These HTTP singletons are static and outlive the test, so each one's fetch is cancelled
        // here.
        HttpRefreshTokenAll.getInstance().cancleGettingData();
        HttpDeviceBindList.getInstance().cancleGettingData();
        HttpMsgChannel.getInstance().cancleGettingData();
        // Set only by the booking test; cleared so no later query sees the repair steps.
        System.clearProperty("hicloud.repair.step.bx0001");
    }

    @Test
    public void menuOpensLocalHelpAndCallsTheHotlineDemoCannotBook() throws Exception {
        ServiceCenterActivity center = signIn();
        center.findViewById(R.id.sale_newuser).performClick();
        HtmlActivity help = open(HtmlActivity.class, center);
        assertEquals(center.getString(R.string.service_newuser_tv), text(help, R.id.title));
        String uri = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/servicecenter/help.html", uri);
        // Opening the asset throws if the help page is not packaged, so the loaded URI points at a
        // real file.
        center.getAssets().open("web/servicecenter/help.html").close(); // the page ships
        center.findViewById(R.id.sale_phone).performClick();
        Intent call = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // In demo mode the booking tile shows the login toast and starts nothing, which the null
        // below confirms.
        UtilsPersistence.setDemo(true);
        center.findViewById(R.id.sale_service).performClick();
        assertEquals(center.getString(R.string.app_login), toast());
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void bookingIsUploadedListedAndEvaluated() {
        ServiceCenterActivity center = signIn();
        DeviceInfo fridge = new DeviceInfo();
        fridge.dev_wifiId = "BX0001";
        fridge.dev_wgDeviceId = "bx0001";
        fridge.dev_deviceNickName = "Kitchen fridge";
        // Stored so the device picker lists this nickname and fills the field with the lower-case
        // device id.
        HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(fridge, true);
        ServiceOnlineActivity online = booking(center);
        assertEquals(phone, text(online, R.id.service_item2_telephone)); // from the account
        // Maintain is chosen so the booking needs a device code, which the list dialog supplies.
        online.findViewById(R.id.maintain).performClick();
        online.findViewById(R.id.service_item1_wifiid_ll).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.service_listview);
        assertEquals("Kitchen fridge", text(devices.getAdapter().getView(0, null, devices), R.id.lb_name));
        devices.performItemClick(null, 0, 0);
        // The field takes dev_wgDeviceId, not the upper-case wifi id.
        assertEquals("bx0001", text(online, R.id.service_item1_wifiid_edit));
        set(online, R.id.service_item1_desc_edit, "Not cooling");
        set(online, R.id.service_item2_name, "Li Lei");
        set(online, R.id.service_item2_address, "No. 8");
        area(online, "山东省", "青岛市", "市南区", "香港中路");
        online.findViewById(R.id.service_item3_time_infos).performClick();
        // OK without moving the picker keeps its defaults: today and the all-day slot.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; month and day are not zero-padded.
        String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
        assertEquals(date + " " + online.getString(R.string.service_time_allday), text(online, R.id.service_item3_time_tv));
        online.findViewById(R.id.service_upload).performClick();
        // The upload runs in the paused executor, so the toast and finish are checked only after
        // run().
        run();
        assertEquals(online.getString(R.string.service_upload_ok), toast());
        assertTrue(online.isFinishing());

        // the service staff carry the repair through all its steps
        System.setProperty("hicloud.repair.step.bx0001", "4");
        // Empty filters return the account's tasks; a maintain booking is service type "2".
        Task task = cloud().repirTaskQuery("", "", "").getTasks().get(0);
        assertEquals("2", task.getServiceType());
        center.findViewById(R.id.sale_progress).performClick();
        ServiceProgressActivity progress = open(ServiceProgressActivity.class, center);
        run();
        ListView list = progress.findViewById(R.id.diagnosis_listview);
        // A laid-out child is used because tap() needs window positions, which a row from getView
        // would not have.
        View row = list.getChildAt(0);
        assertEquals("Kitchen fridge", text(row, R.id.service_progress_name));
        assertEquals("" + task.getId(), text(row, R.id.service_progress_taskid));
        assertEquals(center.getString(R.string.service_to_evaluate), text(row, R.id.service_progress_evaluationtv));
        // The comment view is reached through a touch on the row at its centre, as a finger would.
        tap(row, row.findViewById(R.id.service_progress_comment));
        ServiceEvaluationActivity evaluation = open(ServiceEvaluationActivity.class, progress);
        ((RatingBar) evaluation.findViewById(R.id.evaluation_ratingbar)).setRating(5);
        set(evaluation, R.id.evaluation_tv, "Quick and tidy");
        evaluation.findViewById(R.id.opinion_upload).performClick();
        run();
        assertEquals(center.getString(R.string.service_evaluate_ok), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the list reloads
        run();
        // After the reload the row is rebuilt with getView, since the laid-out child may still
        // hold the old text.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(center.getString(R.string.service_to_detail), text(row, R.id.service_progress_evaluationtv));
        row.findViewById(R.id.service_img).performClick();
        ServiceDetailActivity detail = open(ServiceDetailActivity.class, progress);
        // The detail list has one row per status the task went through.
        assertEquals(task.allStatusList.size(), ((ListView) detail.findViewById(R.id.service_detail_listview)).getAdapter().getCount());
    }

    @Test
    public void theFirstEmptyFieldIsRefusedWhileSaveKeepsTheDraft() {
        ServiceOnlineActivity online = booking(signIn());
        // Protect is chosen, so the checks below run in its order: device code, then description,
        // then city.
        online.findViewById(R.id.protect).performClick();
        online.findViewById(R.id.service_upload).performClick();
        assertEquals(online.getString(R.string.service_save_empty_code), toast());
        set(online, R.id.service_item1_wifiid_edit, "bx0001");
        set(online, R.id.service_item2_name, "Li Lei");
        online.findViewById(R.id.service_upload).performClick();
        assertEquals(online.getString(R.string.service_save_empty_protect), toast());
        set(online, R.id.service_item1_desc_edit, "Yearly check");
        online.findViewById(R.id.service_upload).performClick();
        assertEquals(online.getString(R.string.service_save_empty_city), toast());
        run();
        // No refused attempt reached the cloud, so the query finds no task.
        assertTrue(cloud().repirTaskQuery("", "", "").getTasks().isEmpty());
        // Save keeps the draft even while fields are missing, and the name is stored in
        // persistence.
        online.findViewById(R.id.service_save).performClick();
        assertEquals(online.getString(R.string.service_save_ok), toast());
        assertEquals("Li Lei", UtilsPersistence.getServiceData_Name());
    }

    @Test
    public void anInstallNeedsNoDeviceCodeAndTakesTheUserName() {
        ServiceOnlineActivity online = booking(signIn());
        // With no nickname on the account, the name field takes the phone number.
        assertEquals(phone, text(online, R.id.service_item2_name)); // the account has no nickname
        set(online, R.id.service_item1_desc_edit, "New air conditioner");
        set(online, R.id.service_item2_address, "No. 8");
        area(online, "山东省", "青岛市", "市南区", "香港中路");
        online.findViewById(R.id.service_item3_time_infos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        online.findViewById(R.id.service_upload).performClick();
        run();
        assertEquals(online.getString(R.string.service_upload_ok), toast());
        // Install is the default choice and needs no device code; it is stored as service type
        // "1".
        assertEquals("1", cloud().repirTaskQuery("", "", "").getTasks().get(0).getServiceType());
    }

    @Test
    public void areaIsPickedThroughFourLevelsAndAFailedLevelClearsIt() {
        ServiceOnlineActivity online = booking(signIn());
        Dialog dialog = area(online, "山东省", "青岛市", "市南区", "香港中路");
        assertFalse(dialog.isShowing());
        // The first three levels are joined by spaces in the city field, and the fourth goes to
        // the road field.
        assertEquals("山东省 青岛市 市南区", text(online, R.id.service_item2_city_tv));
        assertEquals("香港中路", text(online, R.id.service_item2_road_tv));
        // The road id comes from the last level picked.
        assertEquals("37020201", CustomerInfo.roadId);
        UtilsPersistence.setToken(""); // signed out: no level can be fetched
        // No names are given, so the picker only opens and runs its first fetch, which fails
        // without a token.
        dialog = area(online);
        assertEquals(online.getString(R.string.service_city), toast());
        assertFalse(dialog.isShowing());
        // The failure closes the dialog and clears both the shown city and the stored road id.
        assertEquals("", text(online, R.id.service_item2_city_tv));
        assertEquals("", CustomerInfo.roadId);
    }

    @Test
    @Config(instrumentedPackages = "com.zalmevik.ms.hiscontrol.servicecenter.ServiceDeviceScan") // its loadLibrary
    public void aScannedCodeFillsTheDeviceField() throws Exception {
        ServiceOnlineActivity online = booking(signIn());
        online.findViewById(R.id.maintain).performClick();
        online.findViewById(R.id.service_item1_wifiid_img).performClick();
        ServiceDeviceScan scan = open(ServiceDeviceScan.class, online);
        // The screen's private camera is read so its preview size and callback can be used.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size, so one module cell maps onto the frame's pixels.
        BitMatrix qr = new QRCodeWriter().encode("bx0002", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width×height luma bytes then half as many chroma bytes: 640×480 gives 307,200
        // + 153,600 = 460,800.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: grey plane first
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255 in the luma plane; the chroma bytes
                // stay 0.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes to the preview callback as if the camera had delivered it, and the scan
        // screen must decode it, finish and fill the booking's field.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        assertTrue(scan.isFinishing());
        assertEquals("bx0002", text(online, R.id.service_item1_wifiid_edit));
    }

    @Test
    public void anOpinionUnderTenCharactersIsRefused() {
        ServiceCenterActivity center = signIn();
        center.findViewById(R.id.sale_opinion).performClick();
        ServiceOpinionActivity opinion = open(ServiceOpinionActivity.class, center);
        set(opinion, R.id.evaluation_tv, "Too short");
        opinion.findViewById(R.id.opinion_upload).performClick();
        assertEquals(opinion.getString(R.string.service_opinion_content_num), toast());
        set(opinion, R.id.evaluation_tv, "The app works well");
        set(opinion, R.id.opinion_name, "Li Lei");
        opinion.findViewById(R.id.opinion_upload).performClick();
        run();
        assertEquals(opinion.getString(R.string.service_evaluate_ok), toast());
        assertTrue(opinion.isFinishing());
    }

    @Test
    public void sharingWithoutWeChatSaysItIsNotInstalled() {
        // No sign-in is needed here; only the app info is set up before the share screen opens.
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(RuntimeEnvironment.getApplication());
        ServiceShareActivity share = Robolectric.buildActivity(ServiceShareActivity.class).setup().get();
        share.findViewById(R.id.share_wechat).performClick();
        // The wechat.installed flag is unset, so the share reports the app as not installed.
        assertEquals(share.getString(R.string.share_not_install), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.cancle).performClick();
        assertTrue(share.isFinishing());
    }

    private static ServiceOnlineActivity booking(ServiceCenterActivity center) {
        center.findViewById(R.id.sale_service).performClick();
        return open(ServiceOnlineActivity.class, center);
    }

    /** Opens the area picker and taps the named entry of each level in turn. */
    private Dialog area(ServiceOnlineActivity online, String... names) {
        online.findViewById(R.id.service_item2_city_infos).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.service_listview);
        for (String name : names) {
            run();
            int i = 0;
            while (!name.equals(((CrmArea) list.getAdapter().getItem(i)).getName())) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
        // A last run lets the work from the final pick finish before the dialog is returned.
        run();
        return dialog;
    }

    /**
     * Idles, drains the background tasks, then idles again so the callbacks those tasks post on
     * the main thread run too.
     */
    private void run() {
        idle();
        background.runAll();
        idle();
    }

    /** A finger's tap on the row at the middle of one of its views. */
    private static void tap(View row, View v) {
        // Window positions of the view and the row give the view's offset in the row: a 100×40
        // view at (300,40) in a row at (0,20) is tapped at (350,40).
        int[] at = new int[2];
        int[] rowAt = new int[2];
        v.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        float x = at[0] - rowAt[0] + v.getWidth() / 2f;
        float y = at[1] - rowAt[1] + v.getHeight() / 2f;
        // DOWN then UP at one point makes a click, sent through the row's own touch dispatch so
        // the child view under that point receives it.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Toasts here use a custom view, so the text is read from its showtext field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showtext)).getText().toString();
    }
}
