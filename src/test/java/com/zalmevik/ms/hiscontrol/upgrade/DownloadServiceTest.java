/*
 * Tests DownloadService against a local HttpServer that serves a 5000-byte file at /app.apk and
 * honours Range requests: a resumed download with the right MD5 ends in an install intent, a fresh
 * one with a wrong MD5 in an error notification. download() follows the app's path from the
 * upgrade check in UpgradeManager to message 22 on the service's Messenger, then polls the
 * notification until the service marks it finished. SettingsMainActivityTest reuses resetUpgrade
 * and offer.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version the upgrade check names is downloaded from a local server, checked and installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Filled in setUp with the pattern i * 7, so the content varies and a wrong resume offset
     * would show in the compared file.
     */
    private static final byte[] APK = new byte[5000];
    private final List<String> ranges = new ArrayList<String>();
    private Application app;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetUpgrade(app);
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port; the real one goes into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            // Records each Range header, null when none was sent, so tests can check where the
            // download started.
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Takes the number after bytes= as the start: for bytes=2000-5000 that is 2000,
            // answered with 206 and the last 3000 bytes. Without a Range header the whole file
            // goes out with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.sendResponseHeaders(from == 0 ? 200 : 206, APK.length - from);
            ex.getResponseBody().write(APK, from, APK.length - from);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("hicloud.upgrade."));
    }

    /** Clean state for the upgrade statics; the cloud stand-in offers no version; demo session. */
    public static void resetUpgrade(Context app) throws Exception {
        // Clears the UpgradeManager singleton so getUniqueInstance builds a new one.
        java.lang.reflect.Field f = UpgradeManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        Status.newAppFind = false;
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(app);
        // Each reset leaves demo mode on.
        UtilsPersistence.setDemo(true);
    }

    /** Has the cloud stand-in offer version 3.1 (code 31) at url with this MD5. */
    public static void offer(String url, String md5, int size) {
        // Each value is a system property; tearDown in both test classes removes them again.
        System.setProperty("hicloud.upgrade.versionCode", "31");
        System.setProperty("hicloud.upgrade.versionName", "3.1");
        System.setProperty("hicloud.upgrade.url", url);
        System.setProperty("hicloud.upgrade.md5", md5);
        System.setProperty("hicloud.upgrade.size", String.valueOf(size));
        System.setProperty("hicloud.upgrade.desc", "Faster$$Fixes");
    }

    /** The upgrade check, then message 22 to the bound service as the app sends it; waits for the end. */
    private void download(String md5) throws Exception {
        offer(url, md5, APK.length);
        UpgradeManager manager = UpgradeManager.getUniqueInstance(app);
        // The check must find the offered version before the service is handed it.
        assertEquals(2, manager.isUpgrade(true));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Bundle bundle = new Bundle();
        // The service gets the new version as a serializable extra under HISCTL_UPGRADE.
        bundle.putSerializable("HISCTL_UPGRADE", manager.getNewVersion());
        new Messenger(service.onBind(null)).send(Message.obtain(null, 22, bundle));
        // The loop below waits at most 500 rounds of 20 ms, about ten seconds, and does not fail
        // on timeout, so the callers' assertions decide.
        shadowOf(Looper.getMainLooper()).idle();
        // the notification turns dismissible when the download ends, well or badly
        for (int i = 0; i < 500 && (notification().flags & Notification.FLAG_AUTO_CANCEL) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification notification() {
        // Reads the notification posted with id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void resumesThePartAlreadyThereAndInstallsAGoodFile() throws Exception {
        // A partial file of the first 2000 bytes where the service writes the download, plus
        // upgrade preferences saying a download of this url stopped at 2000, make the service
        // resume.
        File apk = new File(app.getFilesDir(), Status.getApplicationName() + ".apk");
        FileOutputStream part = new FileOutputStream(apk);
        part.write(APK, 0, 2000);
        part.close();
        // Owner-only read, so the last check shows the service made the file readable to others
        // before the install.
        apk.setReadable(false, false); // private, as the device leaves the app's files
        apk.setReadable(true, true);
        app.getSharedPreferences("upgrade", 0).edit().putBoolean("DOWNLOADING", true)
                .putString("LASTURL", url).putLong("LASTPOS", 2000).commit();

        download(md5(APK));

        // The resume asks from byte 2000 up to the length 5000.
        assertEquals("bytes=2000-5000", ranges.get(0));
        // The 2000 old bytes plus 3000 new ones must equal the whole file.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ)); // by the installer
    }

    @Test
    public void aBadMd5IsReportedAndNotInstalled() throws Exception {
        download("0123456789abcdef0123456789abcdef");

        // With no resume state the download starts at byte 0.
        assertEquals("bytes=0-5000", ranges.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The notification's RemoteViews are applied into a FrameLayout to read the text of its
        // name view.
        TextView name = (TextView) notification().contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.name);
        assertEquals("文件下载错误，请重试", name.getText().toString());
        assertEquals("", app.getSharedPreferences("upgrade", 0).getString("LASTURL", null));
    }

    /**
     * Hex MD5 of data: each of the 16 digest bytes as two lowercase hex digits, 32 characters in
     * all.
     */
    static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
