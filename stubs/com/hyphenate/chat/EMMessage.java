// Stand-in for the Hyphenate chat SDK: a chat message (type, sender and body text).
package com.hyphenate.chat;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
	}

	private final Type type;
	private final String from;
	private final String body;

	/**
	 * @param body 文本消息的内容，其他类型为文件名或地址
	 */
	public EMMessage(Type type, String from, String body) {
		this.type = type;
		this.from = from;
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getBody() {
		// A String here, where Hyphenate's getBody returns an EMMessageBody.
		return body;
	}
}
