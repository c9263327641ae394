/*
 * Product detail record holding descriptive text, images, status, door-delivery values, price
 * descriptions and two int counts. Name, subtitle, memo, images, status, type, corner tip and the
 * door fields can be overwritten. The id can be written but never read back. The price, weight,
 * number and limit descriptors, the specId and the two counts are read-only. Nothing is parsed or
 * checked here, so prices and flags stay exactly the strings supplied.
 */
package com.valvavan.dailuobo.entity;

/**
 * 商品详情
 */
public class FoodDetialEntity {

	private String id;
	private String specId;
	private String name;
	private String subTitle;
	private String memo;
	/**
	 * Held as one string even though the name is plural; this class does not split it into URLs.
	 */
	private String imgUrls;
	private String productStatus;
	private String productType;
	private String cornerTip;
	private String doorDes;
	private String doorFee;
	private String isHave;
	private String isUpperLimitCharge;
	private String realPriceDesc;
	private String avgPriceDesc;
	private String weightDesc;
	private String numDesc;
	/**
	 * These ints default to 0 when not supplied, unlike the string fields, which default to null.
	 */
	private int threshold;
	private int cartNum;

	public void setId(String id) {
		this.id = id;
	}

	public String getSpecId() {
		return specId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getCornerTip() {
		return cornerTip;
	}

	public void setCornerTip(String cornerTip) {
		this.cornerTip = cornerTip;
	}

	public String getDoorDes() {
		return doorDes;
	}

	public void setDoorDes(String doorDes) {
		this.doorDes = doorDes;
	}

	public String getDoorFee() {
		return doorFee;
	}

	public void setDoorFee(String doorFee) {
		this.doorFee = doorFee;
	}

	public String getIsHave() {
		return isHave;
	}

	public String getIsUpperLimitCharge() {
		return isUpperLimitCharge;
	}

	public String getRealPriceDesc() {
		return realPriceDesc;
	}

	public String getAvgPriceDesc() {
		return avgPriceDesc;
	}

	public String getWeightDesc() {
		return weightDesc;
	}

	public String getNumDesc() {
		return numDesc;
	}

	public int getThreshold() {
		return threshold;
	}

	public int getCartNum() {
		return cartNum;
	}
}
