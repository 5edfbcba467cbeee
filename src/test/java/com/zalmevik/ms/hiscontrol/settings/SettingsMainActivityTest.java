/*
 * Robolectric tests of the settings screen: the sound switch saved through UtilsPersistence, the
 * manual update check and its dialog, the login gate on the user page, and the about page. Each
 * test first runs DownloadServiceTest.resetUpgrade, so it starts in a demo session with no upgrade
 * singleton and no offered version. A test that wants an offer sets the hicloud.upgrade system
 * properties through DownloadServiceTest.offer before building the activity, and tearDown removes
 * them again.
 */
package com.zalmevik.ms.hiscontrol.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadService;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadServiceTest;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (sound, update check, user page gate) and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DownloadServiceTest.resetUpgrade(app);
    }

    @After
    public void tearDown() {
        // Removes every system property with the hicloud.upgrade. prefix, which is how
        // DownloadServiceTest.offer announces a version; left in place, a later test would see
        // that version as offered.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("hicloud.upgrade."));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Builds a touch event at 0,0 with down and event time 0 and sends it straight to the view, so
     * the view's touch handling runs without a click.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Taps "check update" and waits for the upgrade dialog. */
    private static Dialog check(SettingsMainActivity a) throws InterruptedException {
        a.findViewById(R.id.btn_updateCheck).performClick();
        // The dialog appears only after work the main looper must run, so this polls up to 250
        // times, idling the looper and sleeping 20 ms each pass: about five seconds before the
        // test fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Another dialog may be the latest one, so only a showing UpgradeDialog ends the wait.
            if (d instanceof UpgradeDialog && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no upgrade dialog");
    }

    @Test
    public void soundSwitchFlipsAndIsSaved() {
        UtilsPersistence.setSound(true);
        View sound = Robolectric.buildActivity(SettingsMainActivity.class).setup().get()
                .findViewById(R.id.btn_sound);
        // A press and release turns sound off; the next release alone turns it back on, so the
        // flip happens on ACTION_UP and needs no ACTION_DOWN before it.
        touch(sound, MotionEvent.ACTION_DOWN);
        touch(sound, MotionEvent.ACTION_UP);
        assertFalse(UtilsPersistence.getSound());
        touch(sound, MotionEvent.ACTION_UP);
        assertTrue(UtilsPersistence.getSound());
    }

    @Test
    public void manualCheckWithoutNewVersion() throws Exception {
        SettingsMainActivity a = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // With no offer set, the info line shows only the installed version name, 3.0.
        assertEquals(a.getString(R.string.current_version) + ":3.0", text(a.findViewById(R.id.tx_updateInfo)));
        Dialog d = check(a);
        // The no-new-version dialog has no size field, which tells it apart from the offer dialog.
        assertNull(d.findViewById(R.id.tx_size));
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_notify).getVisibility());
    }

    @Test
    public void manualCheckOffersNewVersionAndHandsItToDownloadService() throws Exception {
        // Offers 3.1 with a size of 2 * 1024 * 1024 = 2097152 bytes, which the dialog must show as
        // 2.0M.
        DownloadServiceTest.offer("http://127.0.0.1:9/none.apk", "0123", 2 * 1024 * 1024);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Makes binding to DownloadService from the app return this service's binder, so the
        // download request reaches a service the test created.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        SettingsMainActivity a = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

        Dialog d = check(a);
        // The notify image turns visible once a newer version is found.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_notify).getVisibility());
        assertEquals(a.getString(R.string.new_version_notify) + ":3.1", text(d.findViewById(R.id.tx_curVersion)));
        assertEquals(a.getString(R.string.size) + ":2.0M", text(d.findViewById(R.id.tx_size)));
        d.findViewById(R.id.btn_ok).performClick();
        // on mobile data the traffic question comes first
        d.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Handling the download request posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void userPageNeedsLoginAndAboutShowsNameAndVersion() {
        SettingsMainActivity s = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // resetUpgrade left a demo session, so the user page is refused with a toast and no
        // activity starts.
        s.findViewById(R.id.tx_userinfo).performClick();
        assertEquals(s.getString(R.string.please_login),
                text(ShadowToast.getLatestToast().getView().findViewById(R.id.showtext)));
        assertNull(shadowOf(s).getNextStartedActivity());

        s.findViewById(R.id.tx_about).performClick();
        // The intent captured here builds AboutActivity, so the about screen is checked with what
        // the settings screen sends it.
        Intent about = shadowOf(s).getNextStartedActivity();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Home Control", text(a.findViewById(R.id.tx_appName)));
        assertEquals(a.getString(R.string.current_version) + ":3.0", text(a.findViewById(R.id.tx_version)));
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
