/*
 * Holds one city with its id, names and shop fields, and only cityName has a setter.
 * SelectHomeActivity shows getCityName in each row and returns it together with getCityId.
 */
package com.valvavan.dailuobo.entity;

/**
 * 城市及其门店
 */
public class CityEntity {

	private String cityId;
	private String cityName;
	private String baiduCityName;
	private String shopCount;
	private String shopId;
	private String shopName;

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getBaiduCityName() {
		return baiduCityName;
	}

	public String getShopCount() {
		return shopCount;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}
}
