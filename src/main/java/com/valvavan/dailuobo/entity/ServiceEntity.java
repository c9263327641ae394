/*
 * Read-only after-sales record: service and order numbers, order type, request text, pictures,
 * apply time, status, reply, reply URL and result. All are strings with no setters, and pics is a
 * single string, not a list.
 */
package com.valvavan.dailuobo.entity;

/**
 * 售后服务单
 */
public class ServiceEntity {

	private String serviceNo;
	private String orderNo;
	private String orderType;
	private String content;
	private String pics;
	private String applyTime;
	private String status;
	private String reply;
	private String replyUrl;
	private String result;

	public String getServiceNo() {
		return serviceNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getContent() {
		return content;
	}

	public String getPics() {
		return pics;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getStatus() {
		return status;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyUrl() {
		return replyUrl;
	}

	public String getResult() {
		return result;
	}
}
