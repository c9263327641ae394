/*
 * Read-only order line holding product name, quantity and price, all as unparsed strings.
 */
package com.valvavan.dailuobo.entity;

/**
 * 订单中的商品
 */
public class FoodPaperEntity {

	private String productName;
	private String num;
	private String price;

	public String getProductName() {
		return productName;
	}

	public String getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}
}
