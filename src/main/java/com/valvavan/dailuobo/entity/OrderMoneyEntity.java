/*
 * Read-only money-breakdown item: product name and URL, an upper-limit flag, ordered and actual
 * weight, and ordered and actual price, all strings. The spellings weigth and actualWeigth also
 * set the getter names.
 */
package com.valvavan.dailuobo.entity;

/**
 * 订单金额明细中的商品
 */
public class OrderMoneyEntity {

	private String productName;
	private String productUrl;
	private String isUpperLimitCharge;
	private String weigth;
	private String actualWeigth;
	private String price;
	private String actualPrice;

	public String getProductName() {
		return productName;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public String getIsUpperLimitCharge() {
		return isUpperLimitCharge;
	}

	public String getWeigth() {
		return weigth;
	}

	public String getActualWeigth() {
		return actualWeigth;
	}

	public String getPrice() {
		return price;
	}

	public String getActualPrice() {
		return actualPrice;
	}
}
