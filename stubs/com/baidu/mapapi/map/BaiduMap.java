// Stand-in for the Baidu map SDK: keeps the markers, info window, status, location and listener the app gives it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** 点击标注的回调。 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private MapStatus mapStatus;
	private MyLocationData locationData;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		// Any overlay that is not a MarkerOptions throws ClassCastException here, while Baidu's
		// map also accepts lines and shapes.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/** 清除所有标注和信息窗。 */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, update.zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** 不画定位图层：位置数据由 setMyLocationData 保存。 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// Only stored; nothing taps this map, so nothing here calls the listener.
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
