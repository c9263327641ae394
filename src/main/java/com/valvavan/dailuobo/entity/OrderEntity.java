/*
 * Read-only order summary that GetFoodFragment fills from JSON through Gson. Every value,
 * including prices, state and the countdown seconds, is a string. Only remanderSecond has a
 * setter, so a countdown can be written back into the same object.
 */
package com.valvavan.dailuobo.entity;

/**
 * 订单列表项
 */
public class OrderEntity {

	private String orderNo;
	/**
	 * GetFoodFragment compares this with "1" to pick OrderDetialActivity; any other value,
	 * including null, opens DoorOrderDetailActivity.
	 */
	private String orderType;
	private String orderState;
	private String childStatus;
	private String alreadySee;
	private String orderImgUrl;
	private String totalFee;
	private String perPrice;
	private String actualPrice;
	private String remanderSecond;
	private String storeId;
	private String storeName;
	private String pickupCode;
	private String pickupTime;

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getChildStatus() {
		return childStatus;
	}

	public String getAlreadySee() {
		return alreadySee;
	}

	public String getOrderImgUrl() {
		return orderImgUrl;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getPerPrice() {
		return perPrice;
	}

	public String getActualPrice() {
		return actualPrice;
	}

	public String getRemanderSecond() {
		return remanderSecond;
	}

	public void setRemanderSecond(String remanderSecond) {
		this.remanderSecond = remanderSecond;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getPickupCode() {
		return pickupCode;
	}

	public String getPickupTime() {
		return pickupTime;
	}
}
