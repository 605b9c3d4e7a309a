package com.obbetia.tvpie.deservice;

import java.io.IOException;
import java.util.HashMap;

/**
 * The base of a service provider (the TV): its name, version and services by name. It runs an
 * SRTDEAliveService with the phone that connects to it, and that service's callbacks are the
 * connection state reported to the provider listener.
 */
public abstract class SRTDEServiceProvider {

	protected String spName;
	protected int versionCode;
	protected HashMap<String, SRTDEService> services = new HashMap<String, SRTDEService>();
	// The ip part of a "name|type|ip" (or "ip") nick name: the interface to listen on.
	protected String curIp = null;
	private SRTServiceProviderListener listener = null;

	public SRTDEServiceProvider(String nickName, int version) throws IOException {
		spName = nickName;
		versionCode = version;
		String[] parts = nickName.split("\\|");
		curIp = parts[parts.length - 1];

		addService(new SRTDEAliveService(new SRTDEAliveService.SRTAliveListener() {
			@Override
			public void onDead() {
				if (listener != null)
					listener.onDisconnected();
			}

			@Override
			public void onAlive(String target) {
				if (listener != null)
					listener.onConnected(target);
			}

			@Override
			public void onInterrupted() {
				if (listener != null)
					listener.onInterrupted();
			}

			@Override
			public void onRecovered(String target) {
				if (listener != null)
					listener.onRecovered(target);
			}

			// The phone said bye: its services are dropped too.
			@Override
			public void onDisConnected(String targetNickName) {
				disconnect();
				if (listener != null)
					listener.onDisconnected();
			}
		}));
	}

	public void setListener(SRTServiceProviderListener listener) {
		this.listener = listener;
	}

	public void addService(SRTDEService service) {
		services.put(service.getName(), service);
	}

	// Listening blocks, so it runs on a thread of its own until stop.
	public void init() {
		Thread listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		});
		listenThread.setName("SPListen");
		listenThread.start();
	}

	public void disconnect() {
		for (SRTDEService service : services.values()) {
			if (service.getConnector() != null) {
				service.getConnector().disconnect();
			}
		}
	}

	public void cleanup() {
		stop();
		services.clear();
	}

	protected abstract void listen();

	protected abstract void broadcast();

	protected abstract void stop();

	public interface SRTServiceProviderListener {
		public void onConnected(String target);

		public void onDisconnected();

		public void onInterrupted();

		public void onRecovered(String target);
	}
}
