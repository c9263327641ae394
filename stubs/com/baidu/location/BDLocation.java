// Stand-in for the Baidu location SDK: one reported place (or the no-fix shape).
package com.baidu.location;

/**
 * 一次定位结果。没有定位时经纬度都是 4.9E-324 (Double.MIN_VALUE)，城市为 null，
 * 调用方把整数部分为 0 的坐标当作定位失败。
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;

	BDLocation(double latitude, double longitude, String city, String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	/** 精度半径(米)：设置给出的位置是精确的，所以为 0。 */
	public float getRadius() {
		return 0;
	}
}
