// Stand-in for the Baidu map SDK: a marker icon (nothing is drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}

	/** 没有加载位图，无需释放。 */
	public void recycle() {
	}
}
