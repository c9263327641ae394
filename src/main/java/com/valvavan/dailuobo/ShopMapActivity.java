/*
 * Shows one shop's location on a Baidu map, using the name, address, latitude and longitude passed
 * in as intent string extras. The map is centred on the shop at zoom 15 with a green marker.
 * Tapping the marker opens an info window with the name and the address wrapped into lines of 20
 * characters. Lifecycle calls are forwarded to the MapView, and the back item in the top bar
 * finishes the activity.
 */
package com.valvavan.dailuobo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;

public class ShopMapActivity extends SuperActivity {
	private MapView mapView;
	private BaiduMap mBaiduMap;
	/**
	 * Built once per activity instance and reused by initOverlay as the marker icon.
	 */
	private BitmapDescriptor overlayGreenBD = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_green);
	/**
	 * Inflated on the first marker tap and reused on later taps; its tag holds the
	 * InfoWindowViewHander with the looked-up child views.
	 */
	private View infowindowView;
	/**
	 * These fields start empty and are replaced only when the intent carries extras.
	 */
	private String address="";
	private String name="";
	private String lat="";
	private String lon="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_shopmap);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		// initData must run first because initBar shows name and initView/initOverlay parse lat
		// and lon; setLinstener needs mBaiduMap, which initView assigns.
		initData();
		initBar();
		initView();
		setLinstener();
		initOverlay();
	}
	
	/**
	 * All four values are read as strings, so the coordinates arrive as text and are parsed later
	 * with Double.parseDouble.
	 */
	private void initData() {
		if (this.getIntent().getExtras() != null) {
			name = this.getIntent().getExtras().getString("name");
			address = this.getIntent().getExtras().getString("address");
			lat = this.getIntent().getExtras().getString("lat");
			lon = this.getIntent().getExtras().getString("lon");
		}
	}
	
	/**
	 * 初始化titlebar
	 */
	private void initBar() {
		RelativeLayout view  = (RelativeLayout)findViewById(R.id.topbar);
		TextView topTitle = (TextView)view.findViewById(R.id.top_title);
		topTitle.setText(name);
		LinearLayout back = (LinearLayout)view.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView)view.findViewById(R.id.btn_back_txt);
		backTV.setText("店面详情");
		backTV.setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		mapView = (MapView) findViewById(R.id.shopmap_map);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Animates the camera to the shop's coordinates at zoom level 15.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 15);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity's own pause, the reverse of onResume's order.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Turns off the my-location layer enabled in initView before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		super.onDestroy();
	}
	

	private void setLinstener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				initInfoWindow(marker);
				return false;
			}
		});
	}
	
	private void initOverlay() {
		// The same lat/lon strings are parsed again to place the single marker the click listener
		// reacts to.
		LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(overlayGreenBD);
		mBaiduMap.addOverlay(overlayOptions);
	}
	
	private void initInfoWindow(Marker marker) {
		InfoWindowViewHander hander = null;
		// The views are looked up only once; later calls take the holder back from the view's tag.
		if (infowindowView==null) {
			hander = new InfoWindowViewHander();
			infowindowView = LayoutInflater.from(this).inflate(R.layout.base_map_infowindow_item, null);
			hander.tv = (TextView)infowindowView.findViewById(R.id.item_infow_txt);
			hander.titleTV = (TextView)infowindowView.findViewById(R.id.item_infow_title);
			hander.detialTV = (ImageView)infowindowView.findViewById(R.id.item_infow_detial);
			hander.layout = (LinearLayout)infowindowView.findViewById(R.id.item_infow_layout);
			infowindowView.setTag(hander);
		}else{
			hander = (InfoWindowViewHander)infowindowView.getTag();
		}
		hander.detialTV.setVisibility(View.GONE);
		// Example: a 45-character address gives lineCount 3, so lines cover characters 0-20 and
		// 20-40, each followed by a newline, and the last covers 40-45.
		if (!address.equals("")) {
			int length = address.length();
			int maxLenthPerLine = 20;
			// Ceiling division: 40 characters give 2 lines and 41 give 3.
			int lineCount = length%maxLenthPerLine==0?length/maxLenthPerLine:length/maxLenthPerLine+1;
			StringBuffer txtBuffer = new StringBuffer();
			// Every line but the last is a full 20 characters plus a newline; the last line takes
			// the remainder, up to the end of the string.
			for (int i = 0; i <= lineCount-2; i++) {
				txtBuffer.append(address.substring(i*maxLenthPerLine, (i+1)*maxLenthPerLine)+"\n");
			}
			txtBuffer.append(address.substring((lineCount-1)*maxLenthPerLine, length));
			hander.tv.setText(txtBuffer.toString());
		}else{
			hander.tv.setText(address);
		}
		hander.titleTV.setText(name);
		hander.tv.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
		hander.titleTV.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
		// The window is anchored at the tapped marker's position, with a vertical offset of minus
		// 45 dp converted to pixels.
		LatLng pt = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
		InfoWindow mInfoWindow = new InfoWindow(infowindowView, pt,
				-ToolUtil.dp2px(this, 45));
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Holds the info window's child views so repeated taps skip the findViewById lookups.
	 */
	static class InfoWindowViewHander {
		public TextView tv;
		public TextView titleTV;
		public ImageView detialTV;
		public LinearLayout layout;
	}
	

}
