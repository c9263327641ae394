// Stand-in for the Baidu location SDK: options of a location request.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * openGps and coorType are only stored; the stub's client reads scanSpan alone.
	 */
	boolean openGps;
	String coorType;
	/** 定位间隔(毫秒)，小于 1000 时只定位一次。 */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
