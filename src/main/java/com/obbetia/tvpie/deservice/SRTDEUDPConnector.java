package com.obbetia.tvpie.deservice;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A connector over UDP: a socket of its own and one peer (nick name, host, port). Once connected,
 * a thread reads the socket and hands each datagram to the listener; a "@bye" value is handed on
 * as onReceiveBye instead.
 */
public class SRTDEUDPConnector extends SRTDEConnector {

	private static final String TAG = "TCDE_U";
	private DatagramSocket socket = null;
	private DatagramSocket readSocket = null;
	private String peerName = null;
	private InetAddress peerAddr = null;
	private int peerPort = 0;
	private boolean connected = false;
	private int bufferSize = 64 * 1024;

	public SRTDEUDPConnector() {
		getSocket();
	}

	// A socket closed by disconnect is replaced, so the connector can be connected again.
	public DatagramSocket getSocket() {
		if (socket == null || socket.isClosed()) {
			try {
				socket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		return socket;
	}

	@Override
	public void connect(String url, String target, int port) {
		try {
			peerAddr = InetAddress.getByName(target);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		peerName = url;
		peerPort = port;
		connected = true;
		if (readSocket != getSocket()) {
			readSocket = socket;
			final DatagramSocket s = socket;
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					read(s);
				}
			});
			reader.setName("UDPConnector");
			reader.start();
		}
		Log.i(TAG, "connect, peer = " + peerName + " at " + target + ":" + port);
		if (connListener != null) {
			connListener.onConnect(peerName);
		}
	}

	private void read(DatagramSocket s) {
		try {
			while (!s.isClosed()) {
				// A fresh buffer each time: SRTDEBCData reads past the length into the buffer.
				byte[] buf = new byte[bufferSize];
				DatagramPacket dp = new DatagramPacket(buf, bufferSize);
				s.receive(dp);
				if (connListener == null) {
					continue;
				}
				if (new SRTDEBCData(buf, dp.getLength()).getStringValue("value").equals("@bye")) {
					connListener.onReceiveBye(peerName);
				} else {
					connListener.onReceiveData(peerName, buf, dp.getLength());
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "read end, " + e.getMessage());
		}
	}

	// The listener hears of the disconnect while the peer can still be reached.
	@Override
	public void disconnect() {
		if (connected && connListener != null) {
			connListener.onDisconnect(peerName);
		}
		connected = false;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public void send(byte[] data, int dataStart, int dataLen) {
		try {
			socket.send(new DatagramPacket(data, dataStart, dataLen, peerAddr, peerPort));
		} catch (IOException e) {
			Log.e(TAG, "send, exception = " + e.getMessage());
		}
	}

	// The connector has a single peer, so target is that peer.
	@Override
	public void send(String target, byte[] data, int dataStart, int dataLen) {
		send(data, dataStart, dataLen);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setBufferSize(int size) {
		bufferSize = size;
	}
}
