/*
 * Row of the local log table: an int id, the log text, a long creation time and an int upload
 * flag. The flag has a setter but no getter here.
 */
package com.valvavan.dailuobo.entity;

/**
 * 本地日志表中的一条记录
 */
public class LogTableEntity {

	private int id;
	private String content;
	private long createTime;
	private int isUpload;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
