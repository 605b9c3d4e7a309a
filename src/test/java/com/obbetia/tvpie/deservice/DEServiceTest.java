package com.obbetia.tvpie.deservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obbetia.tvpie.deservice.api.ConnectResponce;
import com.obbetia.tvpie.deservice.api.Device;
import com.obbetia.tvpie.deservice.api.OnSearchListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TV and phone on loopback multicast (run inside the namespace): the TV is the first commit's
 * provider with the services ControlService adds; this class listens on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DEServiceTest implements SRTDEServiceProvider.SRTServiceProviderListener,
		SRTDECommandService.SRTDECmdListener, SRTDEInfoService.SRTDEInfoListener,
		SRTDEInputService.SRTDEInputListener {

	private static final String TV_NAME = "robolectric|MicroMsgTV|null";
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final SRTDEUDPServiceClient client = new SRTDEUDPServiceClient();
	private SRTDEUDPServiceProvider sp;
	private volatile boolean answering = true;

	@After
	public void tearDown() {
		client.disconnect();
		sp.disconnect();
		sp.cleanup();
	}

	@Test
	public void phoneFindsTvConnectsAndExchangesServiceData() throws Exception {
		sp = new SRTDEUDPServiceProvider(TV_NAME, 3);
		sp.setListener(this);
		SRTDECommandService tvCommand = new SRTDECommandService();
		tvCommand.setListener(this);
		SRTDEInfoService tvInfo = new SRTDEInfoService();
		tvInfo.setListener(this);
		SRTDEInputService tvInput = new SRTDEInputService();
		tvInput.setListener(this);
		sp.addService(tvCommand);
		sp.addService(tvInfo);
		sp.addService(new SRTDESensorService());
		sp.addService(tvInput);
		sp.init();

		Device tv = find("CommandService", "InfoService", "InputService");
		assertEquals("robolectric", tv.getName());
		assertEquals("MicroMsgTV", tv.getType());
		assertEquals(3, tv.getPoint().version);
		assertNull(find("CommandService", "NoSuchService"));

		SRTDECommandService cmd = new SRTDECommandService();
		SRTDEInfoService info = new SRTDEInfoService();
		info.setListener(this);
		SRTDEInputService input = new SRTDEInputService();
		assertEquals(ConnectResponce.CONNECTED, client.connect(tv, cmd));
		assertEquals(ConnectResponce.CONNECTED, client.connect(tv, info));
		assertEquals(ConnectResponce.CONNECTED, client.connect(tv, input));
		assertNotNull(await("actived CommandService robolectric"));
		assertEquals(ConnectResponce.FAILED, client.connect(tv, new SRTDEService("NoSuchService") {
			@Override
			public void onProcessData(String target, byte[] data, int dataLen) {
			}
		}));

		String item = "url:http%3A%2F%2Fv.test%2Fa.mp4&name:%E7%89%87";
		cmd.execCmd("SKY_COMMAND_CALL_PLAYER", item);
		assertNotNull(await("exec SKY_COMMAND_CALL_PLAYER " + item));
		input.sendInput("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_KEY_LEFT");
		assertNotNull(await("input SKY_COMMAND_INPUT_KEY_PRESS SKY_KEY_LEFT"));
		// A query the TV has no answer for gets none, and the next one is still answered.
		info.queryInfo("SKY_INFO_CURRENT_PROGRAMS");
		info.queryInfo("SKY_INFO_MEDIA_DATA");
		assertNotNull(await("info SKY_INFO_MEDIA_DATA answer to SKY_INFO_MEDIA_DATA"));
		for (String event : events)
			assertFalse(event, event.startsWith("info SKY_INFO_CURRENT_PROGRAMS"));
		tvInfo.onNotifyInfo("SKY_INFO_SYSTEM_NAME", "SKY_TVOS");
		assertNotNull(await("info SKY_INFO_SYSTEM_NAME SKY_TVOS"));
	}

	@Test
	public void aliveCheckReportsLostPhoneAndItsReturn() throws Exception {
		sp = new SRTDEUDPServiceProvider(TV_NAME, 3);
		sp.setListener(this);
		((SRTDEAliveService) sp.services.get("AliveService")).setCheckNum(1);
		sp.init();
		SRTDEAliveService phone = new SRTDEAliveService(null) {
			@Override
			public void onProcessData(String target, byte[] data, int dataLen) {
				if (answering)
					super.onProcessData(target, data, dataLen);
			}
		};
		phone.disableCheck();

		assertEquals(ConnectResponce.CONNECTED, client.connect(find("AliveService"), phone));
		assertNotNull(await("connected robolectric"));
		answering = false;
		assertNotNull(await("interrupted"));
		answering = true;
		assertNotNull(await("recovered robolectric"));
		client.disconnect();
		assertNotNull(await("disconnected"));
	}

	// The provider starts listening on a thread of its own, so the first searches may find none.
	private Device find(String... services) {
		final Device[] found = new Device[1];
		for (int i = 0; i < 3 && found[0] == null; i++) {
			client.search(services, 1000, new OnSearchListener() {
				@Override
				public void DeviceSearched(Device device) {
					found[0] = device;
				}

				@Override
				public void end() {
				}
			});
		}
		return found[0];
	}

	private String await(String event) throws InterruptedException {
		for (int i = 0; i < 120; i++) {
			if (events.remove(event))
				return event;
			Thread.sleep(100);
		}
		return null;
	}

	@Override
	public void onConnected(String target) {
		events.add("connected " + target);
	}

	@Override
	public void onDisconnected() {
		events.add("disconnected");
	}

	@Override
	public void onInterrunpted() {
		events.add("interrupted");
	}

	@Override
	public void onRecovered(String target) {
		events.add("recovered " + target);
	}

	@Override
	public void onServiceActived(SRTDEService service, String targetName) {
		events.add("actived " + service.getName() + " " + targetName);
	}

	@Override
	public void onServiceDeactived(SRTDEService service, String targetName) {
	}

	@Override
	public void onExecCmd(String cmd, String params) {
		events.add("exec " + cmd + " " + params);
	}

	@Override
	public void onInput(String action, String params) {
		events.add("input " + action + " " + params);
	}

	@Override
	public void onReceiveInfo(String attribute, String value) {
		events.add("info " + attribute + " " + value);
	}

	@Override
	public String onQueryInfo(String attribute) {
		return attribute.equals("SKY_INFO_MEDIA_DATA") ? "answer to " + attribute : null;
	}
}
