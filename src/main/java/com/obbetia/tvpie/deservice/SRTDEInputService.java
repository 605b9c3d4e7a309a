/*
 * Passes action and params strings on the InputService channel. sendInput packs them into an
 * SRTDEBCData for sendData. onProcessData unpacks the same two keys and hands them to the
 * registered listener, and it drops the data when there is no listener.
 */
package com.obbetia.tvpie.deservice;

/*
 * data protocol
 * 
 * Input Service 数据格式 action=string;params=string;
 */

public class SRTDEInputService extends SRTDEService {

	public SRTDEInputService() {
		super("InputService");
	}

	public void sendInput(String action, String params) {
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("action", action);
		data.addValue("params", params);
		sendData(data.toByteArray());
	}

	@Override
	public void onProcessData(String target, byte[] data, int dataLen) {

		// The registered listener must implement SRTDEInputListener.
		SRTDEInputListener inputListener = (SRTDEInputListener) listener;

		if (inputListener != null) {
			SRTDEBCData dataBuf = new SRTDEBCData(data, dataLen);
			inputListener.onInput(dataBuf.getStringValue("action"), dataBuf.getStringValue("params"));
		}
	}

	public interface SRTDEInputListener extends SRTDEServiceListener {
		public void onInput(String action, String params);
	}
}
