/*
 * Write-only request for an order review: text, image URL string, file name and the rated items.
 * With no getters, the values are only readable through reflection.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 提交订单评价的请求
 */
public class EvaluateOrderEntity {

	private String orderNo;
	private String context;
	private String imgUrlStr;
	private String fileName;
	private ArrayList<EvaluteEntity> specList;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setImgUrlStr(String imgUrlStr) {
		this.imgUrlStr = imgUrlStr;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSpecList(ArrayList<EvaluteEntity> specList) {
		this.specList = specList;
	}
}
