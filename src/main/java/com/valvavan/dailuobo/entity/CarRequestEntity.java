/*
 * A write-only checkout item carrying product id, spec id and quantity as strings, set through
 * setters with no getters.
 */
package com.valvavan.dailuobo.entity;

/**
 * 去结算时提交的购物车商品
 */
public class CarRequestEntity {

	private String productId;
	private String specId;
	private String num;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
