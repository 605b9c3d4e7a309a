package com.obbetia.tvpie.deservice;

/**
 * The base of a service: a name, a listener and a connector to the peer. The service is the
 * connector's listener, so data the connector receives arrives at onProcessData and its connect
 * and disconnect reach the service listener as onServiceActived and onServiceDeactived.
 */
public abstract class SRTDEService implements SRTDEConnector.SRTDEConnectorListener {

	private String serviceName;
	protected SRTDEServiceListener listener = null;
	protected SRTDEConnector connector = null;

	public SRTDEService(String name) {
		serviceName = name;
	}

	public String getName() {
		return serviceName;
	}

	public void setListener(SRTDEServiceListener listener) {
		this.listener = listener;
	}

	public SRTDEConnector getConnector() {
		return connector;
	}

	public void setConnector(SRTDEConnector connector) {
		this.connector = connector;
		connector.setListener(this);
	}

	public boolean isActive() {
		return connector != null && connector.isConnected();
	}

	// Data is sent only while the connector is connected; otherwise it is dropped.
	public void sendData(byte[] data) {
		if (isActive()) {
			connector.send(data, 0, data.length);
		}
	}

	public void sendData(String target, byte[] data) {
		if (isActive()) {
			connector.send(target, data, 0, data.length);
		}
	}

	public abstract void onProcessData(String target, byte[] data, int dataLen);

	@Override
	public void onReceiveBye(String targetNickName) {

	}

	@Override
	public void onReceiveData(String target, byte[] data, final int dataLen) {
		onProcessData(target, data, dataLen);
	}

	@Override
	public void onConnect(String nickName) {
		if (listener != null) {
			listener.onServiceActived(this, nickName);
		}
	}

	@Override
	public void onDisconnect(String nickName) {
		if (listener != null) {
			listener.onServiceDeactived(this, nickName);
		}
	}

	public interface SRTDEServiceListener {
		public void onServiceActived(SRTDEService service, String targetName);

		public void onServiceDeactived(SRTDEService service, String targetName);
	}
}
