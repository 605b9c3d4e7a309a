package com.obbetia.stub.de;

import android.app.Application;

import com.obbetia.tvpie.deservice.SRTDEAliveService;
import com.obbetia.tvpie.deservice.SRTDECommandService;
import com.obbetia.tvpie.deservice.SRTDEInfoService;
import com.obbetia.tvpie.deservice.SRTDEInputService;
import com.obbetia.tvpie.deservice.SRTDESensorService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SRTDEUDPServiceClient;
import com.obbetia.tvpie.deservice.api.Device;
import com.obbetia.tvpie.deservice.api.OnSearchListener;
import com.obbetia.tvpie.deservice.temp.SkyData;
import com.obbetia.tvpie.deservice.temp.SkyMediaItem;
import com.obbetia.tvpie.deservice.temp.SkyMediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone app of the LAN remote ("DE"): a command-line phone built on the
 * project's own client classes (SRTDEUDPServiceClient and the DE services). It searches the
 * multicast group for TVs and lists them; given more than "search", it connects to the first TV,
 * sends one command, input, sensor event or info query, and prints what the TV answers or
 * notifies until it hangs up. Robolectric gives it the Android classes those use.
 *
 * Run it inside the namespace the TV runs in, once the project is built (test-compile):
 *   sh stubs/netns.sh mvn -B -o -q surefire:test -Dtest=DEPhone -Dphone="ARGS" [-Dphone.wait=SECONDS]
 * ARGS: search | call URL [NAME] | volume PERCENT | key SKY_KEY_LEFT | info SKY_INFO_MEDIA_DATA
 *       | sensor SENSOR_ENUM PARAMS | cmd COMMAND [PARAMS]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DEPhone implements OnSearchListener, SRTDEInfoService.SRTDEInfoListener,
		SRTDEAliveService.SRTAliveListener {

	private final List<Device> tvs = new ArrayList<Device>();

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("phone", "search").trim().split(" +", 3);
		SRTDEUDPServiceClient client = new SRTDEUDPServiceClient();
		client.search(new String[] {"CommandService", "InfoService", "InputService"}, 2000, this);
		if (args[0].equals("search") || tvs.isEmpty())
			return;

		Device tv = tvs.get(0);
		SRTDEInfoService info = new SRTDEInfoService();
		info.setListener(this);
		SRTDECommandService command = new SRTDECommandService();
		SRTDEInputService input = new SRTDEInputService();
		SRTDESensorService sensor = new SRTDESensorService();
		SRTDEAliveService alive = new SRTDEAliveService(this);
		alive.disableCheck();
		// Info first, so the TV's notifications on connect reach the phone.
		for (SRTDEService service : new SRTDEService[] {info, command, input, sensor, alive})
			System.out.println("connect " + service.getName() + ": " + client.connect(tv, service));

		String arg1 = args.length > 1 ? args[1] : "";
		String arg2 = args.length > 2 ? args[2] : "";
		if (args[0].equals("call")) {
			SkyMediaItem item = new SkyMediaItem();
			item.type = SkyMediaType.MEDIA_ONLINE_MOVIE;
			item.url = arg1;
			item.name = args.length > 2 ? arg2 : arg1;
			command.execCmd("SKY_COMMAND_CALL_PLAYER", item.toString());
		} else if (args[0].equals("volume")) {
			SkyData setting = new SkyData();
			setting.add("config", "SKY_CFG_TV_VOLUME");
			setting.add("value", arg1);
			command.execCmd("SKY_COMMAND_CHANG_SETTING", setting.toString());
		} else if (args[0].equals("key")) {
			input.sendInput("SKY_COMMAND_INPUT_KEY_PRESS", arg1);
		} else if (args[0].equals("info")) {
			info.queryInfo(arg1);
		} else if (args[0].equals("sensor")) {
			sensor.sendSensor(arg1, arg2);
		} else if (args[0].equals("cmd")) {
			command.execCmd(arg1, arg2);
		} else {
			System.out.println("unknown: " + args[0]
					+ " (search | call URL [NAME] | volume PERCENT | key SKY_KEY_x | info SKY_INFO_x"
					+ " | sensor SENSOR_ENUM PARAMS | cmd COMMAND [PARAMS])");
		}
		System.out.println("sent " + args[0] + " " + arg1 + " " + arg2);
		Thread.sleep(1000L * Integer.parseInt(System.getProperty("phone.wait", "5")));
		client.disconnect();
		System.out.println("hung up");
	}

	@Override
	public void DeviceSearched(Device device) {
		tvs.add(device);
		System.out.println("TV " + tvs.size() + ": name=" + device.getName() + ", type="
				+ device.getType() + ", ip=" + device.getIp() + ", answered from "
				+ device.getPoint().spDesc + ", version " + device.getPoint().version);
	}

	@Override
	public void end() {
		System.out.println("search done, " + tvs.size() + " TV(s)");
	}

	@Override
	public void onReceiveInfo(String attribute, String value) {
		System.out.println("TV info " + attribute + ": " + value);
	}

	@Override
	public String onQueryInfo(String attribute) {
		return null;
	}

	@Override
	public void onServiceActived(SRTDEService service, String targetName) {
	}

	@Override
	public void onServiceDeactived(SRTDEService service, String targetName) {
	}

	@Override
	public void onDead() {
	}

	@Override
	public void onAlive(String target) {
		System.out.println("connected to " + target);
	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onRecovered(String target) {
	}

	@Override
	public void onDisConnected(String targetNickName) {
		System.out.println("bye from " + targetNickName);
	}
}
