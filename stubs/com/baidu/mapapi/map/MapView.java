// Stand-in for the Baidu map SDK: a plain view that owns one BaiduMap and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 没有绘制，所以生命周期回调无事可做。 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
