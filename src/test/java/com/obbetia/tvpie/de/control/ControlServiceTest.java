/*
 * Tests the TV's DE control side end to end. Before each test a ControlService is activated, and
 * after it the service is deactivated. An SRTDEUDPServiceClient plays the phone: it searches for
 * the TV by service names, connects client-side services, and sends commands, key input and info
 * queries. The test class is both the info listener and the key-simulation listener, so the TV's
 * replies and simulated keys arrive as text in a synchronized events list, which await polls and
 * consumes. Other tests call the connect callbacks directly and count player-update threads by
 * their stacks, or stop answering the alive check to watch the connect status drop and come back.
 */
package com.obbetia.tvpie.de.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.ServiceTestApp;
import com.obbetia.tvpie.deservice.SRTDEAliveService;
import com.obbetia.tvpie.deservice.SRTDECommandService;
import com.obbetia.tvpie.deservice.SRTDEInfoService;
import com.obbetia.tvpie.deservice.SRTDEInputService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SRTDEServiceProvider;
import com.obbetia.tvpie.deservice.SRTDEUDPServiceClient;
import com.obbetia.tvpie.deservice.api.ConnectResponse;
import com.obbetia.tvpie.deservice.api.Device;
import com.obbetia.tvpie.deservice.api.OnSearchListener;
import com.obbetia.tvpie.deservice.temp.SkyMediaItem;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.player.VideoPlayActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The TV's DE side as the push service starts it (ControlService.active()), a phone on the
 * project's client classes (run inside the namespace: loopback multicast).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceTestApp.class)
public class ControlServiceTest implements SRTDEInfoService.SRTDEInfoListener, CallPlayer.OnKeySimulatedListener {
	/**
	 * The four service names a search must all match for the TV to be reported.
	 */
	private static final String[] SERVICES = {"CommandService", "InfoService", "InputService", "SensorService"};
	/**
	 * Synchronized because the listener callbacks add entries from the client's receiving threads
	 * while await removes them on the test thread.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final SRTDEUDPServiceClient client = new SRTDEUDPServiceClient();
	private ControlService tv;
	/**
	 * Volatile because the test thread flips it while the phone's alive service reads it on a
	 * network thread; while it is false the phone ignores the TV's alive checks.
	 */
	private volatile boolean answering = true;

	@Before
	public void activate() {
		// ServiceTestApp clears the ControlService singleton when the application starts, so this
		// builds a service on this test's application instead of reusing one from an earlier test.
		tv = ControlService.getService(RuntimeEnvironment.getApplication());
		tv.active();
	}

	@After
	public void tearDown() {
		client.disconnect();
		tv.deactive();
	}

	@Test
	public void phoneFindsTvCallsPlayerPressesKeyAndQueriesMediaData() throws Exception {
		// One unknown name in the search list means no device is reported, even though the TV
		// offers CommandService.
		assertNull(find("CommandService", "NoSuchService"));
		Device d = find(SERVICES);
		assertNotNull(d);
		// The announced name is the device name Robolectric reports, and the type is the TV's own.
		assertEquals("robolectric", d.getName());
		assertEquals("MicroMsgTV", d.getType());

		SRTDEInfoService info = new SRTDEInfoService();
		info.setListener(this);
		SRTDECommandService cmd = new SRTDECommandService();
		SRTDEInputService input = new SRTDEInputService();
		// The phone's alive service has no listener and its own check disabled, so only the TV
		// side checks liveness.
		SRTDEAliveService alive = new SRTDEAliveService(null);
		alive.disableCheck();
		for (SRTDEService s : new SRTDEService[] {info, cmd, input, alive})
			assertEquals(ConnectResponse.CONNECTED, client.connect(d, s));
		// A service the TV does not offer is refused with FAILED instead of being connected.
		assertEquals(ConnectResponse.FAILED, client.connect(d, new SRTDEService("NoSuchService") {
			@Override
			public void onProcessData(String target, byte[] data, int dataLen) {
			}
		}));
		// The connected phone is told the TV's system.
		assertNotNull(await("info SKY_INFO_SYSTEM_NAME SKY_TVOS"));
		assertTrue(tv.getConnectStatus());

		SkyMediaItem item = new SkyMediaItem();
		item.url = "http://127.0.0.1/v.mp4";
		item.name = "片名";
		// The item travels in its text form as the command's parameter; the TV should then start
		// VideoPlayActivity and keep the parsed media in the call player.
		cmd.execCmd("SKY_COMMAND_CALL_PLAYER", item.toString());
		// The command is handled on a network thread, so this polls up to 50 × 100 ms = 5 s for
		// the started activity.
		for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
			Thread.sleep(100);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		// The call player keeps the delivery under "media", and its first list entry must carry
		// the pushed URL unchanged.
		MicroMsgMedia media = (MicroMsgMedia) MicroMsgPushApplication.getCallPlayer().getParsedData().get("media");
		assertEquals(item.url, media.getList().get(0).getUrl());

		// With the test as listener, the TV's key injection is reported here, so SKY_KEY_LEFT must
		// arrive as KEYCODE_DPAD_LEFT.
		MicroMsgPushApplication.getCallPlayer().setOnSimulatedListener(this);
		input.sendInput("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_KEY_LEFT");
		assertNotNull(await("key " + KeyEvent.KEYCODE_DPAD_LEFT));

		// Queries the TV has no answer for (no entry point host is known) get none, asked twice
		// too; the next one answers what plays now.
		info.queryInfo("SKY_INFO_CURRENT_PROGRAMS");
		info.queryInfo("SKY_INFO_ENTRYPOINT");
		info.queryInfo("SKY_INFO_ENTRYPOINT");
		info.queryInfo("SKY_INFO_MEDIA_DATA");
		// Once the media-data answer has arrived, the remaining events are searched for any answer
		// to the earlier queries, and none may be found.
		assertNotNull(await("info SKY_INFO_MEDIA_DATA " + item.toString()));
		for (String event : events)
			assertFalse(event, event.startsWith("info SKY_INFO_CURRENT_PROGRAMS") || event.startsWith("info SKY_INFO_ENTRYPOINT"));
	}

