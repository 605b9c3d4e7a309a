package com.obbetia.mobile.utils;

import com.obbetia.comm.GetServerIpFromDNS;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.Connector;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The heartbeat: every HEART_INTERVAL a UDP datagram with the user ID (Ice-encoded, tag 0) to the
 * push server's port, on a thread of its own for as long as the app runs.
 */
public class UdpHeartProcess implements Runnable {
	private static final long HEART_INTERVAL = 30000;

	public void startThread() {
		Thread t = new Thread(this, "UdpHeart");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		DatagramSocket socket;
		try {
			socket = new DatagramSocket();
		} catch (Exception e) {
			Logger.i("gqw-p, heartbeat socket failed: " + e);
			return;
		}
		while (true) {
			try {
				IceOutputStream os = new IceOutputStream();
				os.write(Connector.getConnector().getUserIdForWX(), 0);
				byte[] data = os.toByteArray();
				socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(
						GetServerIpFromDNS.C2S_HOST, GetServerIpFromDNS.C2S_PORT)));
			} catch (Exception e) {
				Logger.i("gqw-p, heartbeat failed: " + e);
			}
			try {
				Thread.sleep(HEART_INTERVAL);
			} catch (InterruptedException e) {
				socket.close();
				return;
			}
		}
	}
}
