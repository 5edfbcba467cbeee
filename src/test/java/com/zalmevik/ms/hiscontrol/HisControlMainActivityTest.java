/*
 * Robolectric tests of HisControlMainActivity's start routes: the consent dialog, the guide pages,
 * routing by refresh token and demo mode, the tiles, the back key, the shortcut, the token
 * refresh, the bound-device sync, the city lookup, the upgrade check and the Wi-Fi reaction.
 * AsyncTasks are queued in a paused executor, so each test decides when cloud work runs:
 * background.runAll() runs it and idle() then delivers its results on the main looper. Timed steps
 * such as the one-second welcome screen need idleFor to move the paused clock. Static state and
 * system properties are reset around each test because preferences, singletons and properties
 * outlive a single test.
 */
package com.zalmevik.ms.hiscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.LoginActivity;
import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.db.DbDeviceInfoHelper;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.devicesim.SimHome;
import com.zalmevik.ms.hiscontrol.dialog.DialogFlow;
import com.zalmevik.ms.hiscontrol.hisdk.HttpDeviceBindList;
import com.zalmevik.ms.hiscontrol.hisdk.HttpMsgChannel;
import com.zalmevik.ms.hiscontrol.hisdk.HttpRefreshTokenAll;
import com.zalmevik.ms.hiscontrol.infocenter.HisInfoCenterActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.HtmlActivity;
import com.zalmevik.ms.hiscontrol.servicecenter.ServiceCenterActivity;
import com.zalmevik.ms.hiscontrol.settings.SettingsMainActivity;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadService;
import com.zalmevik.ms.hiscontrol.upgrade.DownloadServiceTest;
import com.zalmevik.ms.hiscontrol.upgrade.NewVersion;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start, the main screen and its background work. */
@RunWith(RobolectricTestRunner.class)
public class HisControlMainActivityTest {
	/** Cloud and update tasks run only when a test lets them. */
	private final PausedExecutorService background = new PausedExecutorService();

	/**
	 * Runs before any launch: the preferences read by UtilsPersistence go through the application
	 * context set here, and the executor must be swapped before the activity queues its first
	 * task.
	 */
	@Before
	public void setUp() {
		UtilsAppInfo.appContext = null; // static: it would keep an earlier test's application
		UtilsAppInfo.initAppInfo(RuntimeEnvironment.getApplication());
		// From here on, every AsyncTask executed by the app waits in background until runAll is
		// called.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** The cloud tasks are singletons: a task left unrun would block the next test's. */
	@After
	public void tearDown() {
		// Each singleton is told to drop any queued request so that the next test starts with idle
		// tasks.
		HttpRefreshTokenAll.getInstance().cancleGettingData();
		HttpDeviceBindList.getInstance().cancleGettingData();
		HttpMsgChannel.getInstance().cancleGettingData();
		// Removes flags such as hicloud.upgrade.force; removing from the key-set view removes them
		// from the system properties themselves.
		System.getProperties().keySet().removeIf(k -> k.toString().startsWith("hicloud.upgrade."));
	}

	/**
	 * setup() drives create, start, resume and visible; the idle afterwards runs the messages
	 * posted during those steps but not delayed ones such as the welcome timer.
	 */
	private static HisControlMainActivity launch() {
		HisControlMainActivity main = Robolectric.buildActivity(HisControlMainActivity.class).setup().get();
		idle();
		return main;
	}

	private static void idle() {
		// Runs only the messages that are due now and does not advance the paused clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A later start: the consent was given and the guide passed. */
	private static void laterStart() {
		// A false flow flag means the consent dialog is skipped, and a false first-start flag
		// means the guide is skipped.
		UtilsPersistence.setFlowFlag(false);
		UtilsPersistence.setAppFirstStart(false);
	}

	private static void validRefreshToken() {
		// The refresh token lasts 3600 s, counted from now in epoch seconds, so it is still valid
		// for an hour.
		UtilsPersistence.setRefreshTokenTime(3600, System.currentTimeMillis() / 1000);
	}

	private static String toastText() {
		// The app's toasts use a custom view, so the text is read from its R.id.showtext TextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showtext)).getText().toString();
	}

	private static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reports one more
		// start, or null once none is left.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void consentDialogSureGoesOnCancelClosesTheApp() {
		HisControlMainActivity main = launch();
		// With fresh preferences, the consent dialog opens as its own activity.
		Intent flow = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogFlow.class.getName(), flow.getComponent().getClassName());
		// Robolectric records the start but does not run it, so the dialog is built from the
		// recorded intent.
		DialogFlow dialog = Robolectric.buildActivity(DialogFlow.class, flow).setup().get();
		dialog.findViewById(R.id.sure).performClick();
		idle();
		// Agreeing clears the flow flag, so later starts skip the consent.
		assertFalse(UtilsPersistence.isFlowFlag());
		assertTrue(dialog.isFinishing());
		// The first-start flag is still set, so the main screen shows the guide instead of routing
		// onward.
		assertNotNull(main.findViewById(R.id.startBtn)); // first start: the guide
		main.finish();

		// Restores the flag so that the second launch asks for consent again.
		UtilsPersistence.setFlowFlag(true);
		main = launch();
		dialog = Robolectric.buildActivity(DialogFlow.class, shadowOf(main).getNextStartedActivity()).setup().get();
		dialog.findViewById(R.id.cancle).performClick();
		idle();
		// Refusing closes the main screen and keeps the flag, so the next start asks again.
		assertTrue(main.isFinishing());
		assertTrue(UtilsPersistence.isFlowFlag());
	}