	// A phone that connects while another is connected, or right after one hung up, leaves one
	// player update running, until the last hangs up.
	@Test
	public void playerUpdateRunsOnceAcrossQuickConnects() throws Exception {
		// Starts from no connection, so no updater is left running from activation.
		tv.onDisconnected();
		assertEquals(0, updaters(0));
		tv.onConnected("phone 1");
		// A second connect without a disconnect in between must not start a second updater.
		tv.onConnected("phone 2");
		Thread.sleep(500);
		// updaters(1) waits up to 3 s for exactly one thread inside updatePosition.
		assertEquals(1, updaters(1));
		tv.onDisconnected();
		// A disconnect followed at once by a connect must leave exactly one updater; the 1.5 s
		// sleep gives a second thread time to show up.
		tv.onConnected("phone 3");
		Thread.sleep(1500);
		assertEquals(1, updaters(1));
		tv.onDisconnected();
		// After the last disconnect the loop must end, so the count falls to 0.
		assertEquals(0, updaters(0));
	}

	@Test
	public void aliveCheckReportsLostPhoneAndItsReturn() throws Exception {
		Field sp = ControlService.class.getDeclaredField("sp");
		sp.setAccessible(true);
		Field services = SRTDEServiceProvider.class.getDeclaredField("services");
		services.setAccessible(true);
		((SRTDEAliveService) ((Map<?, ?>) services.get(sp.get(tv))).get("AliveService")).setCheckNum(1);
		// The phone's alive service drops all incoming data while answering is false, so the TV's
		// checks go unanswered.
		SRTDEAliveService phone = new SRTDEAliveService(null) {
			@Override
			public void onProcessData(String target, byte[] data, int dataLen) {
				if (answering)
					super.onProcessData(target, data, dataLen);
			}
		};
		phone.disableCheck();
		assertEquals(ConnectResponse.CONNECTED, client.connect(find("AliveService"), phone));
		// Each waitConnected polls up to 120 × 100 ms = 12 s for the TV's connect status to reach
		// the wanted state.
		assertTrue(waitConnected(true));
		answering = false;
		assertTrue(waitConnected(false));
		answering = true;
		assertTrue(waitConnected(true));
		// A real hang-up must also clear the TV's connect status.
		client.disconnect();
		assertTrue(waitConnected(false));
	}

	// The provider listens on a thread of its own, so the first searches may find none.
	private Device find(String... services) {
		// A one-element array lets the anonymous listener hand the device back from its callback.
		final Device[] found = new Device[1];
		// Runs up to 3 searches of 1000 ms each, stops after the first that finds a device, and
		// returns null if none does.
		for (int i = 0; i < 3 && found[0] == null; i++) {
			client.search(services, 1000, new OnSearchListener() {
				public void DeviceSearched(Device device) {
					found[0] = device;
				}

				public void end() {
				}
			});
		}
		return found[0];
	}

	// Threads in the player update loop, waited for up to 3 s to become count.
	private int updaters(int count) throws InterruptedException {
		// A count of -1 means no pass has run yet, so the first pass does not sleep.
		int n = -1;
		// Runs up to 30 passes 100 ms apart, about 3 s; the returned count differs from count only
		// on timeout.
		for (int i = 0; i < 30 && n != count; i++) {
			if (n >= 0)
				Thread.sleep(100);
			n = 0;
			// Each live thread is counted once if updatePosition appears anywhere in its stack.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					if (e.getMethodName().equals("updatePosition")) {
						n++;
						break;
					}
		}
		return n;
	}

	private boolean waitConnected(boolean state) throws InterruptedException {
		for (int i = 0; i < 120 && tv.getConnectStatus() != state; i++)
			Thread.sleep(100);
		return tv.getConnectStatus() == state;
	}

	private String await(String event) throws InterruptedException {
		// Polls up to 100 × 100 ms = 10 s. Removing the matched entry consumes it, so awaiting the
		// same text again needs a second occurrence. Returns null on timeout.
		for (int i = 0; i < 100; i++) {
			if (events.remove(event))
				return event;
			Thread.sleep(100);
		}
		return null;
	}

	public void onKeySimulated(int keyCode) {
		events.add("key " + keyCode);
	}

	public void processDeserviceVolKey(String cmd, String event) {
	}

	public void onReceiveInfo(String attribute, String value) {
		events.add("info " + attribute + " " + value);
	}

	/**
	 * Returning null means the phone answers none of the TV's queries.
	 */
	public String onQueryInfo(String attribute) {
		return null;
	}

	public void onServiceActived(SRTDEService service, String targetName) {
	}

	public void onServiceDeactived(SRTDEService service, String targetName) {
	}
}
