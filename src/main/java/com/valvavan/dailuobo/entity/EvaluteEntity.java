/*
 * Item row in an order review. The product strings are read-only, while the two star counts are
 * ints with setters, so a rating can be changed in place.
 */
package com.valvavan.dailuobo.entity;

/**
 * 订单评价中的商品
 */
public class EvaluteEntity {

	private String productName;
	private String productIcon;
	private String productImageUrl;
	private String price;
	private String num;
	private String count;
	/**
	 * Both star counts start at 0 until set, and nothing here limits their range.
	 */
	private int starNum;
	private int starCount;

	public String getProductName() {
		return productName;
	}

	public String getProductIcon() {
		return productIcon;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public String getCount() {
		return count;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}
}
