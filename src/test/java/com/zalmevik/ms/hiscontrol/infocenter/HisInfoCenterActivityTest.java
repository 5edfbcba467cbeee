/*
 * Calls the info-centre page's JavaScript bridge directly, without any page script, in one test
 * that adds a message and then lists, marks read, opens, shares and deletes it. The test sets up
 * the app info and opens the message database on the main screen's static helper, then takes the
 * "sharp" interface the activity registered on its WebView. Each list call returns JSON, and
 * first() reads the first entry of its infoList array. tearDown clears the wechat.installed flag
 * the test sets.
 */
package com.zalmevik.ms.hiscontrol.infocenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.db.DbInfoHelper;
import com.zalmevik.ms.hiscontrol.infocenter.HisInfoCenterActivity.SharpJavaScript;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The info centre page's calls on its "sharp" bridge. */
@RunWith(RobolectricTestRunner.class)
public class HisInfoCenterActivityTest {

	/**
	 * Throws when the list is empty or not JSON, so it is used only while a message is listed.
	 */
	private static JSONObject first(SharpJavaScript sharp) throws Exception {
		return new JSONObject(sharp.android_getLocalMsgList()).getJSONArray("infoList").getJSONObject(0);
	}

	@After
	public void tearDown() {
		System.clearProperty("wechat.installed");
	}

	@Test
	public void messageAddedFromThePageIsListedMarkedReadOpenedSharedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The static context is nulled before initAppInfo, so initialisation runs against this
		// test's application.
		UtilsAppInfo.appContext = null;
		UtilsAppInfo.initAppInfo(app);
		HisControlMainActivity.mDbInfoHelper = new DbInfoHelper(app); // as the main screen opens it
		// The helper must be open before the activity starts, since the bridge calls below read
		// and write through it.
		HisControlMainActivity.mDbInfoHelper.open();
		HisInfoCenterActivity page = Robolectric.setupActivity(HisInfoCenterActivity.class);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("file:///android_asset/web/info/newscenter.html", shadowOf(web).getLastLoadedUrl());
		SharpJavaScript sharp = (SharpJavaScript) shadowOf(web).getJavascriptInterface("sharp");

		// Only m1 fills the seventh argument and the URL; m2 leaves them empty and is expected to
		// stay out of the list, hence the count of 1.
		sharp.android_addMsg("m1", "", "Filter", "Clean the filter", "", "false", "1999999999999", "",
				"http://news.example/m1", "Open", "");
		sharp.android_addMsg("m2", "", "No expiry", "", "", "", "", "", "", "", ""); // kept out
		assertEquals(1, new JSONObject(sharp.android_getLocalMsgList()).getJSONArray("infoList").length());
		assertEquals("Clean the filter", first(sharp).getString("text"));
		assertEquals("0", first(sharp).getString("formatId"));
		assertEquals("false", first(sharp).getString("isRead"));

		// isRead is a string and flips from "false" to "true" for the given id.
		sharp.android_updateMsg("m1");
		assertEquals("true", first(sharp).getString("isRead"));

		// Opening the URL starts the link screen; it is built from the started intent and must
		// load the same URL.
		sharp.android_Open_Url(first(sharp).getString("content_url"));
		HisInfoCenterLinkActivity link = Robolectric
				.buildActivity(HisInfoCenterLinkActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("http://news.example/m1",
				shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());

		// With the flag unset, the share shows a toast instead of logging.
		sharp.android_share("Filter: Clean the filter", false);
		// the WeChat stand-in finds no WeChat app
		assertEquals("\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", ShadowToast.getTextOfLatestToast());
		System.setProperty("wechat.installed", "true"); // now it plays the WeChat app
		sharp.android_share("Filter: Clean the filter", false);
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("WeChatStandIn");
		// A share with false as its second argument is logged as scene 0.
		assertEquals("share to scene 0: Filter: Clean the filter", shares.get(shares.size() - 1).msg);

		sharp.android_deleteMsg("m1");
		// With its only message deleted, the list call returns an empty string rather than JSON
		// with an empty array.
		assertEquals("", sharp.android_getLocalMsgList());
	}
}
