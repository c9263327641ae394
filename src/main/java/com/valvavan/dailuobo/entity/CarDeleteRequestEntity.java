/*
 * A write-only item holding product id, spec id and type strings; it has setters but no getters.
 */
package com.valvavan.dailuobo.entity;

/**
 * 删除购物车商品的请求项
 */
public class CarDeleteRequestEntity {

	private String cityProductId;
	private String specId;
	private String type;

	public void setCityProductId(String cityProductId) {
		this.cityProductId = cityProductId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
