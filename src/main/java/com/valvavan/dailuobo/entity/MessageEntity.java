/*
 * Message record with full getters and setters, so it can be filled field by field. The int id is
 * separate from the string msgId. type, msgType and read are ints that default to 0, so an unset
 * read value cannot be told apart from an explicit 0.
 */
package com.valvavan.dailuobo.entity;

/**
 * 推送消息（极光推送的附加字段），保存在本地 message 表
 */
public class MessageEntity {

	private int id;
	private String msgId;
	private String title;
	private String content;
	/**
	 * A long, unlike the string times on the other records here.
	 */
	private long createTime;
	private String scheme;
	private int type;
	private int msgType;
	private int read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
