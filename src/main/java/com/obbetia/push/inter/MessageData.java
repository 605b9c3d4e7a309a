package com.obbetia.push.inter;

/** One message received from the push server: its content as text. */
public class MessageData {
	private final String messageContent;

	public MessageData(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageContent() {
		return messageContent;
	}
}
