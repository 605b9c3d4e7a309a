/*
 * Carries attribute queries and answers on the InfoService channel as action, attribute and value
 * entries of an SRTDEBCData. queryInfo hands action=query to sendData, and notifyInfo, which
 * onNotifyInfo also reaches, hands action=info with a value. onProcessData unpacks incoming data:
 * it answers a query to the target it came from and passes an info to the listener.
 */
package com.obbetia.tvpie.deservice;

/*
 * data protocol
 * 
 * Info Service 数据格式 action=query;attribute=string;  action=info;attribute=string;value=string;
 */

public class SRTDEInfoService extends SRTDEService implements SRTDENotifyListener {

	public SRTDEInfoService() {
		super("InfoService");
	}

	public void queryInfo(String attribute) {
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("action", "query");
		data.addValue("attribute", attribute);
		sendData(data.toByteArray());
	}

	public void notifyInfo(String attribute, String value) {
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("action", "info");
		data.addValue("attribute", attribute);
		data.addValue("value", value);
		sendData(data.toByteArray());
	}

	@Override
	public void onNotifyInfo(String attribute, String value) {
		// The TV's pushed info goes out as a plain notifyInfo with no target.
		notifyInfo(attribute, value);
	}

	@Override
	public void onProcessData(String target, byte[] data, int dataLen) {

		// The registered listener must implement SRTDEInfoListener. A query is answered with an
		// info of the same attribute, unless the listener has no answer (null).
		SRTDEInfoListener infoListener = (SRTDEInfoListener) listener;

		if (infoListener != null) {
			SRTDEBCData dataBuf = new SRTDEBCData(data, dataLen);
			// The attribute is read before the action check because both branches use it.
			String attribute = dataBuf.getStringValue("attribute");
			if (dataBuf.getStringValue("action").equals("query")) {
				String value = infoListener.onQueryInfo(attribute);
				if (value != null) {
					SRTDEBCData reply = new SRTDEBCData();
					reply.addValue("action", "info");
					reply.addValue("attribute", attribute);
					reply.addValue("value", value);
					// The reply goes through the two-argument sendData with the asking target,
					// unlike queryInfo and notifyInfo, which use the one-argument form.
					sendData(target, reply.toByteArray());
				}
			} else if (dataBuf.getStringValue("action").equals("info")) {
				// Data whose action is neither query nor info is ignored.
				infoListener.onReceiveInfo(attribute, dataBuf.getStringValue("value"));
			}
		}
	}

	public interface SRTDEInfoListener extends SRTDEServiceListener {
		public void onReceiveInfo(String attribute, String value);

		public String onQueryInfo(String attribute);
	}
}
