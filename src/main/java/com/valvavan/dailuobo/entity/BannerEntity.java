/*
 * Holds one home-page banner through read-only getters: id, name, type, image address, target
 * address, product status and a city product id.
 */
package com.valvavan.dailuobo.entity;

/**
 * 首页轮播图
 */
public class BannerEntity {

	private String bannerId;
	private String bannerName;
	private String bannerType;
	private String imgUrl;
	private String targetUrl;
	private String productStatus;
	private String cityProductId;

	public String getBannerId() {
		return bannerId;
	}

	public String getBannerName() {
		return bannerName;
	}

	public String getBannerType() {
		return bannerType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getCityProductId() {
		return cityProductId;
	}
}
