/*
 * Holds one cart line with read-only product, price, display and icon fields. num is the only
 * field with a setter, so quantity is the one value changed locally.
 */
package com.valvavan.dailuobo.entity;

/**
 * 购物车商品
 */
public class CarEntity {

	private String productId;
	private String specId;
	private String showName;
	private String productStatus;
	/**
	 * The quantity is held as a string, so callers must parse it to do arithmetic.
	 */
	private String num;
	private String realPrice;
	private String realPriceDetail;
	private String avgPriceDetail;
	private String weightDetail;
	private String numberDetail;
	private String iconPic;
	private String iconTips;
	/**
	 * threshold is the only int field, and it stays 0 when never set.
	 */
	private int threshold;

	public String getProductId() {
		return productId;
	}

	public String getSpecId() {
		return specId;
	}

	public String getShowName() {
		return showName;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRealPrice() {
		return realPrice;
	}

	public String getRealPriceDetail() {
		return realPriceDetail;
	}

	public String getAvgPriceDetail() {
		return avgPriceDetail;
	}

	public String getWeightDetail() {
		return weightDetail;
	}

	public String getNumberDetail() {
		return numberDetail;
	}

	public String getIconPic() {
		return iconPic;
	}

	public String getIconTips() {
		return iconTips;
	}

	public int getThreshold() {
		return threshold;
	}
}
