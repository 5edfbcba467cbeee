/*
 * Exercises the fridge screen against the cloud service in Robolectric runs: food added to a room,
 * edited and deleted; an item bought from the purchase list and found in the history; cached data
 * shown when the token fails; and a delete whose screen is gone before it completes. Setup signs
 * in a new user, loads units and genres, stores one fridge in the device database and registers it
 * with FoodManager. Much of the screens' work finishes off the main thread, so waitFor polls a
 * condition while draining the main looper, and open() returns only once FoodComm's device food
 * has left state 1. The tests read shared static state directly: FoodComm's device food,
 * FoodManager and FragmentPurchaseList's lists.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.FridgeService;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.db.DbDeviceInfoHelper;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.MaterialInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

/** The fridge screen as the device page opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FridgeMainActivtiyTest {
	/**
	 * Every open() passes this id as the "wifiId" extra, and the stored DeviceInfo carries the
	 * same one.
	 */
	private static final String WIFI_ID = "0C8C24A1E402";
	private Application app;
	/**
	 * Holds the controller of the latest open(), so the lifecycle calls in the tests act on the
	 * most recently opened screen.
	 */
	private ActivityController<FridgeMainActivtiy> controller;
	/**
	 * Upper-case "ZBFR" plus nanoTime, unique per run so no earlier test's food is found under it.
	 */
	private String deviceId;

	@Before
	public void signedOnWithABoundFridge() throws Exception {
		app = RuntimeEnvironment.getApplication();
		UtilsAppInfo.appContext = app;
		// A new name per run keeps each test from reusing an account that earlier tests filled.
		SignedInHome.signIn("cook" + System.nanoTime());
		startApp();
		// as the launcher and the device page leave it (MyDeviceHTMLActivity.FridgeFoodAddToList),
		// bound with the code on its label, in upper case
		deviceId = "ZBFR" + System.nanoTime();
		// The main screen's static helper is replaced with one on this test's application; the
		// fridge screens read it, and the last test locks on it.
		HisControlMainActivity.mDbDeviceInfoHelper = new DbDeviceInfoHelper(app);
		DeviceInfo fridge = new DeviceInfo();
		fridge.dev_wifiId = WIFI_ID;
		fridge.dev_wgDeviceId = deviceId;
		fridge.dev_type = "2";
		HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(fridge, true);
		// The same id is registered with FoodManager, matching the record stored in the database
		// just above.
		FoodManager.getInstance().addDevice(deviceId);
	}

	@Test
	public void foodAddedToARoomIsListedEditedAndDeleted() throws Exception {
		FridgeMainActivtiy main = open();
		main.findViewById(R.id.tab2).performClick();
		main.findViewById(R.id.bottomadd).performClick();
		AddFood add = (AddFood) start(main, AddFood.class);
		TabHost tabs = add.findViewById(android.R.id.tabhost);
		// The pager is moved directly; the tab host must follow it to tab 2, and a tap on tab 0
		// must move the pager back.
		add.mViewPager.setCurrentItem(2); // swiped
		assertEquals(2, tabs.getCurrentTab());
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals(0, add.mViewPager.getCurrentItem());
		String name = pickFirstMaterial(add);
		((LinearLayout) add.findViewById(R.id.room)).getChildAt(0).performClick();
		final DeviceFood fridge = FoodComm.getDeviceFood();
		// The add finishes off the main thread, so the test polls until the first room's list
		// holds exactly the one item.
		waitFor(() -> fridge.mFoodFridge.get(0).mFoodList.size() == 1);

		// Cycling the lifecycle makes the screen reload on resume, as it does on returning from
		// AddFood.
		controller.pause().stop().restart().resume(); // back from AddFood
		UtilsPersistence.setToken(UtilsPersistence.getToken()); // the token updated
		idle();
		// The web view's last load must be the callback that hands the page the current customer
		// id.
		assertEquals("javascript:native_callback_setCustomerId('" + UtilsPersistence.getCustomerId() + "')",
				shadowOf((WebView) main.findViewById(R.id.fridgewebview)).getLastLoadedUrl());
		GridView grid = main.findViewById(R.id.MyGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(name, FoodComm.getFoodName((FoodInfo) grid.getAdapter().getItem(0)));

		// The tap opens an item dialog whose edit button starts EditFoodActivity.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
		Activity edit = start(main, EditFoodActivity.class);
		edit.findViewById(R.id.food_edit_quantity).performClick();
		idle();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_quanitity)).setCurrentItem(2);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_unit)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		edit.findViewById(R.id.edit_sub_btn).performClick();
		// The edit screen finishes once its save completes, and only then is the shared food
		// record checked.
		waitFor(edit::isFinishing);
		FoodInfo food = fridge.mFoodFridge.get(0).mFoodList.get(0);
		assertEquals(3, food.foodNum);
		assertEquals(FoodManager.getInstance().getFoodUnitList()[1].foodUnitId, food.foodUnitId);

		main.findViewById(R.id.bottomdelete).performClick();
		Activity delete = start(main, FridgeDeleteActivity.class);
		((GridView) delete.findViewById(R.id.grid_view_delete)).performItemClick(null, 0, 0);
		delete.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming removes the item, leaving the room's list empty once the background delete
		// lands.
		waitFor(() -> fridge.mFoodFridge.get(0).mFoodList.isEmpty());
	}

	@Test
	public void anItemOnThePurchaseListIsBoughtAndFoundInTheHistory() throws Exception {
		FridgeMainActivtiy main = open();
		main.findViewById(R.id.tab3).performClick();
		main.findViewById(R.id.image_add).performClick();
		AddFood add = (AddFood) start(main, AddFood.class);
		String name = pickFirstMaterial(add);
		add.findViewById(R.id.btn_addto_purchaselist).performClick();
		// The add lands off the main thread, so the static today list is polled until it holds one
		// entry.
		waitFor(() -> FragmentPurchaseList.purchaseListToday.size() == 1);
		FoodBuyInfo item = FragmentPurchaseList.purchaseListToday.get(0);
		assertEquals(name, item.foodName);

		// bought: the next day the entry is yesterday's
		cloud().updatePurchaseFood(deviceId, "[{\"purchaseFoodId\":" + item.purchaseFoodId
				+ ",\"foodEnteringDate\":" + (item.foodEnteringDate - 24 * 3600) + "}]");
		// Reopening reloads the lists, and the moved entry must leave today's list for the
		// history.
		main = open();
		assertEquals(0, FragmentPurchaseList.purchaseListToday.size());
		main.findViewById(R.id.btn_bridge_main_history).performClick();
		Activity history = start(main, ActivityHistoryBuy.class);
		ListView list = history.findViewById(R.id.historylistView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(name, ((FoodBuyInfo) list.getAdapter().getItem(0)).foodName);

		// Clicking the row built by getView selects the entry, then the button puts it back on
		// today's list while the history keeps its one entry.
		list.getAdapter().getView(0, null, list).performClick();
		history.findViewById(R.id.btn_addtopurchasellist).performClick();
		waitFor(() -> FragmentPurchaseList.purchaseListToday.size() == 1);
		assertEquals(name, FragmentPurchaseList.purchaseListToday.get(0).foodName);
		assertEquals(1, FragmentPurchaseList.purchaseListHistory.size());
	}

	@Test
	public void theCachedDataIsShownWhenTheCloudFails() throws Exception {
		// One food goes straight into the cloud: foodNum 2, unit 1, room 6.
		cloud().addFridgeFood(deviceId, "[{\"foodId\":3,\"foodNum\":2,\"foodUnitId\":1,\"roomId\":6}]");
		// The first open loads that food while the token still works.
		open();
		// A bad token makes cloud calls fail; startApp and addDevice then rerun as a new launch
		// would, and the grid must still show foodNum 2.
		UtilsPersistence.setToken("expired");
		startApp();
		FoodManager.getInstance().addDevice(deviceId);
		FridgeMainActivtiy main = open();
		main.findViewById(R.id.tab2).performClick();
		GridView grid = main.findViewById(R.id.MyGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(2, ((FoodInfo) grid.getAdapter().getItem(0)).foodNum);
	}

	@Test
	public void leavingWhileADeleteRunsDropsItsResult() throws Exception {
		cloud().addFridgeFood(deviceId, "[{\"foodId\":3,\"foodNum\":2,\"foodUnitId\":1,\"roomId\":6}]");
		FridgeMainActivtiy main = open();
		main.findViewById(R.id.tab2).performClick();
		((GridView) main.findViewById(R.id.MyGridView)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		idle();
		final DeviceFood fridge = FoodComm.getDeviceFood();
		// the delete waits for the device lookup until the user has cancelled the wait and left
		synchronized (HisControlMainActivity.mDbDeviceInfoHelper) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			ShadowDialog.getLatestDialog().cancel();
			controller.pause().stop().destroy();
		}
		// Once the lock is released the delete still reaches the shared record, which empties
		// while no screen is left to take the result.
		waitFor(() -> fridge.mFoodFridge.get(0).mFoodList.isEmpty());
	}

	/** As HisControlMainActivity.onCreate: units and genres from the cloud, else from the cache. */
	private void startApp() throws Exception {
		// Loading starts here and finishes later; genres are the value polled for.
		FoodManager.factory(app);
		waitFor(() -> FoodManager.getInstance().mFoodGenre != null);
	}

	private FridgeMainActivtiy open() throws Exception {
		// setup() runs the screen through create, start and resume with the fridge's wifi id as
		// its extra.
		controller = Robolectric.buildActivity(FridgeMainActivtiy.class, new Intent().putExtra("wifiId", WIFI_ID)).setup();
		waitFor(() -> FoodComm.getDeviceFood().getState() != 1);
		return controller.get();
	}

	private static String pickFirstMaterial(AddFood add) throws Exception {
		// The material grid and its adapter appear after AddFood starts, so both are polled before
		// any tap.
		waitFor(() -> add.findViewById(R.id.MaterialListView) != null
				&& ((GridView) add.findViewById(R.id.MaterialListView)).getAdapter() != null);
		GridView grid = add.findViewById(R.id.MaterialListView);
		grid.performItemClick(null, 0, 0);
		return ((MaterialInfo) grid.getAdapter().getItem(0)).foodName;
	}

	private static Activity start(Activity from, Class<? extends Activity> expected) {
		// The started class is asserted, then a screen is built from that same intent so its
		// extras carry through.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private FridgeService cloud() {
		HiSDKInfo info = new HiSDKInfo();
		// The current token is used, so calls act as the signed-in user; in the cached-data test
		// cloud() is called before the token is spoiled.
		info.setToken(UtilsPersistence.getToken());
		return HiCloudServiceFactory.getFridgeService(info);
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of a 20 ms looper advance plus a 10 ms sleep, about 5 s of real
		// sleeping before the final assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// A last idle lets the main thread handle work posted just before the condition became
		// true.
		idle();
		assertEquals(true, done.getAsBoolean());
	}

	/** Runs what the main thread has due, frames included. */
	private static void idle() {
		// The main looper is paused in these runs, so its clock is moved on by 20 ms and
		// everything due by then runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
