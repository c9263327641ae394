/*
 * Shows a Baidu map beside two lists, the areas of a city on the left and the shops of the chosen
 * area on the right, so the user can pick a pickup shop. onCreate reads the city from the intent,
 * builds the views and listeners, starts one location fix and calls getListData, which loads the
 * area list from the server or a local cache. The shared fields arrayList and shops feed both
 * adapters, initOverlay and initInfoWindow, and selection is kept in each entity's isUsed string,
 * "1" for selected and "0" otherwise. Tapping the detail icon of the selected shop stores city and
 * shop in preferences, through changeShop when logged in and directly otherwise, then finishes
 * with result 1.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CityShopListEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ShopListEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * shops is replaced by the table of the tapped or loaded area, so list positions, marker z-indexes
 * and info window indexes all point into the same list and must be read after it is set.
 */
public class SelectShopMapActivity extends SuperActivity {

	/**
	 * Created in startLocation; the listener stops it after its first callback and onDestroy stops
	 * it again.
	 */
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private View infowindowView;
	/**
	 * Green markers are drawn for shops whose isShow is false and red ones for shops with isShow
	 * true; both descriptors are recycled in onDestroy, so no markers may be added after that.
	 */
	private BitmapDescriptor overlayGreenBD = BitmapDescriptorFactory
			.fromResource(R.drawable.map_mark_green);
	private BitmapDescriptor overlayRedBD = BitmapDescriptorFactory
			.fromResource(R.drawable.map_mark_red);

	private ListView leftListView;
	private MyLeftListAdapter leftListAdapter;
	private ListView rightListView;
	private MyRightListAdapter rightListAdapter;
	private TextView rightTV;
	private String cityID = "";
	private String cityName = "";

	private int type = 0;

