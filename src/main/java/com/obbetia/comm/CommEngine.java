package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.PushEngine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to the push server at the push socket URL ("host:port"). A reader thread
 * per connection hands each frame to the PushEngine; when a connection that is still the current
 * one ends, the net controller is told it was lost.
 */
public class CommEngine {
	private static final int CONNECT_TIMEOUT = 10000;
	private final PushEngine pushEngine;
	private volatile String pushSocketURL;
	private Socket socket;
	private DataOutputStream out;

	public CommEngine(PushEngine pushEngine) {
		this.pushEngine = pushEngine;
	}

	public void setPushSocketURL(String url) {
		pushSocketURL = url;
	}

	/** Closes any current connection and opens a new one; false when it can't be opened. */
	public boolean connect() {
		close();
		String url = pushSocketURL;
		int colon = url.lastIndexOf(':');
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(url.substring(0, colon),
					Integer.parseInt(url.substring(colon + 1))), CONNECT_TIMEOUT);
			synchronized (this) {
				socket = s;
				out = new DataOutputStream(s.getOutputStream());
			}
		} catch (IOException e) {
			Logger.i("gqw-p, connect " + url + " failed: " + e);
			try {
				s.close();
			} catch (IOException e1) {
			}
			return false;
		}
		Logger.i("gqw-p, connected to " + url);
		final Socket reading = s;
		new Thread("PushReader") {
			public void run() {
				read(reading);
			}
		}.start();
		return true;
	}

	/** Sends one frame on the current connection; false when there is none or it fails. */
	public synchronized boolean send(short cmd, byte[] body) {
		if (out == null) {
			return false;
		}
		try {
			out.writeInt(2 + body.length);
			out.writeShort(cmd);
			out.write(body);
			out.flush();
			return true;
		} catch (IOException e) {
			Logger.i("gqw-p, send failed: " + e);
			return false;
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			out = null;
		}
	}

	private synchronized boolean isCurrent(Socket s) {
		return socket == s;
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				int length = in.readInt();
				short cmd = in.readShort();
				byte[] body = new byte[length - 2];
				in.readFully(body);
				pushEngine.onFrame(cmd, body);
			}
		} catch (Exception e) {
			// End of stream, a broken connection or a frame that does not decode.
			Logger.i("gqw-p, connection ended: " + e);
		}
		if (isCurrent(s)) {
			Sky.netController.connectionLost();
		}
	}
}
