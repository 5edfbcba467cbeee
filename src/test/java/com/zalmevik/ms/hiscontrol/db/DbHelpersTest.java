/*
 * Exercises the two SQLite-backed stores directly on the Robolectric application, with no screens
 * involved. The device test drives one DbDeviceInfoHelper through inserts, lookups, a photo update
 * followed by a sync write, reordering and deletion, checking after each step. The message test
 * does the same for DbInfoHelper with three messages, a partial re-save, a read mark and a
 * comma-separated delete. Each test opens its helper before the first write.
 */
package com.zalmevik.ms.hiscontrol.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmevik.ms.hiscontrol.device.DeviceInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the device and message stores keep for their callers. */
@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {

	/**
	 * Fills only the four fields these tests compare; every other field keeps what the DeviceInfo
	 * constructor gives it.
	 */
	private static DeviceInfo device(String wifiId, String name, String area, String img) {
		DeviceInfo info = new DeviceInfo();
		info.dev_wifiId = wifiId;
		info.dev_deviceNickName = name;
		info.dev_areaName = area;
		info.dev_imgPath = img;
		return info;
	}

	@Test
	public void devicesAreFoundIgnoringCaseUpdatesKeepStoredFieldsAndToEndReorders() {
		DbDeviceInfoHelper db = new DbDeviceInfoHelper(RuntimeEnvironment.getApplication());
		db.open();
		db.dealDeviceData(device("AA01", "Hall", "Qingdao", ""), true);
		db.dealDeviceData(device("BB02", "Kitchen", "Jinan", ""), true);
		// An id that was never stored gives null rather than an exception.
		assertNull(db.findOneData("CC03"));
		// "aa01" finds the row stored as "AA01", so id matching ignores case.
		assertTrue(db.hasDevice("aa01"));

		db.dealDeviceUpdateData(device("aa01", "", "", "file:///a.png"), false); // a photo only
		db.dealDeviceData(device("AA01", "Hall", "Qingdao", ""), false); // cloud sync has no photo
		// After both writes the photo path from the update survives the later sync write, whose
		// image path is empty.
		DeviceInfo hall = db.findOneData("AA01");
		assertEquals("Hall", hall.dev_deviceNickName);
		assertEquals("Qingdao", hall.dev_areaName);
		assertEquals("file:///a.png", hall.dev_imgPath);

		// The assertions below expect BB02 first and AA01 second after this call.
		db.dealDeviceUpdateData(db.findOneData("AA01"), true); // "move BB02 to top"
		List<DeviceInfo> all = db.findAllData("");
		assertEquals("BB02", all.get(0).dev_wifiId);
		assertEquals("AA01", all.get(1).dev_wifiId);

		// The lowercase id removes BB02, leaving only AA01.
		db.realDeleteOneData("bb02");
		assertEquals(1, db.findAllData("").size());
		db.close();
		db.realDeleteAllData(""); // still usable after close
		assertTrue(db.findAllData("").isEmpty());
	}

	@Test
	public void messagesUpdateByIdMarkReadAndDeleteByIdList() {
		DbInfoHelper db = new DbInfoHelper(RuntimeEnvironment.getApplication());
		db.open();
		for (String id : new String[] {"m1", "m2", "m3"}) {
			ItemInfo item = new ItemInfo();
			item.infoId = id;
			item.infoTitle = "title " + id;
			item.infoExpireTime = "2030-01-01";
			db.dealInfoData(item);
		}
		// Re-saving m1 with only infoText keeps its stored title and leaves the count at three, so
		// dealInfoData merges by infoId instead of adding a row.
		ItemInfo again = new ItemInfo();
		again.infoId = "m1";
		again.infoText = "text";
		db.dealInfoData(again);
		db.dealUpdateReadData("m2");
		List<ItemInfo> all = db.findAllData("");
		assertEquals(3, all.size());
		assertEquals("title m1", all.get(0).infoTitle);
		assertEquals("text", all.get(0).infoText);
		// The read mark is stored as the string "true".
		assertEquals("true", all.get(1).infoIsRead);

		// One string holding two ids separated by comma and space removes both m1 and m3.
		db.realDeleteOneData("m1, m3");
		all = db.findAllData("");
		assertEquals(1, all.size());
		assertEquals("m2", all.get(0).infoId);
		db.close();
	}
}
