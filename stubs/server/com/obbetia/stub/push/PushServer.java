package com.obbetia.stub.push;

import com.obbetia.comm.GetServerIpFromDNS;
import com.obbetia.ice.codec.IceInputStream;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.ice.codec.IceStruct;
import com.obbetia.mobile.push.PushEngine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tordelio.AccessServer;
import tordelio.BroadcastMsg;
import tordelio.GetKeyResp;
import tordelio.UsrMsg;

/**
 * Stand-in for the maker's push server (access server): on 127.0.0.1, TCP port 9300 takes logins
 * (answered by GetKeyResp, reply code 0) and carries messages to the TV, UDP port 9300 takes
 * heartbeats. Commands, one a line, from stdin or from another shell through control port 9301:
 *   send USERID TEXT    the text as a UsrMsg to that user's connection
 *   broadcast TEXT      the text as a BroadcastMsg to every connection
 *   drop USERID         close that user's connection
 *   list                logged-in users and their last heartbeat
 * Run: java -cp target/classes:target/test-classes com.obbetia.stub.push.PushServer
 * Send from another shell: the same command with the command line as arguments.
 */
public class PushServer {
	public static final int PORT = GetServerIpFromDNS.C2S_PORT;
	public static final int CONTROL_PORT = 9301;

	private final Map<Long, Socket> clients = new ConcurrentHashMap<>();
	/** User ID to the time of its last heartbeat. */
	public final Map<Long, Long> heartbeats = new ConcurrentHashMap<>();
	private ServerSocket server;
	private ServerSocket control;
	private DatagramSocket udp;
	private long msgId = 0;

	public void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(lo, PORT));
		control = new ServerSocket();
		control.setReuseAddress(true);
		control.bind(new InetSocketAddress(lo, CONTROL_PORT));
		udp = new DatagramSocket(new InetSocketAddress(lo, PORT));
		thread(() -> {
			while (true) {
				Socket s = server.accept();
				thread(() -> serve(s));
			}
		});
		thread(() -> {
			while (true) {
				Socket s = control.accept();
				thread(() -> {
					try (s) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
						out.write(command(in.readLine()) + "\n");
						out.flush();
					}
				});
			}
		});
		thread(() -> {
			byte[] buf = new byte[1500];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
				long user = new IceInputStream(data).read(0L, 0, true);
				heartbeats.put(user, System.currentTimeMillis());
				System.out.println("heartbeat from user " + user);
			}
		});
		System.out.println("push server on 127.0.0.1:" + PORT + " (TCP, UDP), control port " + CONTROL_PORT);
	}

	public void stop() throws IOException {
		server.close();
		control.close();
		udp.close();
		for (Socket s : clients.values()) {
			s.close();
		}
	}

	/** Runs one command line and returns its answer. */
	public synchronized String command(String line) {
		try {
			return run(line);
		} catch (IOException e) {
			return "failed: " + e;
		}
	}

	private String run(String line) throws IOException {
		String[] w = line == null ? new String[0] : line.trim().split(" ", 3);
		if (w.length == 3 && w[0].equals("send")) {
			Socket s = clients.get(Long.valueOf(w[1]));
			if (s == null) {
				return "user " + w[1] + " is not connected";
			}
			msgId++;
			send(s, PushEngine.CMD_USR_MSG, new UsrMsg(msgId, System.currentTimeMillis() / 1000, msgId,
					w[2].getBytes(StandardCharsets.UTF_8), "stub", (byte) 0));
			return "sent to user " + w[1];
		}
		if (w.length >= 2 && w[0].equals("broadcast")) {
			String text = line.trim().substring("broadcast ".length());
			msgId++;
			BroadcastMsg msg = new BroadcastMsg(msgId, System.currentTimeMillis() / 1000, msgId,
					text.getBytes(StandardCharsets.UTF_8), "stub", (byte) 0);
			for (Socket s : clients.values()) {
				send(s, PushEngine.CMD_BROADCAST_MSG, msg);
			}
			return "broadcast to " + clients.size() + " users";
		}
		if (w.length == 2 && w[0].equals("drop")) {
			Socket s = clients.remove(Long.valueOf(w[1]));
			if (s == null) {
				return "user " + w[1] + " is not connected";
			}
			s.close();
			return "dropped user " + w[1];
		}
		if (w.length == 1 && w[0].equals("list")) {
			StringBuilder sb = new StringBuilder("users:");
			for (Long user : clients.keySet()) {
				Long beat = heartbeats.get(user);
				sb.append(' ').append(user).append(beat == null ? "" : " (heartbeat "
						+ (System.currentTimeMillis() - beat) / 1000 + " s ago)");
			}
			return sb.toString();
		}
		return "commands: send USERID TEXT | broadcast TEXT | drop USERID | list";
	}

	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		Long user = null;
		try {
			while (true) {
				int length = in.readInt();
				short cmd = in.readShort();
				byte[] body = new byte[length - 2];
				in.readFully(body);
				IceInputStream is = new IceInputStream(body);
				if (cmd == PushEngine.CMD_LOGIN) {
					user = is.read(0L, 0, true);
					System.out.println("login: user " + user + ", mac " + is.readString(1, true));
					Socket old = clients.put(user, s);
					if (old != null && old != s) {
						old.close();
					}
					send(s, PushEngine.CMD_GET_KEY_RESP, new GetKeyResp((byte) 0, new byte[0], new AccessServer(), null));
				} else if (cmd == PushEngine.CMD_STAT) {
					System.out.println("stat from user " + user + ": " + is.readString(0, true));
				}
			}
		} catch (IOException | RuntimeException e) {
			if (user != null && clients.remove(user, s)) {
				System.out.println("user " + user + " disconnected");
			}
			s.close();
		}
	}

	private void send(Socket s, short cmd, IceStruct body) throws IOException {
		IceOutputStream os = new IceOutputStream();
		body.writeTo(os);
		byte[] data = os.toByteArray();
		synchronized (s) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(2 + data.length);
			out.writeShort(cmd);
			out.write(data);
			out.flush();
		}
	}

	private interface Body {
		void run() throws IOException;
	}

	private static void thread(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (IOException e) {
				// The socket was closed (stop, drop) or the peer went away.
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), CONTROL_PORT)) {
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				out.write(String.join(" ", args) + "\n");
				out.flush();
				System.out.println(new BufferedReader(new InputStreamReader(s.getInputStream(),
						StandardCharsets.UTF_8)).readLine());
			}
			return;
		}
		PushServer p = new PushServer();
		p.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println(p.command(line));
		}
		// stdin closed (e.g. started in the background): keep serving.
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
