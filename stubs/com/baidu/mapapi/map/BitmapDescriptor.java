// Stand-in for the Baidu map SDK: a marker icon, kept as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	/** 没有加载位图，无需释放。 */
	public void recycle() {
	}
}
