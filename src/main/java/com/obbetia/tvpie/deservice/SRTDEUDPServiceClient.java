package com.obbetia.tvpie.deservice;

import android.os.Build;
import android.util.Log;

import com.obbetia.tvpie.deservice.api.ConnectResponse;
import com.obbetia.tvpie.deservice.api.Device;
import com.obbetia.tvpie.deservice.api.OnSearchListener;
import com.obbetia.tvpie.deservice.data.DEDefine;
import com.obbetia.tvpie.deservice.data.ServicePoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * The phone's half of the protocol: "SQ" to the group finds the providers that hold the named
 * services (each "SF" answer is a Device), "CONREQ" connects a service to one of them, and the
 * connected service then sends and receives its data through its own UDP connector.
 */
public class SRTDEUDPServiceClient {

	private static final String TAG = "TCDE_C";
	private String clientName = Build.MODEL;
	private ArrayList<SRTDEService> services = new ArrayList<SRTDEService>();

	/**
	 * Reports every answer that arrives within timeout ms, then calls end(). The answer's sender
	 * address is kept in the point's spDesc: it is where connect sends.
	 */
	public void search(String[] serviceNames, int timeout, OnSearchListener listener) {
		String servicesString = "";
		for (int i = 0; i < serviceNames.length; i++) {
			servicesString = serviceNames[i] + "/" + servicesString;
		}
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("command", "SQ");
		data.addValue("services", servicesString);
		byte[] bytes = data.toByteArray();

		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(bytes, bytes.length,
					InetAddress.getByName(DEDefine.IP_ADDR), DEDefine.PROVIDER_PORT));
			long end = System.currentTimeMillis() + timeout;
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				byte[] buf = new byte[DEDefine.PACKAGE_SIZE];
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket.receive(dp);
				SRTDEBCData reply = new SRTDEBCData(buf, dp.getLength());
				if (reply.getStringValue("command").equals("SF")) {
					ServicePoint point = new ServicePoint();
					point.spName = reply.getStringValue("name");
					point.version = reply.getIntValue("version");
					point.spDesc = dp.getAddress().getHostAddress();
					listener.DeviceSearched(new Device(point));
				}
			}
		} catch (SocketTimeoutException e) {
			Log.i(TAG, "search, time is up");
		} catch (IOException e) {
			Log.e(TAG, "search, exception = " + e.getMessage());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		listener.end();
	}

	/**
	 * The provider answers from the socket that serves the service on its side, so that answer's
	 * sender is where the service's data goes from then on. No answer within 3 s is FAILED.
	 */
	public ConnectResponse connect(Device device, SRTDEService service) {
		SRTDEUDPConnector connector = new SRTDEUDPConnector();
		service.setConnector(connector);

		SRTDEBCData data = new SRTDEBCData();
		data.addValue("command", "CONREQ");
		data.addValue("client", clientName);
		data.addValue("service", service.getName());
		byte[] bytes = data.toByteArray();

		DatagramSocket socket = connector.getSocket();
		try {
			socket.send(new DatagramPacket(bytes, bytes.length,
					InetAddress.getByName(device.getPoint().spDesc), DEDefine.PROVIDER_PORT));
			socket.setSoTimeout(3000);
			byte[] buf = new byte[DEDefine.PACKAGE_SIZE];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			socket.receive(dp);
			socket.setSoTimeout(0);
			if (!new SRTDEBCData(buf, dp.getLength()).getStringValue("response").equals("accepted")) {
				socket.close();
				return ConnectResponse.REFUSED;
			}
			connector.connect(device.getPoint().spName, dp.getAddress().getHostAddress(), dp.getPort());
			services.add(service);
			return ConnectResponse.CONNECTED;
		} catch (IOException e) {
			Log.e(TAG, "connect " + service.getName() + ", exception = " + e.getMessage());
			socket.close();
			return ConnectResponse.FAILED;
		}
	}

	public void disconnect() {
		for (SRTDEService service : services) {
			service.getConnector().disconnect();
		}
		services.clear();
	}
}