	private ArrayList<CityShopListEntity> arrayList;
	private int leftIndex = 0;
	private ArrayList<ShopListEntity> shops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selectshopmap);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		startLocation();
		getListData();
	}

	private void startLocation(){
		if (this!=null) {
			// Asks for a GPS-enabled fix every 1000 ms, but the listener stops the client on its
			// first callback, so in practice one position is drawn.
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			
			// bd09ll is Baidu's latitude/longitude system, the same one the map takes for the shop
			// markers.
			option.setCoorType("bd09ll");
			
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}


	private void initData() {
		// With no extras, cityID and cityName stay empty strings and the shop list is requested
		// with an empty city id.
		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type");
			cityID = getIntent().getExtras().getString("cityID");
			cityName = getIntent().getExtras().getString("city");
		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView title = (TextView) top.findViewById(R.id.top_title);
		title.setText("选择取货点");
		LinearLayout but = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		// The back button is hidden while the value stored under C.ShopID is empty or "0", so a
		// user with no saved shop cannot leave without choosing; onKeyDown keeps the same rule.
		if (ToolSharePerference.getStringData(this, C.fileconfig,
				C.ShopID).equals("")
				|| ToolSharePerference.getStringData(this,
						C.fileconfig, C.ShopID).equals("0")) {
			but.setVisibility(View.GONE);
		} else {
			but.setVisibility(View.VISIBLE);
		}
		TextView butTV = (TextView) top.findViewById(R.id.btn_back_txt);
		butTV.setText("返回");
		butTV.setText("");
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout rightLayout = (LinearLayout) top
				.findViewById(R.id.top_right_layout);
		ImageView right = (ImageView) top.findViewById(R.id.top_right_image);
		right.setVisibility(View.VISIBLE);
		rightTV = (TextView) top.findViewById(R.id.top_right_txt);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText(cityName);
		// Opens SelectCityActivity with type 1 under request code 0; onActivityResult handles its
		// results 2 and 1.
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectShopMapActivity.this,
						SelectCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; it is swallowed by returning true when no shop is saved,
		// otherwise the activity finishes and the key is still passed to super.
		if (keyCode == 4) {
			if (ToolSharePerference.getStringData(this,
					C.fileconfig, C.ShopID).equals("")
					|| ToolSharePerference.getStringData(this,
							C.fileconfig, C.ShopID).equals("0")) {
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requesetCode, int resultCode, Intent data) {
		// Result 2 from the city picker carries a new cityID and city name, so the bar label is
		// updated and the area list reloaded; data is expected to hold these extras.
		if (requesetCode == 0 && resultCode == 2) {
			cityID = data.getExtras().getString("cityID");
			cityName = data.getExtras().getString("city");
			rightTV.setText(cityName);
			getListData();
		}
		// Result 1 from the city picker is passed on as result 1 to whoever started this screen,
		// which then closes.
		if (requesetCode == 0 && resultCode == 1) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		// Request code C.ResultCode with result 1 triggers a fresh load of the shop list for the
		// current city.
		if (requesetCode == C.ResultCode && resultCode == 1) {
			getListData();
		}
		super.onActivityResult(requesetCode, resultCode, data);
	}

	/**
	 * 设置测试数据
	 */
	private void setData() {
		// Builds two fixed areas, the first flagged "1", with the first area's first shop also
		// flagged, and points shops at that area's table, the same state getListData produces.
		arrayList = new ArrayList<CityShopListEntity>();

		CityShopListEntity city = new CityShopListEntity();
		city.setAreaName("政务区");
		city.setIsUsed("1");
		arrayList.add(city);
		city = new CityShopListEntity();
		city.setAreaName("滨湖新区");
		city.setIsUsed("0");
		arrayList.add(city);

		ArrayList<ShopListEntity> shops = new ArrayList<ShopListEntity>();
		ShopListEntity shop = new ShopListEntity();
		shop.setAddress("潜山路与石门路交叉口向西200米");
		shop.setDistance("20km");
		shop.setLatitude("31.771452");
		shop.setLongitude("117.226702");
		shop.setIsUsed("1");
		shop.setShopName("政务区1号店");
		shops.add(shop);
		shop = new ShopListEntity();
		shop.setAddress("潜山路与石门路交叉口向东100米");
		shop.setDistance("20km");
		shop.setLatitude("31.771452");
		shop.setLongitude("117.236702");
		shop.setShopName("政务区2号店");
		shop.setIsUsed("0");
		shops.add(shop);

		ArrayList<ShopListEntity> shopsb = new ArrayList<ShopListEntity>();
		shop = new ShopListEntity();
		shop.setAddress("紫云路与庐州大道交叉口向西200米");
		shop.setDistance("10km");
		shop.setLatitude("31.771452");
		shop.setLongitude("117.246702");
		shop.setIsUsed("0");
		shop.setShopName("滨湖新区1号店");
		shopsb.add(shop);

		arrayList.get(0).setTable(shops);
		arrayList.get(1).setTable(shopsb);

		this.shops = shops;
	}

	/**
	 * Each adapter starts out holding the very list the field holds; later loads swap in new lists
	 * through setListData.
	 */
	private void initView() {
		mapView = (MapView) findViewById(R.id.selectshopmap_map);
		mBaiduMap = mapView.getMap();
		// The location layer must be on for the MyLocationData set by the listener to appear.
		mBaiduMap.setMyLocationEnabled(true);
		arrayList = new ArrayList<CityShopListEntity>();
		leftListView = (ListView) findViewById(R.id.selectshopmap_left_list);
		leftListAdapter = new MyLeftListAdapter(SelectShopMapActivity.this,
				arrayList);
		leftListView.setAdapter(leftListAdapter);
		
		shops = new ArrayList<ShopListEntity>();
		rightListView = (ListView) findViewById(R.id.selectshopmap_right_list);
		rightListAdapter = new MyRightListAdapter(SelectShopMapActivity.this,
				shops);
		rightListView.setAdapter(rightListAdapter);
	}

	private void setLinstener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker position) {
				// initOverlay gives each marker its shop index as z-index, so getZIndex maps a
				// tapped marker back to its position in shops; returning false leaves the click
				// unconsumed.
				initInfoWindow(position.getZIndex());
				return false;
			}
		});

		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, final long i) {
						// Clearing every area before flagging the tapped one keeps exactly one
						// area at "1".
						for (int j = 0; j < arrayList.size(); j++) {
							arrayList.get(j).setIsUsed("0");
						}
						arrayList.get(position).setIsUsed("1");
						leftIndex = position;
						leftListAdapter.setListData(arrayList);
						// shops now refers to the area's own table, so the isUsed changes below
						// are kept in arrayList and reappear when the user switches back to this
						// area.
						shops = arrayList.get(position).getTable();

						if (shops.size() > 0) {
							boolean have = false;
							for (int j = 0; j < shops.size(); j++) {
								if (shops.get(j).getIsUsed().equals("1")) {
									have = true;
								}
							}
							// If no shop in the area is flagged the first one is, so the right
							// list always highlights something; for an area of three shops all
							// "0", shop 0 becomes "1".
							if (!have) {
								shops.get(0).setIsUsed("1");
							}
						}
						// Markers are redrawn for the new area; their color follows isShow, not
						// isUsed.
						initOverlay();
						rightListAdapter.setListData(shops);
					}
				});

		rightListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, final int position, final long i) {
						// Same single-selection rule as the left list, then the map is centered on
						// the tapped shop and its info window shown.
						for (int m = 0; m < shops.size(); m++) {
							shops.get(m).setIsUsed("0");
						}
						shops.get(position).setIsUsed("1");
						rightListAdapter.setListData(shops);
						moveToPoint(position);
						initInfoWindow(position);
					}
				});
	}

	private void moveToPoint(int position) {
		LatLng ll = new LatLng(Double.parseDouble(shops.get(position)
				.getLatitude()), Double.parseDouble(shops.get(position)
				.getLongitude()));
		// Centers on the shop's coordinates at zoom level 15; latitude and longitude must parse as
		// doubles or this throws.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
		mBaiduMap.animateMapStatus(u);
	}

	private void initInfoWindow(final int postion) {
		InfoWindowViewHander hander;
		// The window view is inflated once and reused, with its text views kept in an
		// InfoWindowViewHander set as the view's tag.
		if (infowindowView == null) {
			hander = new InfoWindowViewHander();
			infowindowView = LayoutInflater.from(this).inflate(
					R.layout.base_map_infowindow_item, null);
			hander.txtTV = (TextView) infowindowView
					.findViewById(R.id.item_infow_txt);
			hander.titleTV = (TextView) infowindowView
					.findViewById(R.id.item_infow_title);
			hander.layout = (LinearLayout) infowindowView
					.findViewById(R.id.item_infow_layout);
			infowindowView.setTag(hander);
		} else {
			hander = (InfoWindowViewHander) infowindowView.getTag();
		}
		if (!shops.get(postion).getAddress().equals("")) {
			// Wrap the address into lines of 20 characters
			String address = shops.get(postion).getAddress();
			int length = address.length();
			// Rounds up to whole lines: an address of 45 characters gives 45 / 20 + 1 = 3 lines,
			// the loop appends characters 0-19 and 20-39 each followed by a newline, and the last
			// substring takes 40-44; a length of 40 gives exactly 2 lines, with one loop pass and
			// a final substring 20-39.
			int lines;
			if (length % 20 == 0) {
				lines = length / 20;
			} else {
				lines = length / 20 + 1;
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i <= lines - 2; i++) {
				sb.append(address.substring(i * 20, (i + 1) * 20) + "\n");
			}
			sb.append(address.substring((lines - 1) * 20, length));
			hander.txtTV.setText(sb.toString());
		} else {
			hander.txtTV.setText(shops.get(postion).getAddress());
		}
		hander.titleTV.setText(shops.get(postion).getShopName());
		// The listener is replaced on every call, so the window always opens ShopDetialActivity
		// for the latest shop, passing its id, name and the current cityId.
		hander.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectShopMapActivity.this,
						ShopDetialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", shops.get(postion).getShopId());
				bundle.putString("name", shops.get(postion).getShopName());
				bundle.putString("cityId", cityID);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		final LatLng pt = new LatLng(Double.parseDouble(shops.get(postion)
				.getLatitude()), Double.parseDouble(shops.get(postion)
				.getLongitude()));
		// The window is anchored at the shop's coordinates with a vertical offset of -45 dp
		// converted to pixels.
		final InfoWindow mInfoWindow = new InfoWindow(infowindowView, pt,
				-ToolUtil.dp2px(this, 45));
		// Each call posts its own show 500 ms later on this thread's handler, so when several
		// calls run in a row their windows are shown in the order they were posted.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		}, 500);

	}

	/**
	 * Clears every overlay, then gives each shop a marker with z-index equal to its index; the
	 * camera and info window go first to shop 0 and then to each isShow shop in turn. Example:
	 * three shops with isShow only on index 2 animate to shop 0, post window 0, add a red marker
	 * for 2, animate to 2 and post window 2, ending on shop 2. An empty list only clears the map.
	 */
	private void initOverlay() {
		int shopCount = shops.size();
		mBaiduMap.clear();
		if (shopCount > 0) {
			for (int i = 0; i < shopCount; i++) {
				if (i == 0) {
					LatLng ll = new LatLng(Double.parseDouble(shops.get(i)
							.getLatitude()), Double.parseDouble(shops.get(i)
							.getLongitude()));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 
							15);
					mBaiduMap.animateMapStatus(u);
					initInfoWindow(0);
				}
				if (shops.get(i).isShow()) {
					LatLng cenpt = new LatLng(Double.parseDouble(shops.get(i)
							.getLatitude()), Double.parseDouble(shops.get(i)
							.getLongitude()));
					OverlayOptions ooB = new MarkerOptions().position(cenpt)
							.icon(overlayRedBD).zIndex(i);
					mBaiduMap.addOverlay(ooB);
					LatLng ll = new LatLng(Double.parseDouble(shops.get(i)
							.getLatitude()), Double.parseDouble(shops.get(i)
							.getLongitude()));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 
							15);
					mBaiduMap.animateMapStatus(u);
					initInfoWindow(i);
				} else {
					LatLng cenpt = new LatLng(Double.parseDouble(shops.get(i)
							.getLatitude()), Double.parseDouble(shops.get(i)
							.getLongitude()));
					OverlayOptions ooB1 = new MarkerOptions().position(cenpt)
							.icon(overlayGreenBD).zIndex(i);
					mBaiduMap.addOverlay(ooB1);
				}
			}
		}
	}

	private void getListData() {
		// The progress dialog is shown before the task starts and dismissed at the end of
		// onPostExecute in every branch.
		final Dialog dialog = ViewUtil.showSendMsg(SelectShopMapActivity.this,
				"获取数据中...");
		Map<String, String> map = new HashMap<String, String>();

		final CommonParam param = new CommonParam(
				SelectShopMapActivity.this);
		param.setCityId(cityID);
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... strings) {
				String responseBody = null;
				// Online, the response is fetched and stored under the MD5 of
				// "getCityShopList.cgi?cityid=" plus cityID; offline, the same key is read back,
				// so each city has its own cached copy.
				if (param.isNetworkConnected(SelectShopMapActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					responseBody = HttpHelper.sendRequestPost(strings[0],
							strings[1]);
					SqlHander
							.getInstance(SelectShopMapActivity.this)
							.insertCach(
									MD5.getMD5("getCityShopList.cgi?" + "cityid="
											+ cityID), responseBody);
					SqlHander.getInstance(SelectShopMapActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					responseBody = SqlHander.getInstance(SelectShopMapActivity.this).selectJSONString(
							MD5.getMD5("getCityShopList.cgi?" + "cityid="
									+ cityID));
					SqlHander.getInstance(SelectShopMapActivity.this).close();
				}
				// An empty body is turned into null so onPostExecute has a single failure branch.
				if (responseBody == null || responseBody.equals("")) {
					responseBody = null;
				}
				return responseBody;
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					ViewUtil.showLog(s);
					try {
						arrayList = new ArrayList<CityShopListEntity>();
						shops = new ArrayList<ShopListEntity>();
						JSONObject jsonObject = new JSONObject(s);
						boolean b1 = jsonObject.getString("result").equals(
								"success");
						if (b1) {
							Type gsonType = new TypeToken<ArrayList<CityShopListEntity>>() {}
									.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(
									jsonObject.getString("data"), gsonType);
							leftListAdapter.setListData(arrayList);
							boolean have = false;
							// The loop does not stop at the first match, so when several areas are
							// flagged "1" the last one's table becomes shops.
							for (int i = 0; i < arrayList.size(); i++) {
								if (arrayList.get(i).getIsUsed().equals("1")) {
									have = true;
									shops = arrayList.get(i).getTable();
								}
							}
							if (!have&&arrayList.size()>0) {
								// Select the area whose first shop is nearest
								float fi = Float.MAX_VALUE;
								int f = 0;
								// Example: first-shop distances "3.2", none, "1.5" pick area 0 at
								// 3.2, skip the empty area, then pick area 2 at 1.5. If no area
								// has shops, f stays 0 and area 0 is chosen with its empty table.
								// Distances must parse as floats, otherwise the exception is
								// caught below.
								for (int i = 0; i < arrayList.size(); i++) {
									if (arrayList.get(i).getTable().size() > 0
											&& fi > Float.parseFloat(arrayList
											.get(i).getTable().get(0)
											.getDistance())) {
										fi = Float.parseFloat(arrayList.get(i)
												.getTable().get(0)
												.getDistance());
										f = i;
									}
								}
								arrayList.get(f).setIsUsed("1");
								shops = arrayList.get(f).getTable();
							}

							// Every flagged shop gets isShow, so its marker is red in initOverlay;
							// when none was flagged, shop 0 is only marked "1" and keeps its
							// isShow value.
							if (shops.size() > 0) {
								boolean have2 = false;
								for (int i = 0; i < shops.size(); i++) {
									if (shops.get(i).getIsUsed().equals("1")) {
										have2 = true;
										shops.get(i).setShow(true);
									}
								}
								if (!have2) {
									shops.get(0).setIsUsed("1");
								}
							}
							rightListAdapter.setListData(shops);
							initOverlay();
						} else {
							// A result other than "success" shows the emptied lists and a cleared
							// map; codes "1001" and "1003" go to showUserStatusDialog, any other
							// code to a toast.
							leftListAdapter.setListData(arrayList);
							rightListAdapter.setListData(shops);
							initOverlay();
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										SelectShopMapActivity.this,
										jsonObject.getString("code"));
							} else {
								Toast.makeText(
										SelectShopMapActivity.this,
										getResources()
												.getString(R.string.error_data),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// No response from either source: both lists and the map are emptied and a
					// network toast shown.
					arrayList = new ArrayList<CityShopListEntity>();
					shops = new ArrayList<ShopListEntity>();
					initOverlay();
					leftListAdapter.setListData(arrayList);
					rightListAdapter.setListData(shops);
					MyToast.showToastOffNet(
							SelectShopMapActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				// Any exception from dismiss is swallowed so super.onPostExecute still runs.
				try {
					dialog.dismiss();
				} catch (Exception e) {

				}
				super.onPostExecute(s);
			}

			@Override
			protected void onProgressUpdate(Void... v) {
				super.onProgressUpdate(v);
			}
		};
		// doInBackground reads the URL as strings[0] and the request parameters built by
		// getMapByEntity as strings[1].
		task.execute(new String[] { C.Url + "getCityShopList.cgi",
				param.getMapByEntity(param, map) });

	}

	/**
	 * Posts the chosen shop to updateUserShop.cgi with no cache fallback; on success it saves city
	 * id, city name, shop id and shop name and finishes with result 1. postion is looked up in
	 * shops again when the response arrives, so it refers to whatever list shops holds at that
	 * moment.
	 */
	private void changeShop(final int postion) {
		Map<String, String> map = new HashMap<String, String>();

		CommonParam param = new CommonParam(
				SelectShopMapActivity.this);
		param.setCityId(cityID);
		param.setShopId(shops.get(postion).getShopId());
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... strings) {
				String responseBody = HttpHelper.sendRequestPost(strings[0],
						strings[1]);
				if (responseBody == null || responseBody.equals("")) {
					responseBody = null;
				}
				return responseBody;
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					ViewUtil.showLog(s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						boolean b1 = jsonObject.getString("result").equals(
								"success");
						if (b1) {
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.CityID,
									cityID);
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.CityName,
									cityName);
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.ShopID,
									shops.get(postion).getShopId());
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.ShopName,
									shops.get(postion).getShopName());
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						} else {
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										SelectShopMapActivity.this,
										jsonObject.getString("code"));
							} else {
								Toast.makeText(
										SelectShopMapActivity.this,
										getResources().getString(
												R.string.error_submit),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(
							SelectShopMapActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(s);
			}

			@Override
			protected void onProgressUpdate(Void... v) {
				super.onProgressUpdate(v);
			}
		};
		task.execute(new String[] { C.Url + "updateUserShop.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * 判断网络是否连接
	 */
	private boolean judgeNet() {
		// Any active network counts as connected; the returned info's connection state is not
		// checked.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			ViewUtil.showLog("正在定位"+"  location:"+location.getLatitude()+"  "+location.getLongitude()+"  "+
		          location.getCity()+"  "+location.getCityCode());
			// Stopping here limits the 1000 ms scan to a single update.
			mLocClient.stop();
			if (location == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	}

	/** 内部类，定义infowindow上的组件 */
	static class InfoWindowViewHander {
		public TextView txtTV;
		public TextView titleTV;
		public LinearLayout layout;
	}
	
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		overlayGreenBD.recycle();
		overlayRedBD.recycle();
		mapView = null;
		super.onDestroy();
	}

	/**
	 * Keeps a reference to the list it is given, not a copy; setListData swaps the reference and
	 * redraws the rows.
	 */
	class MyLeftListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<CityShopListEntity> mList = new ArrayList<CityShopListEntity>();

		public MyLeftListAdapter(Context context,
				ArrayList<CityShopListEntity> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<CityShopListEntity> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_selectshopmap_left, null);
			}
			final LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);
			final TextView textView = (TextView) convertView
					.findViewById(R.id.list_item_name);
			// The area flagged "1" is drawn on white with the selected text color, the others on
			// the bg color.
			if (mList.get(position).getIsUsed().equals("1")) {
				layout.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.map_selected));
			} else {
				layout.setBackgroundColor(getResources().getColor(R.color.bg));
				textView.setTextColor(getResources().getColor(R.color.map_select));
			}
			textView.setText(mList.get(position).getAreaName());
			return convertView;
		}
	}

	/**
	 * Same reference-holding scheme as the left adapter, for the shops of the current area.
	 */
	class MyRightListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ShopListEntity> mList = new ArrayList<ShopListEntity>();

		public MyRightListAdapter(Context context,
				ArrayList<ShopListEntity> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<ShopListEntity> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_selectshopmap_right, null);
			}
			final TextView titleTV = (TextView) convertView
					.findViewById(R.id.list_item_title);
			final TextView distanceTV = (TextView) convertView
					.findViewById(R.id.list_item_distance);
			final ImageView detialTV = (ImageView) convertView
					.findViewById(R.id.list_item_detial);
			titleTV.setText(mList.get(position).getShopName());
			
			// A description containing a space or "未知" gets the prefix without "约"; any other
			// description gets the prefix with it.
			if(mList.get(position).getDistanceDesc().contains(" ")||mList.get(position).getDistanceDesc().contains("未知")){
				distanceTV.setText("距离您"+mList.get(position).getDistanceDesc());
			}else{
				distanceTV.setText("距离您约"+mList.get(position).getDistanceDesc());
			}
			
			// The detail icon is visible only on the selected row, so a shop can be chosen only
			// after it is highlighted.
			if (mList.get(position).getIsUsed().equals("1")) {
				detialTV.setVisibility(View.VISIBLE);
				titleTV.setTextColor(getResources().getColor(R.color.map_selected));
				distanceTV.setTextColor(getResources().getColor(R.color.map_selected));
			} else {
				detialTV.setVisibility(View.GONE);
				titleTV.setTextColor(getResources().getColor(R.color.map_select));
				distanceTV.setTextColor(getResources().getColor(R.color.map_select));
			}
			// With no network a toast is shown; a logged-in user goes through changeShop so the
			// server records the shop, otherwise city and shop are saved locally and the screen
			// finishes with result 1. position is read from shops, the list this adapter was last
			// given.
			detialTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!judgeNet()) {
						Toast.makeText(mContext, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					} else {
						if (ToolSharePerference.getBooleanData(
								SelectShopMapActivity.this,
								C.fileconfig, C.Logined)) {
							changeShop(position);
						} else {
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.CityID,
									cityID);
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.CityName,
									cityName);
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.ShopID,
									shops.get(position).getShopId());
							ToolSharePerference.putStringData(
									SelectShopMapActivity.this,
									C.fileconfig, C.ShopName,
									shops.get(position).getShopName());
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						}
					}

				}
			});
			return convertView;
		}

	}
}
