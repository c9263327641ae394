/*
 * Request body for confirming an order, filled by a run of setters before it is handed off. Every
 * field is private and there are no getters, so the values can only be read through reflection,
 * for example by a JSON serializer that uses field names as keys. Renaming a field therefore
 * changes what a reader sees. Prices, ids and flags all stay the strings they were given.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 确认订单的请求
 */
public class ConfirmOrderEntity {

	private String orderNo;
	private String storeId;
	private String customName;
	private String actualPrice;
	private String pickupId;
	private String pickupTime;
	private String pickupTypeId;
	private String couponId;
	private String couponDesc;
	private String isWilling;
	private String doorId;
	private String doorFee;
	private String type;
	/**
	 * The setter keeps the caller's list by reference, so later edits to that list show up here.
	 */
	private ArrayList<FoodPaperEntity> specList;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setActualPrice(String actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setPickupId(String pickupId) {
		this.pickupId = pickupId;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public void setPickupTypeId(String pickupTypeId) {
		this.pickupTypeId = pickupTypeId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public void setIsWilling(String isWilling) {
		this.isWilling = isWilling;
	}

	public void setDoorId(String doorId) {
		this.doorId = doorId;
	}

	public void setDoorFee(String doorFee) {
		this.doorFee = doorFee;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSpecList(ArrayList<FoodPaperEntity> specList) {
		this.specList = specList;
	}
}
