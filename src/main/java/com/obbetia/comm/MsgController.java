package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;
import com.obbetia.mobile.push.Connector;
import com.obbetia.push.inter.MessageData;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Hands the text of each received message to the app's message handler, on the timer tick. */
public class MsgController {
	private final ConcurrentLinkedQueue<byte[]> received = new ConcurrentLinkedQueue<byte[]>();

	/** Called on the socket's reader thread with a message's sContent. */
	public void addMsg(byte[] content) {
		received.add(content);
	}

	public void onTimer() {
		byte[] content;
		while ((content = received.poll()) != null) {
			String text = new String(content, StandardCharsets.UTF_8);
			Logger.i("gqw-p, message: " + text);
			Connector.getConnector().getHandMsgListener().handMsg(new MessageData(text));
		}
	}
}
