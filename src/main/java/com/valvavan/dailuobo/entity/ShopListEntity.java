/*
 * Shop record with a read-only id, photo, opening time, phone, tip and distance description. Name,
 * address, coordinates, distance, the used flag and the show flag can be set. Coordinates and
 * distance are strings, so computing a distance means parsing latitude and longitude, and
 * setDistance stores the result as text.
 */
package com.valvavan.dailuobo.entity;

/**
 * 门店
 */
public class ShopListEntity {

	private String shopId;
	private String shopName;
	private String shopPhoto;
	private String shopTime;
	private String address;
	private String mobile;
	private String tip;
	private String latitude;
	private String longitude;
	private String distance;
	private String distanceDesc;
	private String isUsed;
	/**
	 * Local boolean, false by default, separate from the isUsed string.
	 */
	private boolean show;

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopPhoto() {
		return shopPhoto;
	}

	public String getShopTime() {
		return shopTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTip() {
		return tip;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistanceDesc() {
		return distanceDesc;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
