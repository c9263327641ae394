/*
 * Read-only home section: id, name, image, type, link and icon strings, followed by the products
 * listed under it. FoodEntity has matching part fields with setters, so a caller can copy these
 * values onto each product when flattening sections.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 首页商品板块
 */
public class HomeFoodEntity {

	private String partId;
	private String partName;
	private String partImgUrl;
	private String partType;
	private String partUrl;
	private String partIconUrl;
	private ArrayList<FoodEntity> partProduct;

	public String getPartId() {
		return partId;
	}

	public String getPartName() {
		return partName;
	}

	public String getPartImgUrl() {
		return partImgUrl;
	}

	public String getPartType() {
		return partType;
	}

	public String getPartUrl() {
		return partUrl;
	}

	public String getPartIconUrl() {
		return partIconUrl;
	}

	public ArrayList<FoodEntity> getPartProduct() {
		return partProduct;
	}
}
