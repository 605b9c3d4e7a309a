package com.obbetia.push.inter;

/**
 * What the push client needs from the app: the handler of each received message, and the user ID
 * and MAC address it logs in with.
 */
public interface HandMsgListener {
	void handMsg(MessageData messageData);

	String getSystemMac();

	long getUserIDFromApp();
}
