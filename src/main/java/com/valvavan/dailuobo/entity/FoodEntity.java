/*
 * Product list item whose server values (ids, name, prices, status, type, tips and two int counts)
 * are read-only. The part fields and the show flag have setters, so one object can also carry
 * section data. The cart count is the only server value with a setter, so the quantity can be
 * updated without a reload.
 */
package com.valvavan.dailuobo.entity;

/**
 * 商品列表项；part 开头的字段由首页按板块展开时在本地填写
 */
public class FoodEntity {

	private String id;
	private String productId;
	private String specId;
	private String name;
	private String subTitle;
	private String imgUrl;
	/**
	 * Both prices are strings, so any comparison or arithmetic has to parse them first.
	 */
	private String displayPrice;
	private String originalPrice;
	private String productStatus;
	private String productType;
	private String iconTips;
	/**
	 * threshold and prodCartNum default to 0, and nothing here keeps the cart count at or below
	 * threshold.
	 */
	private int threshold;
	private int prodCartNum;
	private String partId;
	private String partName;
	/**
	 * Named partImg here but partImgUrl on HomeFoodEntity, so code copying section data must map
	 * one onto the other.
	 */
	private String partImg;
	private String partType;
	private String partUrl;
	private String partIconUrl;
	/**
	 * Local display flag, false until set.
	 */
	private boolean show;

	public String getId() {
		return id;
	}

	public String getProductId() {
		return productId;
	}

	public String getSpecId() {
		return specId;
	}

	public String getName() {
		return name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDisplayPrice() {
		return displayPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getProductType() {
		return productType;
	}

	public String getIconTips() {
		return iconTips;
	}

	public int getThreshold() {
		return threshold;
	}

	public int getProdCartNum() {
		return prodCartNum;
	}

	public void setProdCartNum(int prodCartNum) {
		this.prodCartNum = prodCartNum;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getPartImg() {
		return partImg;
	}

	public void setPartImg(String partImg) {
		this.partImg = partImg;
	}

	public String getPartType() {
		return partType;
	}

	public void setPartType(String partType) {
		this.partType = partType;
	}

	public String getPartUrl() {
		return partUrl;
	}

	public void setPartUrl(String partUrl) {
		this.partUrl = partUrl;
	}

	public String getPartIconUrl() {
		return partIconUrl;
	}

	public void setPartIconUrl(String partIconUrl) {
		this.partIconUrl = partIconUrl;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
