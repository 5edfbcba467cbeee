/*
 * Robolectric tests of the push path from a local PushServer into the app. They check three
 * things: a status published on the server reaches the device page's WebView as a JavaScript call,
 * the ngx message parser splits a multi-line frame into texts, and push threads are replaced and
 * stopped along with their sockets. Each test starts a server before it runs and shuts it down
 * after. The helper waitFor polls for asynchronous results by running the main looper and sleeping
 * between checks. The tests write static fields of the app, such as the push address, the channel
 * list and the database helper, so a test that needs them sets them itself.
 */
package com.zalmevik.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.db.DbDeviceInfoHelper;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ngxpushstream.Impl.NgxMessageParserImpl;
import com.zalmevik.pushserver.PushServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device status pushed over the push server's WebSocket to the device page. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {
	/**
	 * Wi-Fi id of the test air conditioner; the expected callback URL in the first test carries
	 * the same value.
	 */
	private static final String AIR = "0C8C24A1E401";
	private PushServer server;

	@Before
	public void startPushServer() throws Exception {
		// Port 0 is passed, and the port the server actually uses is read back through getPort()
		// when the tests hand it to the app.
		server = PushServer.start(0);
		// The static context is cleared first so initAppInfo runs with this test's application; a
		// static value would otherwise outlive the previous test's application.
		UtilsAppInfo.appContext = null;
		UtilsAppInfo.initAppInfo(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopPushServer() throws Exception {
		// JUnit runs this after every test, failed ones included, so no server is left running
		// into the next test.
		PushServer.shutdown();
	}

	/**
	 * Polls done up to 500 times. Each round lets the main looper run 20 ms of its queued work,
	 * then sleeps 10 ms of real time so server and push threads can progress. That is at most 500
	 * × 10 ms = 5 s of real sleep before the final check, which fails the test if done is still
	 * false.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertEquals(true, done.getAsBoolean());
	}

	@Test
	public void pushedStatusReachesTheDevicePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// System.nanoTime makes the name unique, so each run signs in as a new user.
		SignedInHome.signIn("push" + System.nanoTime());
		// the cloud stand-in names this push server
		System.setProperty("hicloud.push.host", "127.0.0.1");
		System.setProperty("hicloud.push.port", String.valueOf(server.getPort()));
		HisMainManager.MESSAGE_PUSH_IP = ""; // as the main screen leaves it
		HisControlMainActivity.mDbDeviceInfoHelper = new DbDeviceInfoHelper(app);
		DeviceInfo air = new DeviceInfo();
		air.dev_wifiId = AIR;
		air.dev_type = "1";
		// Saves the air conditioner with that id and type through the helper assigned just above,
		// before the page starts.
		HisControlMainActivity.mDbDeviceInfoHelper.dealDeviceData(air, true);

		MyDeviceHTMLActivity page = Robolectric.setupActivity(MyDeviceHTMLActivity.class);
		// Publishing waits for the page's WebSocket, so the status is sent only once a subscriber
		// is connected.
		waitFor(() -> server.getConnections().size() == 1);
		// the air conditioner's answer (devicesim.SimHome): kind 1, op 0xE6, power on, 24 degrees
		PushServer.publishDeviceStatus(HisMainManager.LIST_STRING.get(0), AIR, new byte[] {1, (byte) 0xE6, 1, 24});
		WebView web = page.findViewById(R.id.webview);
		// Waits for the refreshDevState call in particular, then the line below checks the whole
		// URL.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("refreshDevState"));
		// The expected call holds the device id and the status as JSON, {"power":1,"temp":24},
		// quoted as a JavaScript string, hence the escaped quotes.
		assertEquals("javascript:native_callback_refreshDevState(\"" + AIR + "\",\"{\\\"power\\\":1,\\\"temp\\\":24}\")",
				shadowOf(web).getLastLoadedUrl());
		page.finish();
		// Finishing the page must close its WebSocket, so the server's connections drop to none.
		waitFor(() -> server.getConnections().isEmpty());
	}

	@Test
	public void eachCrlfSeparatedLineWithTextIsHandedOn() {
		List<String> got = new ArrayList<String>();
		// The parser hands each message's text to got::add.
		NgxMessageParserImpl parser = new NgxMessageParserImpl(got::add);
		parser.onTextMessage("{\"id\":1,\"channel\":\"c\",\"text\":\"YQ==\",\"tag\":\"0\",\"time\":\"t1\"}\r\n"
				+ "{\"id\":2,\"channel\":\"c\",\"tag\":\"1\"}\r\n"
				+ "{\"id\":3,\"channel\":\"c\",\"text\":\"Yg==\",\"time\":\"t2\"}");
		assertEquals(Arrays.asList("YQ==", "Yg=="), got);
		// long polling resumes from these; a line without them keeps the earlier ones
		assertEquals("1", parser.getLastMsgParams().getMsgTag());
		assertEquals("t2", parser.getLastMsgParams().getMsgTime());
	}

	@Test
	public void stoppedPushThreadEndsAndARestartKeepsTheNewThread() throws Exception {
		// The thread is never started, and destroy() alone must not throw.
		new MessagePushThread("never run").destroy(); // a stop before run() starts
		HisMainManager.MESSAGE_PUSH_IP = "127.0.0.1";
		HisMainManager.MESSAGE_PUSH_PORT = String.valueOf(server.getPort());
		// Points the push thread at this test's server and at one channel.
		HisMainManager.LIST_STRING = new ArrayList<String>(Collections.singletonList("wg_cus_1"));
		MessagePushContext ctx = MessagePushContext.setInstant(new MessagePushContext());
		ctx.startPushThread();
		MessagePushThread first = ctx.msgpt;
		waitFor(() -> server.getConnections().size() == 1);
		WebSocket firstConnection = server.getConnections().iterator().next();

		// A second start while the first thread runs: the first thread must end, and ctx.msgpt
		// must hold a new thread.
		ctx.startPushThread();
		MessagePushThread second = ctx.msgpt;
		// join waits up to 5 s, and isAlive then shows whether the thread really ended rather than
		// the wait timing out.
		first.join(5000);
		assertFalse(first.isAlive());
		assertNotSame(first, second);
		assertSame(second, ctx.msgpt);
		// Still one connection, but a different one: the old thread's socket closed and the new
		// thread opened its own.
		waitFor(() -> server.getConnections().size() == 1
				&& server.getConnections().iterator().next() != firstConnection);

		// Destroying must end the thread, clear ctx.msgpt and close its socket.
		ctx.destroyPushThread();
		second.join(5000);
		assertFalse(second.isAlive());
		assertNull(ctx.msgpt);
		waitFor(() -> server.getConnections().isEmpty());
	}
}
