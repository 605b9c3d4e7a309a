/*
 * Announces this provider's registered services to a multicast group, and answers discovery and
 * connection requests that arrive on the provider port. listen joins the group, preferring the
 * interface whose address equals curIp, then blocks on receive and hands each packet to
 * handleMessage until stop closes the shared server socket. handleMessage answers "SQ" with an
 * "SF" packet naming this provider when every requested service is registered. It answers "CONREQ"
 * by making sure the service has a UDP connector, sending "accepted" through it and connecting it
 * to the sender. broadcast sends one announcement listing all service names to mcsGroup, which
 * listen or listen2 sets.
 */
package com.obbetia.tvpie.deservice;

import android.util.Log;

import com.obbetia.tvpie.deservice.data.DEDefine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class SRTDEUDPServiceProvider extends SRTDEServiceProvider {

	private MulticastSocket server = null;
	InetAddress mcsGroup = null;

	public SRTDEUDPServiceProvider(String nickName, int version)
			throws IOException {
		super(nickName, version);
	}

	protected void broadcast() {
		String servicesString = "";
		// Names are prepended, each followed by "/", so the order is the reverse of keySet order.
		// For example, keys a then b give "a/" and then "b/a/".
		String servicesArray[] = new String[services.size()];
		services.keySet().toArray(servicesArray);
		for (int i = 0; i < servicesArray.length; i++) {
			servicesString = servicesArray[i] + "/" + servicesString;
		}
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("command", "BROADCAST");
		Log.d("renrui", "this.spName is===>" + this.spName);
		data.addValue("spname", this.spName);
		data.addValue("spversion", versionCode);
		data.addValue("services", servicesString);

		String str = data.toString();
		byte[] strBytes = str.getBytes();
		DatagramPacket dp = new DatagramPacket(strBytes, strBytes.length,
				mcsGroup, DEDefine.CLIENT_PORT);
		// A fresh socket is opened for each announcement and closed in finally, so it is released
		// even when send fails.
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	// Joins the multicast group on the interface that holds curIp, or on the default interface otherwise
	protected void listen() {
		// The server socket is kept in a field so stop can close it from another call and end the
		// receive loop.
		try {
			server = new MulticastSocket(DEDefine.PROVIDER_PORT);
			server.setBroadcast(true);
			mcsGroup = InetAddress.getByName(DEDefine.IP_ADDR);
			boolean hasJoin = false;

			InetSocketAddress socketAddress = new InetSocketAddress(DEDefine.IP_ADDR,
					DEDefine.PROVIDER_PORT);

			Enumeration<NetworkInterface> ifs = NetworkInterface
					.getNetworkInterfaces();
			// Both loops test hasJoin, so only the first address that matches curIp triggers a
			// join and the scan stops there.
			while (ifs.hasMoreElements() && !hasJoin) {
				NetworkInterface xface = ifs.nextElement();
				Enumeration<InetAddress> addrs = xface.getInetAddresses();
				String name = xface.getName();
				while (addrs.hasMoreElements() && !hasJoin) {
					InetAddress addr = addrs.nextElement();
					Log.i("TCDE_C",
							name + " ... has addr " + addr);
					if (curIp != null && addr != null) {
						if (curIp.equals(addr.getHostAddress())) {
							Log.e("TCDE_C", "joinGroup, InetAddress = "
									+ addr.toString());
							server.joinGroup(socketAddress, xface);
							hasJoin = true;
						}
					}
				}
			}
			// If curIp is null or no interface holds it, the socket joins the group on the default
			// interface.
			if (!hasJoin) {
				Log.i("TCDE_C", "joinGroup, default...");
				server.joinGroup(mcsGroup);
			}
			// This sets the time-to-live for multicast packets sent through this socket.
			server.setTimeToLive(10);

			// A close by stop ends the loop. A close while receive is blocked surfaces as an
			// exception and is logged in the catch below.
			while (!server.isClosed()) {
				// A new buffer for each packet keeps one message's bytes from mixing with the
				// next.
				byte[] buf = new byte[DEDefine.PACKAGE_SIZE];
				DatagramPacket recedp = new DatagramPacket(buf, DEDefine.PACKAGE_SIZE);
				server.receive(recedp);
				handleMessage(recedp);
			}
			server = null;
		} catch (Exception e) {
			Log.e("TCDE_C",
					"provider listen, exception = " + e.getMessage());
			e.printStackTrace();

		}
	}

	/**
	 * Same receive loop as listen, but it always joins on the default interface, logs that
	 * interface, and uses a time-to-live of 1.
	 */
	protected void listen2() {
		try {
			server = new MulticastSocket(DEDefine.PROVIDER_PORT);
			server.setBroadcast(true);
			mcsGroup = InetAddress.getByName(DEDefine.IP_ADDR);
			server.joinGroup(mcsGroup);
			server.setTimeToLive(1);

			InetAddress addr = server.getInterface();
			Log.e("TCDE_C",
					"listen, InetAddress = " + addr.toString());

			while (!server.isClosed()) {
				byte[] buf = new byte[DEDefine.PACKAGE_SIZE];
				DatagramPacket recedp = new DatagramPacket(buf, DEDefine.PACKAGE_SIZE);
				server.receive(recedp);
				handleMessage(recedp);
			}
			server = null;
		} catch (Exception e) {
			Log.e("TCDE_C",
					"provider listen, exception = " + e.getMessage());
			e.printStackTrace();

		}
	}

	/**
	 * Closing the socket unblocks a pending receive in the listen loop.
	 */
	protected void stop() {
		if (server != null)
			server.close();
	}

	public String getSpName() {
		return this.spName;
	}

	private void handleMessage(DatagramPacket packet) {
		SRTDEBCData inData = new SRTDEBCData(packet.getData(),
				packet.getLength());
		String command = inData.getStringValue("command");
		if (command.equals("SQ")) {
			String servicesString = inData.getStringValue("services");
			// split drops trailing empty strings, so "a/b/" yields a and b. A single name that is
			// not a registered key makes the method return without replying.
			String result[] = servicesString.split("/");
			for (int i = 0; i < result.length; i++) {
				if (!services.containsKey(result[i]))
					return;
			}
			SRTDEBCData outData = new SRTDEBCData();
			outData.addValue("command", "SF");
			outData.addValue("name", spName);
			outData.addValue("version", versionCode);
			String returnMsg = outData.toString();
			Log.i("TCDE_C", "recv SQ, msg = " + returnMsg);
			// The reply goes back to the address and port the query came from.
			DatagramPacket dp = new DatagramPacket(returnMsg.getBytes(),
					returnMsg.getBytes().length, packet.getAddress(),
					packet.getPort());
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				socket.send(dp);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (socket != null)
					socket.close();
			}
		}
		// An existing connector is reused; otherwise a new one is created and attached to the
		// service before the reply.
		if (command.equals("CONREQ")) {
			String clientName = inData.getStringValue("client");
			SRTDEService service = services.get(inData.getStringValue("service"));
			if (service != null) {
				if (services.containsKey(inData.getStringValue("service"))) {
					SRTDEUDPConnector connector = (SRTDEUDPConnector) service.getConnector();
					if (connector == null) {
						connector = new SRTDEUDPConnector();
						service.setConnector(connector);
					}

					SRTDEBCData outData = new SRTDEBCData();
					outData.addValue("response", "accepted");
					String returnMsg = outData.toString();
					DatagramPacket dp = new DatagramPacket(
							returnMsg.getBytes(), returnMsg.length(),
							packet.getAddress(), packet.getPort());
					try {
						// The acceptance is sent through the connector's own socket, so its source
						// port is that socket's port. The connector is then tied to the client's
						// name, address and port.
						connector.getSocket().send(dp);
						connector.connect(clientName, packet.getAddress().getHostAddress(), packet.getPort());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Registers one info service and one command service, each with a listener that prints events,
	 * and then calls init.
	 */
	public static void main(String[] args) {
		SRTDEUDPServiceProvider sp = null;
		try {
			sp = new SRTDEUDPServiceProvider(
					"PCTestClient", 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SRTDEInfoService infoService = new SRTDEInfoService();
		InfoProvider infoProvider = new InfoProvider();
		infoService.setListener(infoProvider);
		SRTDECommandService cmdService = new SRTDECommandService();
		CommandProvider cmdProvider = new CommandProvider();
		cmdService.setListener(cmdProvider);
		
		sp.addService(infoService);
		sp.addService(cmdService);
		
		sp.init();
	}

	/**
	 * These callbacks only print to standard output, and onRCMoveTo does nothing.
	 */
	public void onTextChanged(String textChanged) {
		System.out.println(textChanged);
	}

	public void onServiceActived(SRTDEService service, String targetName) {
		System.out.println("begin to receive data from " + targetName);
	}

	public void onServiceDeactived(SRTDEService service, String targetName) {
		System.out.println("disconnected");
	}

	public void onRCMoveTo(float x, float y) {
		
	}
	
	/**
	 * Prints on activation and for each command it receives; deactivation is ignored.
	 */
	static class CommandProvider implements SRTDECommandService.SRTDECmdListener {
		@Override
		public void onServiceActived(SRTDEService service, String targetName) {
			System.out.println("CommandProvider, Service activated");
		}

		@Override
		public void onServiceDeactived(SRTDEService service, String targetName) {
			
		}

		@Override
		public void onExecCmd(String cmd, String params) {
			System.out.println("onExecCmd, command = " + cmd);
		}

	}
	
	static class InfoProvider implements SRTDEInfoService.SRTDEInfoListener {
		@Override
		public void onServiceActived(SRTDEService service, String targetName) {
			System.out.println("InfoProvider, Service activated");
		}

		@Override
		public void onServiceDeactived(SRTDEService service, String targetName) {
			
		}

		@Override
		public void onReceiveInfo(String attribute, String value) {
			
		}

		/**
		 * Returns the same fixed string for any attribute.
		 */
		@Override
		public String onQueryInfo(String attribute) {
			return "new String";
		}

	}

}
