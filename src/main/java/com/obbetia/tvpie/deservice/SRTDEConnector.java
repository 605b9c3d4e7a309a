/*
 * Abstract transport. Subclasses supply connect, send, disconnect, the connection state and the
 * buffer size, and report incoming data and peer events through the listener stored by
 * setListener.
 */
package com.obbetia.tvpie.deservice;

public abstract class SRTDEConnector {
	
	protected SRTDEConnectorListener connListener;
	public void setListener(SRTDEConnectorListener listener) {
		this.connListener = listener;
	}
	
	public abstract void connect(String url, String target, int port);

	public abstract void disconnect();

	/**
	 * Sends dataLen bytes of data starting at index dataStart. The overload with target names the
	 * receiving peer.
	 */
	public abstract void send(byte[] data, int dataStart, int dataLen);

	public abstract void send(String target, byte[] data, int dataStart, int dataLen);

	public abstract boolean isConnected();

	public abstract void setBufferSize(int size);

	/**
	 * Callbacks a connector raises: data received with its valid length, peers connecting or
	 * disconnecting by nickname, and a peer's bye.
	 */
	public interface SRTDEConnectorListener {

		public void onReceiveData(String target, byte[] data, final int dataLen);

		public void onConnect(String nickName);

		public void onDisconnect(String nickName);
		public void onReceiveBye(String targetNickName);

	}
}
