/*
 * Lets the user pick a city and, through it, a pickup shop, combining a server city list with the
 * city found from the device's current Baidu location. onCreate wires the views, schedules
 * location and fetches the list; a location fix is sent to the server, which answers with the
 * matching CityEntity shown in cityTV. Tapping the located city or a list row follows one decision
 * path on the city's shop count: none, exactly one (saved locally or changed on the server), or
 * several (handed to the map screen or back to the caller). The chosen city and shop are stored in
 * the C.fileconfig preferences and reported through activity results 1 and 2.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CityEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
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

public class SelectCityActivity extends SuperActivity {
	
	// 城市列表
	private ListView listView;
	/**
	 * Backs the list. getListData replaces this reference and passes the same object to the
	 * adapter, so the row click handler and the adapter read the same list.
	 */
	private ArrayList<CityEntity> arrayList = new ArrayList<CityEntity>();
	private MyListAdapter adapter;
	
	
	
	// 百度地图定位
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Last fix received, kept so onChangeNet can re-query the city without starting location
	 * again.
	 */
	private BDLocation bdlocation;
	private TextView cityTV;
	
	/**
	 * Server city for the current location; stays null until location.cgi succeeds, which the city
	 * click handler treats as still locating.
	 */
	private CityEntity cityEntity;
	
	// 进入类型 0 或 1
	private int type = 0;
	/**
	 * initData must run before initBar, because the back button's visibility depends on type.
	 * startLocation only schedules work, so getListData's request starts before any location
	 * client exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.main_selectcity);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		startLocation();
		getListData();
	}
	
	/**
	 * Defers creating the location client by 1000 ms. Each call builds a new client in
	 * splashhandler and overwrites mLocClient.
	 */
	private void startLocation() {
		Handler x = new Handler();
		x.postDelayed(new splashhandler(), 1000);
	}
	
	/**
	 * Creates, configures and starts the Baidu client on the main thread, registering myListener
	 * so the first fix flows into getLocationData.
	 */
	class splashhandler implements Runnable {
		public void run() {
			// 定位初始化
			mLocClient = new LocationClient(SelectCityActivity.this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for a fix every 5000 ms; the listener stops the client after the first non-null
			// one.
			option.setScanSpan(5000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
	
	/**
	 * getInt returns 0 when the key is absent, so a launch without a "type" extra behaves as type
	 * 0.
	 */
	private void initData()
	{
		if(getIntent().getExtras()!=null)
		{
			type = getIntent().getExtras().getInt("type");
		}
	}
	
	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView titleTV = (TextView) top.findViewById(R.id.top_title);
		titleTV.setText("选择城市");	
		
		LinearLayout btnBack = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		
		// The back button shows only when a shop is already stored (ShopID neither empty nor "0")
		// or the screen was opened with type 1. This is the same rule onKeyDown uses to block the
		// hardware back key.
		if((!ToolSharePerference.getStringData(SelectCityActivity.this, C.fileconfig, C.ShopID).equals("")&&!ToolSharePerference.getStringData(SelectCityActivity.this, C.fileconfig, C.ShopID).equals("0"))||type == 1)
		{
			btnBack.setVisibility(View.VISIBLE);
		}
		else{
			btnBack.setVisibility(View.GONE);
		}
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		
		
		backTV.setText("");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while no pickup shop is stored and type is not 1, forcing a choice
		// first. Otherwise finish() is called and the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// 尚未选择取货点时屏蔽返回键
			if((ToolSharePerference.getStringData(SelectCityActivity.this, C.fileconfig, C.ShopID).equals("")||ToolSharePerference.getStringData(SelectCityActivity.this, C.fileconfig, C.ShopID).equals("0"))&&type != 1)
			{
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.selectcity_list);
		adapter = new MyListAdapter(SelectCityActivity.this,arrayList);
		listView.setAdapter(adapter);
		
		cityTV = (TextView) findViewById(R.id.selectcity_city);
		
	}
	
	private void setData()
	{
		
		arrayList = new ArrayList<CityEntity>();
		CityEntity entity = new CityEntity();
		entity.setCityName("北京");
		arrayList.add(entity);
		
		CityEntity entity1 = new CityEntity();
		entity1.setCityName("上海");
		arrayList.add(entity1);
		
		CityEntity entity2 = new CityEntity();
		entity2.setCityName("广州");
		arrayList.add(entity2);
		
		CityEntity entity3 = new CityEntity();
		entity3.setCityName("深圳");
		arrayList.add(entity3);
		
		CityEntity entity4 = new CityEntity();
		entity4.setCityName("合肥");
		arrayList.add(entity4);
		
		CityEntity entity5 = new CityEntity();
		entity5.setCityName("南京");
		arrayList.add(entity5);
	}
	
	private void setLinstener() {
		
		// Mirrors the list row handler below, but works on the located cityEntity and first checks
		// that location has finished and the city is supported.
		cityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cityEntity!=null)
				{
					// An empty city name in the server reply marks the located city as
					// unsupported.
					if(cityEntity.getCityName().equals(""))
						{
						Toast.makeText(SelectCityActivity.this, "当前城市暂不支持呱唝咜~", Toast.LENGTH_SHORT).show();
						}
					else
					{
						// Shop counts are compared as strings; "0" means no pickup point, "1"
						// means the single shop can be chosen directly, and any other value means
						// the user must choose among several.
						if(cityEntity.getShopCount().equals("0"))
						{
							Toast.makeText(SelectCityActivity.this, "当前城市暂无取货点", Toast.LENGTH_SHORT).show();
						}
						else{
							if(cityEntity.getShopCount().equals("1"))
							{
								// A logged-in user's shop is changed on the server first, and
								// preferences are written only after it succeeds. A guest's choice
								// is written straight to preferences.
								if(ToolSharePerference.getBooleanData(SelectCityActivity.this, C.fileconfig, C.Logined))
								{
									if (!ToolUtil.judgeNet(SelectCityActivity.this)) {
										Toast.makeText(SelectCityActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
									} else {
										changeShop(cityEntity);
									}
								}
								else{
									// All four keys are written together so city and shop stay
									// consistent. Result 1 tells the caller a shop is now set.
									ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityID,cityEntity.getCityId());
									ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityName,cityEntity.getCityName());
									ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopID,cityEntity.getShopId());
									ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopName,cityEntity.getShopName());
	
									Intent i = new Intent();
									setResult(1, i);
									finish();
								}
							}
							else{
								
								// With type 0 the map screen is opened for request 0, and its
								// result 1 is passed back in onActivityResult. With type 1 the
								// city is returned to the caller as result 2 without choosing a
								// shop here.
								if(type==0)
								{
									Intent intent = new Intent();
									intent.setClass(SelectCityActivity.this, SelectShopMapActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("type", 0);
									bundle.putString("city", cityEntity.getCityName());
									bundle.putString("cityID", ""+cityEntity.getCityId());
									intent.putExtras(bundle);
									startActivityForResult(intent, 0);
								}
								else{
									Intent intent = new Intent();
									
									Bundle bundle = new Bundle();
									bundle.putInt("type", 1);
									bundle.putString("city", cityEntity.getCityName());
									bundle.putString("cityID", ""+cityEntity.getCityId());
									intent.putExtras(bundle);									
									setResult(2, intent);
									finish();
								}								
							}
						}
					}
				}
				else{
					Toast.makeText(SelectCityActivity.this, "正在定位城市...", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes arrayList, which matches the adapter's rows because both hold
				// the same list after setListData.
				if(arrayList.get(position).getShopCount().equals("0"))
				{
					Toast.makeText(SelectCityActivity.this, "当前城市暂无取货点", Toast.LENGTH_SHORT).show();
				}
				else{
					if(arrayList.get(position).getShopCount().equals("1"))
					{
						if(ToolSharePerference.getBooleanData(SelectCityActivity.this, C.fileconfig, C.Logined))
						{
							if (!ToolUtil.judgeNet(SelectCityActivity.this)) {
								Toast.makeText(SelectCityActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
							} else {
								changeShop(arrayList.get(position));
							}
						}
						else
						{
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityID,arrayList.get(position).getCityId());
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityName,arrayList.get(position).getCityName());
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopID,arrayList.get(position).getShopId());
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopName,arrayList.get(position).getShopName());
	
							Intent i = new Intent();
							setResult(1, i);
							finish();
						}						
					}
					else{
						if(type==0)
						{
							Intent intent = new Intent();
							intent.setClass(SelectCityActivity.this, SelectShopMapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 0);
							bundle.putString("city", arrayList.get(position).getCityName());
							bundle.putString("cityID", ""+arrayList.get(position).getCityId());
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);
						}
						else{
							Intent intent = new Intent();
							
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							bundle.putString("city", arrayList.get(position).getCityName());
							bundle.putString("cityID", ""+arrayList.get(position).getCityId());
							intent.putExtras(bundle);									
							setResult(2, intent);
							finish();
						}
					}
					
				}
			}
		});
	}

	/**
	 * Request 0 returning 1 means a shop was chosen on the map screen, so this screen also
	 * finishes with 1. A C.ResultCode result of 1 reloads the city list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0 && resultCode == 1)
		{
			Intent i = new Intent();
			setResult(1, i);
			finish();
		}
		if(requestCode == C.ResultCode && resultCode == 1)
		{
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows only each city's name. It keeps the list reference it is given rather than a copy, so
	 * setListData is the way to swap data and refresh rows.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CityEntity> mList = new ArrayList<CityEntity>();

		public MyListAdapter(Context c,ArrayList<CityEntity> list) {
			mContext = c;
			mList = list;
		}
		
		/**
		 * Replaces the list and calls notifyDataSetChanged so the ListView redraws with the new
		 * count.
		 */
		public void setListData(ArrayList<CityEntity> list)
		{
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
			// Rows have no stable server id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; a reused row just gets its title text
			// replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_selectcity, null);
			}
			TextView cityTV = (TextView) convertView.findViewById(R.id.list_item_title);
			cityTV.setText(mList.get(position).getCityName());
			
			return convertView;
		}
	}
	
	/**
	 * Posts the chosen city and shop ids to updateUserShop.cgi. Only a "success" reply stores the
	 * selection and finishes with result 1; any other reply shows an error and leaves the screen
	 * open.
	 */
	private void changeShop(CityEntity entity)
	{		
		Map<String, String> map = new HashMap<String, String>();
		// CommonParam carries the city and shop ids; getMapByEntity turns it, together with the
		// empty map, into the request body passed as params[1].
		CommonParam commonParam = new CommonParam(SelectCityActivity.this);
		commonParam.setCityId(entity.getCityId());
		commonParam.setShopId(entity.getShopId());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty body is treated the same as no response, so onPostExecute shows the
				// network error toast for both.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String s) {

				if (s != null) {
					ViewUtil.showLog(s);
					try {
						// A JSON parse error or a missing "result" key is caught and printed, so
						// the user sees no message in that case.
						JSONObject jsonObject = new JSONObject(s);

						if (jsonObject.getString("result").equals("success")) {
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityID,entity.getCityId());
			
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.CityName,entity.getCityName());
			
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopID,entity.getShopId());
			
							ToolSharePerference.putStringData(SelectCityActivity.this, C.fileconfig, C.ShopName,entity.getShopName());
			
							Intent i = new Intent();
							setResult(1, i);
							finish();
						}
						else {
							Toast.makeText(SelectCityActivity.this, getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SelectCityActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

				super.onPostExecute(s);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "updateUserShop.cgi",
				commonParam.getMapByEntity(commonParam, map) });
	}

	
	/**
	 * Shows a blocking "loading" dialog, fetches getCityList.cgi, and on success swaps the
	 * adapter's data. Called from onCreate, when a network change reports b as true, and after a
	 * C.ResultCode result.
	 */
	private void getListData()
	{		
		final Dialog dialog = ViewUtil.showSendMsg(SelectCityActivity.this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		CommonParam commonParam = new CommonParam(SelectCityActivity.this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String s) {

				if (s != null) {
					ViewUtil.showLog(s);
					try {
						JSONObject jsonObject = new JSONObject(s);

						if (jsonObject.getString("result").equals("success")) {
							arrayList = new ArrayList<CityEntity>();
							Type listType = new TypeToken<ArrayList<CityEntity>>(){}.getType();
							Gson gson = new Gson();
							// The "data" field is a JSON array of cities parsed directly into
							// CityEntity objects; the new list is stored in arrayList and handed
							// to the adapter so row clicks use it.
							arrayList = gson.fromJson(jsonObject.getString("data"), listType);
							adapter.setListData(arrayList);
						} else {
							// Codes "1001" and "1003" are handed to ViewUtil.showUserStatusDialog,
							// while any other failure code shows a generic data error toast.
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003"))
							{
								ViewUtil.showUserStatusDialog(SelectCityActivity.this, jsonObject.getString("code"));
							}
							else
							{
								Toast.makeText(SelectCityActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
							
						}
						

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SelectCityActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				// Runs after the parse try block, so the dialog is closed on success, on failure
				// replies, on parse errors and on no response. Any exception thrown by dismiss
				// itself is ignored.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}

				super.onPostExecute(s);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getCityList.cgi",
				commonParam.getMapByEntity(commonParam, map) });
	}
	
	/**
	 * Sends the fix's latitude and longitude to location.cgi and stores the returned CityEntity in
	 * cityEntity, which enables the city click handler.
	 */
	private void getLocationData(BDLocation location) {
		// Each coordinate is truncated to int before the zero test, so any value between -1 and 1
		// counts as zero. For example, a longitude of 0.8 casts to 0 and the label shows "定位失败"
		// without a request being sent.
		if ((int) location.getLongitude() != 0 && (int) location.getLatitude() != 0) {
			String latitude = location.getLatitude() + "";
			String longitude = location.getLongitude() + "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("longitude", longitude);
			map.put("latitude", latitude);
			CommonParam commonParam = new CommonParam(SelectCityActivity.this);

			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = HttpHelper.sendRequestPost(params[0],
							params[1]);
					if (result == null || result.equals("")) {
						result = null;
					}
					return result;
				}

				protected void onPostExecute(String s) {

					if (s != null) {
						ViewUtil.showLog(s);
						try {
							JSONObject jsonObject = new JSONObject(s);

							if (jsonObject.getString("result").equals("success")) {
								Type listType = new TypeToken<CityEntity>(){}.getType();
								Gson gson = new Gson();
								// Here "data" is a single object, not an array. cityTV shows the
								// Baidu city name, while the click handler uses getCityName to
								// decide whether the city is supported.
								cityEntity = gson.fromJson(jsonObject.getString("data"), listType);
								cityTV.setText(cityEntity.getBaiduCityName());
							} else {
								
								if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003"))
								{
									// These codes also reset the label, but other failure codes
									// only show a toast, leaving the label at "正在定位中...".
									cityTV.setText("定位失败");
									ViewUtil.showUserStatusDialog(SelectCityActivity.this, jsonObject.getString("code"));
								}
								else
								{
									Toast.makeText(SelectCityActivity.this, "定位失败", Toast.LENGTH_SHORT).show();	
								}								
							}							

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MyToast.showToastOffNet(SelectCityActivity.this,
								getResources().getString(R.string.error_visit),
								Toast.LENGTH_SHORT);
					}

					super.onPostExecute(s);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(new String[] { C.Url + "location.cgi",
					commonParam.getMapByEntity(commonParam, map) });
		} else {
			cityTV.setText("定位失败");
		}
	}
	
	/**
	 * 定位监听，收到位置后停止定位并请求所在城市
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * The first non-null fix stops the client so the periodic 5000 ms updates end. It is
		 * cached in bdlocation and sent to the server once.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			ViewUtil.showLog("正在定位  location:"+location.getLatitude()+"  "+location.getLongitude()+"  "+location.getCity()+"  "+location.getCityCode());
			if (location == null) {
				cityTV.setText("正在定位中...");
			} else {
				cityTV.setText("正在定位中...");
				bdlocation = location;
				mLocClient.stop();
				getLocationData(bdlocation);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * 销毁定位
	 */
	@Override
	public void onDestroy() {
		// mLocClient stays null until the delayed runnable runs, so the activity can be destroyed
		// within the first second without a client to stop.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}
	
	/**
	 * When the network comes back (b true), the city list is reloaded. The city lookup is also
	 * retried: with the cached fix if one exists, otherwise by scheduling a new location client.
	 */
	@Override
	protected void onChangeNet(boolean b,int position) {
		if(b)
		{
			getListData();
			if (bdlocation != null) {
				getLocationData(bdlocation);
			} else { 
				startLocation();				
			}
		}
		super.onChangeNet(b,position);
	}

}
