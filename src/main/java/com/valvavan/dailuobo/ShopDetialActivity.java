/*
 * Shows one pickup shop's details, identified by the name, id and cityId extras passed to this
 * activity. getDetialData runs in onCreate and again when a child activity returns result code 1
 * for C.ResultCode. When online it posts to getShopDetial.cgi and caches the response in SqlHander
 * under an MD5 key built from the shop id; offline it reads that cache instead. A successful
 * response fills the views and the address, lon, lat and mobile fields. The map, navigation and
 * phone buttons check those fields before acting. Both exit paths clear
 * MyBaseApplication.showImageFDL before finishing.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ShopListEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopDetialActivity extends SuperActivity {

	/* 店面信息 */
	private String shopName = "";
	/**
	 * These fields start as empty strings rather than null, so the click listeners can call equals
	 * on them before any data has loaded.
	 */
	private String shopId = "";
	private String lat = "";
	private String lon = "";
	private String mobile = "";
	private String address = "";
	private String cityId = "";

	/* 页面组件 */
	private ImageView topImageIV, mapIV, navIV, telIV;
	private TextView nameTV, shopTimeTV, tipTV, mobileTV, distanceTV,
			addressTV;

	/* 网络访问获取的数据实体 */
	private ShopListEntity shopEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_shopdetial);
		StatusBarUtil.setStatusBarColors(this, this.getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		getDetialData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when requestCode equals C.ResultCode and resultCode is exactly 1; every
		// other result is just passed to super.
		if (requestCode == C.ResultCode && resultCode == 1) {
			/* 重新获取后台数据 */
			getDetialData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		// With no extras, the name, id and cityId keep their empty defaults and the request is
		// sent with an empty shopId.
		if (getIntent().getExtras() != null) {
			shopName = getIntent().getExtras().getString("name");
			shopId = getIntent().getExtras().getString("id");
			cityId = getIntent().getExtras().getString("cityId");
		}
	}

	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("店面详情");
		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared image holder before leaving; onKeyDown does the same, so the
				// back button and the top-bar back link behave alike.
				MyBaseApplication.showImageFDL.clearBitmapAll();
				finish();
			}
		});
	}

	/** 捕捉返回事件按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyBaseApplication.showImageFDL.clearBitmapAll();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		topImageIV = (ImageView) findViewById(R.id.shopdetial_image);
		nameTV = (TextView) findViewById(R.id.shopdetial_name);
		mapIV = (ImageView) findViewById(R.id.shopdetial_map);
		navIV = (ImageView) findViewById(R.id.shopdetial_nav);
		shopTimeTV = (TextView) findViewById(R.id.shopdetial_time);
		tipTV = (TextView) findViewById(R.id.shopdetial_tip);
		mobileTV = (TextView) findViewById(R.id.shopdetial_mobile);
		distanceTV = (TextView) findViewById(R.id.shopdetial_distance);
		addressTV = (TextView) findViewById(R.id.shopdetial_address);
		telIV = (ImageView) findViewById(R.id.shopdetial_tel);
		nameTV.setText(shopName);
	}

	private void setLinstener() {
		mapIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map screen opens only after a successful load has set both coordinates;
				// before that a "location failed" toast is shown.
				if (!lon.equals("") && !lat.equals("")) {
					Intent intent = new Intent();
					intent.setClass(ShopDetialActivity.this,ShopMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", shopName);
					bundle.putString("lon", lon);
					bundle.putString("lat", lat);
					bundle.putString("address", address);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(ShopDetialActivity.this, "获取位置信息失败",Toast.LENGTH_SHORT).show();
				}

			}
		});

		navIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!lon.equals("") && !lat.equals("")) {
					String latStr = ToolSharePerference.getStringData(
							ShopDetialActivity.this, C.fileconfig,
							C.Latitude);
					String lonStr = ToolSharePerference.getStringData(
							ShopDetialActivity.this, C.fileconfig,
							C.Longitude);
					// The origin comes from the device latitude and longitude stored in
					// preferences, and the destination from the shop. Both are formatted as
					// "lat,lon", for example "30.1,120.2".
					String start = latStr + "," + lonStr;
					String end = lat + "," + lon;
					Intent intent = null;
					// If the URI fails to parse or no installed app handles it, the exception is
					// caught and a toast asks the user to install the map app.
					try {
						intent = Intent.getIntent("intent://map/direction?"
								+ "origin=latlng:"+start+"|这里&destination=latlng:"+end+"|终点&mode=driving&"
								+ "src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(ShopDetialActivity.this, "抱歉，该功能需要先安装百度地图",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShopDetialActivity.this, "获取位置信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		telIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mobile stays empty until data loads or when the server returns an empty number;
				// in either case a toast is shown instead of dialling.
				if (mobile.equals("")) {
					Toast.makeText(ShopDetialActivity.this, "暂无取货点联系电话！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// ACTION_CALL dials immediately rather than opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + mobile));
					startActivity(intent);
				}
			}
		});
	}

	/* 获取取货点详情 */
	private void getDetialData() {
		// Shows a progress dialog, loads the detail JSON in the background and binds it to the
		// views on the UI thread. Every outcome, including errors, ends by dismissing the dialog.
		final Dialog dialog = ViewUtil.showSendMsg(ShopDetialActivity.this,"获取数据中...");
		final Map<String, String> map = new HashMap<String, String>();
		final CommonParam param = new CommonParam(this);
		param.setShopId(shopId);
		param.setCityId(cityId);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result;
				// The network response is written to the cache even when it is null or empty, so
				// an offline reload returns whatever the last online attempt stored.
				if (param.isNetworkConnected(ShopDetialActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					/* 访问后台 */
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					/* 将获取的详细信息 存到本地数据库 */
					SqlHander.getInstance(ShopDetialActivity.this).insertCach(MD5.getMD5("getShopDetial.cgi"+ "?shopid="+ shopId), result);
					SqlHander.getInstance(ShopDetialActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					/* 离线状态下 从数据库中取缓存数据 */
					result = SqlHander.getInstance(ShopDetialActivity.this).selectJSONString(MD5.getMD5("getShopDetial.cgi"+ "?shopid="+ shopId));
					SqlHander.getInstance(ShopDetialActivity.this).close();
				}
				// Null and empty results are collapsed into null, which onPostExecute treats as a
				// network failure.
				if (result == null) {
					result = null;
				} else if (result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						JSONObject object = new JSONObject(response);
						if (object.getString("result").equals("success")) {
							Type type = new TypeToken<ShopListEntity>() {
							}.getType();
							Gson gson = new Gson();
							shopEntity = gson.fromJson(object.getString("data"),type);
							address = shopEntity.getAddress();
							lon = shopEntity.getLongitude();
							lat = shopEntity.getLatitude();
							mobile = shopEntity.getMobile();
							// A description containing a space or "未知" is prefixed with "距离您"; any
							// other description gets "距离您约" ("about").
							if (shopEntity.getDistanceDesc().contains(" ")
									|| shopEntity.getDistanceDesc()
											.contains("未知")) {
								distanceTV.setText("距离您"
										+ shopEntity.getDistanceDesc());
							} else {
								distanceTV.setText("距离您约"
										+ shopEntity.getDistanceDesc());
							}
							nameTV.setText(shopEntity.getShopName());
							// The address is split into lines of 15 characters. For 32 characters,
							// lineNum is 32/15+1 = 3: the loop appends [0,15) and [15,30), each
							// followed by a newline, and the tail [30,32) is appended last. For
							// exactly 15 characters, lineNum is 1, the loop does not run and the
							// whole string is appended.
							if (!address.equals("")) {
								int lengthNum = address.length();
								int lineNum;
								if (lengthNum % 15 == 0) {
									lineNum = lengthNum / 15;
								} else {
									lineNum = lengthNum / 15 + 1;
								}
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i <= lineNum - 2; i++) {
									buffer.append(address.substring(i * 15,(i + 1) * 15) + "\n");
								}
								buffer.append(address.substring((lineNum - 1) * 15, lengthNum));
								addressTV.setText(buffer.toString());
							} else {
								addressTV.setText("详细地址");
							}
							// A tip that is null, empty or the literal "NULL" leaves only the
							// header line.
							if (shopEntity.getTip() == null
									|| shopEntity.getTip().equals("")
									|| shopEntity.getTip().equals("NULL")) {
								tipTV.setText("温馨提示：\n");
							} else {
								tipTV.setText("温馨提示：\n"
										+ shopEntity.getTip());
							}
							mobileTV.setText("电话：" + mobile);
							shopTimeTV.setText("营业时间" + shopEntity.getShopTime());
							// Loading, empty-URI and failed images all use the same placeholder.
							// Images are cached on disk only, not in memory, and are decoded as
							// RGB_565.
							DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.bannar_image_temp)
									.showImageForEmptyUri(R.drawable.bannar_image_temp)
									.showImageOnFail(R.drawable.bannar_image_temp)
									.cacheInMemory(false)
									.cacheOnDisk(true)
									.considerExifParams(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.resetViewBeforeLoading(true)
									.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
									.displayer(new SimpleBitmapDisplayer()).build();
							ImageLoaderUtils.displayImage(
									shopEntity.getShopPhoto(), topImageIV,mOptions,MyBaseApplication.showImageFDL);
						} else if (object.getString("code").equals("1001")|| object.getString("code").equals("1003")) {
							ViewUtil.showUserStatusDialog(
									ShopDetialActivity.this,object.getString("code"));
						} else {
							Toast.makeText(ShopDetialActivity.this,getResources().getString(R.string.error_data),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(ShopDetialActivity.this,getResources().getString(R.string.error_visit),0);
				}
				// dismiss is guarded so that an exception from it cannot stop super.onPostExecute
				// from running.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getShopDetial.cgi",
				param.getMapByEntity(param, map) });
	}

}