	@Test
	public void guidePagesTermsAndAgreementBoxGateTheStart() {
		// Skips the consent while leaving the first-start flag at its default, so the guide pages
		// show.
		UtilsPersistence.setFlowFlag(false);
		HisControlMainActivity main = launch();
		View pager = main.findViewById(R.id.ScrollLayout);
		View[] dots = new View[4];
		// The first four children of llayout are the page dots, one per guide page.
		for (int i = 0; i < 4; i++) {
			dots[i] = ((android.view.ViewGroup) main.findViewById(R.id.llayout)).getChildAt(i);
		}
		// The dot of the current page is the disabled one.
		assertFalse(dots[0].isEnabled());
		long t = SystemClock.uptimeMillis();
		// A left swipe from x=300 to x=20 (280 px) moves the pager to page two, so dot 0 becomes
		// enabled and dot 1 disabled.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
		assertTrue(dots[0].isEnabled());
		assertFalse(dots[1].isEnabled());

		// Each terms link opens its own dialog, and each dialog is dismissed so the next
		// getLatestDialog check sees only the newer one.
		main.findViewById(R.id.start_content).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RelativeDialog);
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.start_content2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RelativeDialog2);
		ShadowDialog.getLatestDialog().dismiss();

		// The agreement box starts ticked, so one click unticks it.
		main.findViewById(R.id.btn_contract).performClick(); // untick
		main.findViewById(R.id.startBtn).performClick();
		// With the box unticked, start is refused with the app_start toast, and the first-start
		// flag stays set.
		assertEquals(main.getString(R.string.app_start), toastText());
		assertTrue(UtilsPersistence.isAppFirstStart());
		main.findViewById(R.id.btn_contract).performClick();
		main.findViewById(R.id.startBtn).performClick();
		// Once the box is ticked again, start opens the login screen with CLEAR_TASK, clears the
		// first-start flag and finishes the main screen.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(UtilsPersistence.isAppFirstStart());
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterStartsRouteByRefreshTokenAndDemo() {
		laterStart();
		HisControlMainActivity main = launch();
		// No refresh-token time was stored, so a later start goes straight to login.
		assertEquals(LoginActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());

		validRefreshToken();
		main = launch();
		// With a valid refresh token, the welcome layout shows first.
		assertNotNull(main.findViewById(R.id.start_bg)); // welcome first
		// Moving the paused clock by 1000 ms fires the welcome timer, which swaps in the tiles
		// layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotNull(main.findViewById(R.id.body_center));
		main.finish();

		// An expiry of 0 makes the refresh token invalid, so only demo mode keeps the start away
		// from the login screen.
		UtilsPersistence.setRefreshTokenTime(0, 0);
		UtilsPersistence.setDemo(true);
		DeviceInfo device = new DeviceInfo();
		device.dev_wifiId = "AC0001";
		// Seeds a device row so that the clearing done by a demo start can be seen.
		new DbDeviceInfoHelper(RuntimeEnvironment.getApplication()).dealDeviceData(device, true);
		main = launch();
		assertTrue(HisControlMainActivity.mDbDeviceInfoHelper.findAllData("").isEmpty()); // demo clears the DBs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotNull(main.findViewById(R.id.body_center));
		// No login screen is started while in demo mode.
		assertNull(started(main));
		main.finish();
		assertFalse(UtilsPersistence.isDemo()); // leaving ends demo mode
	}

	@Test
	public void tilesOpenTheirScreensDemoBlocksTwoAndBackTwiceExits() {
		laterStart();
		validRefreshToken();
		HisControlMainActivity main = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Each tile click records one start, which started() takes off the queue before the next
		// click.
		main.findViewById(R.id.body_center).performClick();
		assertEquals(MyDeviceHTMLActivity.class.getName(), started(main));
		main.findViewById(R.id.body_shall).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), shop.getComponent().getClassName());
		// The shop tile reuses the generic HtmlActivity and passes its title as a string resource
		// id.
		assertEquals(R.string.body_shall, shop.getIntExtra("titleId", 0));
		main.findViewById(R.id.body_aftersale).performClick();
		assertEquals(ServiceCenterActivity.class.getName(), started(main));
		main.findViewById(R.id.body_info).performClick();
		assertEquals(HisInfoCenterActivity.class.getName(), started(main));
		main.findViewById(R.id.body_settings).performClick();
		assertEquals(SettingsMainActivity.class.getName(), started(main));

		// Demo mode is switched on after launch, so the tiles read the flag at click time.
		UtilsPersistence.setDemo(true);
		main.findViewById(R.id.body_center).performClick();
		// The device tile refuses with the app_login toast, and the info tile starts nothing.
		assertEquals(main.getString(R.string.app_login), toastText());
		main.findViewById(R.id.body_info).performClick();
		assertNull(started(main));

		// The first back press only warns with app_exit; a second press soon after finishes the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.app_exit), toastText());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstStartAddsTheHomeShortcut() {
		launch();
		Intent shortcut = null;
		// Keeps the last matching broadcast if more than one was sent.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		assertEquals("Home Control", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut opens the main activity with ACTION_MAIN, the same way a launcher icon
		// does.
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, target.getAction());
		assertEquals(HisControlMainActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void anAccessTokenNearItsEndIsRefreshedAndStored() {
		SignonReplyInfo session = SignedInHome.signIn("sync" + System.nanoTime() % 100000);
		laterStart();
		// A 7200 s token obtained 7100 s ago has 100 s left, which is about 1.4%.
		UtilsPersistence.setTokenTime(7200, System.currentTimeMillis() / 1000 - 7100); // under 8% left
		HisControlMainActivity main = launch();
		// Passing the welcome screen lets the main screen queue its cloud work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// runAll runs the queued refresh, and idle then delivers its result to the main thread,
		// where it is stored.
		background.runAll();
		idle();
		// Both tokens are new, while the stored lifetime matches the one from the sign-in.
		assertFalse(session.getToken().equals(UtilsPersistence.getToken()));
		assertFalse(session.getRefreshToken().equals(UtilsPersistence.getRefreshToken()));
		assertEquals(session.getTokenExpireTime(), UtilsPersistence.getTokenTimeExpire());
		main.finish();
	}

	@Test
	public void boundDevicesOfTheCloudFillTheDeviceDb() {
		SignedInHome.signIn("sync" + System.nanoTime() % 100000);
		laterStart();
		SignedInHome.bindInCloud("AC00A1", "xk0001");
		HisControlMainActivity main = launch();
		// The local row uses the lower-case id and carries a photo, so the sync must match it to
		// AC00A1 and keep the photo.
		DeviceInfo photo = new DeviceInfo();
		photo.dev_wifiId = "ac00a1";
		photo.dev_imgPath = "file:///photo.png";
		HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(photo, true);
		// OLD1 is not bound in the cloud, so the sync must remove it.
		DeviceInfo stale = new DeviceInfo();
		stale.dev_wifiId = "OLD1";
		HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(stale, true);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Runs the bind-list request and then applies its result to the device database.
		background.runAll();
		idle();
		List<DeviceInfo> devices = HisControlMainActivity.mDbDeviceInfoHelper.findAllData("");
		assertEquals(1, devices.size());
		DeviceInfo synced = devices.get(0);
		assertEquals("xk0001", synced.dev_wgDeviceId);
		assertEquals("1", synced.dev_type);
		assertEquals("Qingdao", synced.dev_areaName);
		// Expected nickname: the type-1 name followed by the last four characters of the
		// lower-case id, here 00a1.
		assertEquals(ConfigDevice.DEV_TYPENAME_1_KT + "00a1", synced.dev_deviceNickName);
		assertEquals("file:///photo.png", synced.dev_imgPath);
		main.finish();
	}

	/** Geocoder answers every location with Qingdao. */
	@Implements(Geocoder.class)
	public static class QingdaoGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality("Qingdao");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = QingdaoGeocoder.class)
	public void cityOfTheLastKnownLocationIsStored() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(36.07);
		fix.setLongitude(120.38);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider and its last fix are in place before launch so the activity finds them when
		// it asks.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		laterStart();
		validRefreshToken();
		HisControlMainActivity main = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The city is stored by work that neither idleFor nor runAll completes, so this polls up
		// to 200 times, sleeping 10 ms each time (about 2 s), and idles the main looper each
		// round.
		for (int i = 0; i < 200 && !"Qingdao".equals(UtilsPersistence.getCity()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("Qingdao", UtilsPersistence.getCity());
		main.finish();
	}

	@Test
	public void upgradeCheckShowsTheRedDotAForcedOneHandsTheDownloadToDownloadService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears any upgrade state left by earlier tests before the new offer is made.
		DownloadServiceTest.resetUpgrade(app);
		SignedInHome.signIn("upgr" + System.nanoTime() % 100000);
		laterStart();
		DownloadServiceTest.offer("http://127.0.0.1:9/app.apk", "0123", 1024);
		HisControlMainActivity main = launch();
		SignedInHome.idleFor(1000);
		background.runAll();
		idle();
		// A non-forced update only shows the red dot and does not open the force dialog.
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_red_dot).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeForceDialog);
		main.finish();

		// Makes the next offer forced; tearDown removes the property.
		System.setProperty("hicloud.upgrade.force", "true");
		List<Message> toService = new ArrayList<Message>();
		// Stands in for DownloadService. Each message is copied because the looper recycles the
		// original once handleMessage returns.
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				toService.add(Message.obtain(msg));
			}
		});
		// Any bindService call to DownloadService gets this Messenger's binder, so what the app
		// sends lands in toService.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.getBinder());
		main = launch();
		SignedInHome.idleFor(1000);
		background.runAll();
		idle();
		Dialog force = ShadowDialog.getLatestDialog();
		assertTrue(force instanceof UpgradeForceDialog && force.isShowing());
		force.findViewById(R.id.btn_ok).performClick();
		// The forced dialog first asks to update; the second button answers the traffic question
		// that follows it.
		force.findViewById(R.id.btn_confirm).performClick(); // on mobile data the traffic question comes first
		idle();
		List<Intent> started = shadowOf(app).getAllStartedServices(); // Robolectric lists the binding too
		// Two entries: the start of DownloadService and the binding, which Robolectric also
		// records.
		assertEquals(2, started.size());
		assertEquals(DownloadService.class.getName(), started.get(0).getComponent().getClassName());
		// The first message is what 22, carrying a Bundle with the offered NewVersion under
		// HISCTL_UPGRADE.
		assertEquals(22, toService.get(0).what);
		assertEquals("3.1", ((NewVersion) ((Bundle) toService.get(0).obj).getSerializable("HISCTL_UPGRADE")).getVername());
		main.finish();
	}

	/** Sets the Wi-Fi state and broadcasts the change as the system does. */
	private static void wifi(boolean connected) {
		// Builds a Wi-Fi NetworkInfo that is available and either connected or disconnected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Application app = RuntimeEnvironment.getApplication();
		// The state is set before the broadcast so that a receiver querying ConnectivityManager
		// sees the new value.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// Delivers the broadcast to the registered receivers.
		idle();
	}

	@Test
	public void wifiLostStopsTheDeviceStackAndClearsItsListsWifiBackRestartsIt() {
		// Starts from a fresh set of simulated appliances.
		SimHome.reset();
		laterStart();
		validRefreshToken();
		HisControlMainActivity main = launch();
		SignedInHome.idleFor(1000);
		SignedInHome.appliancesOnline();
		idle();
		// Rebuilds the static device lists from what the stack now sees: two appliances, both
		// still waiting to be bound.
		HisMainManager.getInstance().updateDeviceList();
		assertEquals(2, HisMainManager.deviceList.size());
		assertEquals(2, HisMainManager.deviceListNeedBind.size());

		wifi(false);
		// runAll lets the queued background work run before the checks.
		background.runAll();
		assertTrue(HisMainManager.deviceList.isEmpty());
		assertTrue(HisMainManager.deviceListNeedBind.isEmpty());
		assertEquals(0, JniInterface.getDeviceList().length); // the stack is finished

		wifi(true);
		// The restart shows without runAll: the device list is back to two once the broadcast has
		// been handled.
		assertEquals(2, JniInterface.getDeviceList().length);
		main.finish();
	}
}
