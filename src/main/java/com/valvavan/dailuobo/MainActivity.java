/*
 * Runs a five-tab screen: a row of tab buttons sits over a ViewPager of fragments, and this code
 * keeps the tab bar's look and its two count badges in step with server data. onCreate registers
 * two broadcast receivers and reads the starting tab from the launching intent or a deep-link URI.
 * It then requests the dynamic home content, whose reply either restyles the tab icons, status bar
 * and bar background from server images or falls back to built-in drawables; the reply may also
 * jump to a tab or open a headline. The static index holds the selected tab, and tempIndex and
 * messageIndex carry deep-link choices from initData into that reply. Fragment callbacks refresh
 * the badges from counts stored in shared preferences.
 */
package com.valvavan.dailuobo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.entity.HomeBannerEntity;
import com.valvavan.dailuobo.entity.MarqueeBean;
import com.valvavan.dailuobo.fragment.CarFragment;
import com.valvavan.dailuobo.fragment.FindFragment;
import com.valvavan.dailuobo.fragment.GetFoodFragment;
import com.valvavan.dailuobo.fragment.MeFragment;
import com.valvavan.dailuobo.fragment.MenuFragment;
import com.valvavan.dailuobo.fragment.NewBuyFoodFragment;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.util.WindowLightUtil;
import com.valvavan.dailuobo.view.CustomViewPager;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the callback interfaces of five fragment classes, so those pages can ask this
 * activity to change tab or redraw badges. Page changes in this class all go through
 * setCurrentItem, called from tab clicks, deep links and these callbacks.
 */
public class MainActivity extends SuperFragmentActivity implements CarFragment.HanderMsgListener,NewBuyFoodFragment.HanderBuyFoodListener,GetFoodFragment.HanderGetFoodListener,MeFragment.GoGetFoodListener,FindFragment.HanderFindListener {

	/**
	 * Tab containers one to five; a click on layoutN selects pager page N-1.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;

	/**
	 * Labels under the tab icons. They are visible only while the built-in drawables are used, and
	 * hidden whenever server images supply the whole tab look.
	 */
	private TextView txtTV1;
	private TextView txtTV2;
	private TextView txtTV3;
	private TextView txtTV4;
	private TextView txtTV5;

	/**
	 * Tab icons. setHead fills them either from server image URLs or from local selected and
	 * unselected drawables.
	 */
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;

	/**
	 * Badges on tabs three and four, showing the carNum and foodNum preference strings; a stored
	 * "0" hides them.
	 */
	private TextView numTV3;
	private TextView numTV4;

	private CustomViewPager vp;
	/**
	 * Pages in tab order. MyAdapter serves pages straight from this list, so its order decides
	 * which fragment each tab index shows.
	 */
	private ArrayList<Fragment> arrayList = new ArrayList<Fragment>();

	/**
	 * Set to the newest instance in onCreate.
	 */
	public static MainActivity instance = null;
	
	/**
	 * Back-key state. The first back press sets it; a later press closes the database and exits
	 * through ExitApp. It is never set back to false in this class, so every later press exits.
	 */
	private Boolean flag = false;
	/**
	 * Bottom bar container. Its background is a downloaded server image, or white when setHead(0)
	 * runs without a server skin.
	 */
	private LinearLayout bottomBg;
	/**
	 * Selected tab, 0 to 4. Being static, it keeps its value across instances of the activity.
	 * initData seeds it from the intent, tab clicks and the home-content reply update it, and
	 * onPageSelected does not.
	 */
	public static int index = 0;
	/**
	 * Brightness value last read from WindowLightUtil, either on page selection or when the pickup
	 * badge shows while tab 3 is current.
	 */
	private float defautDegree;
	
	/**
	 * Parsed server tab-bar skin. While it is null, setHead uses local drawables and shows the
	 * labels; the local-skin branch of the home-content reply sets it back to null.
	 */
	private HomeBannerEntity homeBannerEntity = null;
	/**
	 * Headlines from the latest getMessage reply. It is replaced as a whole on each success and
	 * emptied on a non-success result.
	 */
	private ArrayList<MarqueeBean> marquees = new ArrayList<MarqueeBean>();
	/**
	 * Name passed to setHomeBackground; a com.xiazdong broadcast replaces it with its name extra.
	 * When the value equals "xiazdong", the home-content reply skips every tab jump and only
	 * repaints.
	 */
	private String s = "111";
	/**
	 * Deep-link choice carried from initData to the home-content reply. 4 means the URI had an
	 * index parameter, 1 means it had a location parameter, and -1 means neither, or that the
	 * choice was already used.
	 */
	private Integer tempIndex = 0;
	/**
	 * Headline position from the location query parameter, counted from one. location=1 makes
	 * getMessage open position 0, the first headline.
	 */
	private Integer messageIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity so that ExitApp.exit(), called from onKeyDown, can close it along
		// with the others.
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		StatusBarUtil.setStatusBarColors(this, this.getResources().getColor(R.color.test));
		instance = this;
		// Handles the "exit" action with MyReceiver, which redraws both badges from login state
		// and stored counts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit");
		registerReceiver(new MyReceiver(), filter);
		
		// Handles the "com.xiazdong" action with Receiver, which reloads the home skin using the
		// name extra it carries.
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.xiazdong");
		registerReceiver(new Receiver(), filter1);
		// Reset before initData runs, so only a parsed deep-link parameter can leave it at 1 or 4.
		tempIndex = -1;
		// Starts the request before any view exists. This is safe because the reply runs on the
		// main thread only after this onCreate returns, by which time initView, initPager and
		// setLinstener have all run.
		this.setHomeBackground(s);
		// initData must come first, because setHead(index) in initView and setCurrentItem(index)
		// in initPager both read the index it sets.
		initData();
		initView();
		initPager();
		setLinstener();
	}

	

	/**
	 * Posts to getHomeDynamicContent.cgi and applies the reply on the main thread. Inside the
	 * task, s means this argument, which hides the field of the same name; callers pass the field.
	 */
	public void setHomeBackground(String s){
		Map<String, String> params = new HashMap<String, String>();
		// The request body comes from getMapByEntity, using this CommonParam and an empty map; no
		// screen-specific parameters are added.
		CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> mtask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Turns an empty reply into null, so onPostExecute has a single failure test.
				String res = HttpHelper.sendRequestPost(params[0], params[1]);
				if (res == null || res.equals("")) {
					res = null;
				} 
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				// With no reply, only a toast shows; the tab bar, skin and pager stay as they
				// were.
				if (result == null) {
					MyToast.showToastOffNet(MainActivity.this,MainActivity.this.getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				} else {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Takes the server-skin path only when result is "success" and code is not
						// "3015". Any other reply goes to the local-skin branch further down.
						if (jsonObject.getString("result").equals("success") && !jsonObject.getString("code").equals("3015")) {
							Type type = new TypeToken<HomeBannerEntity>() {
							}.getType();
							Gson gson = new Gson();
							// Stores the skin first. getUrlImg then downloads the bar background
							// in its own task, and the navigation color string is applied to the
							// status bar. A string that Color.parseColor rejects throws into the
							// catch below, after the skin is stored, so no tab jump follows.
							homeBannerEntity = gson.fromJson(jsonObject.getString("data"), type);
							getUrlImg(homeBannerEntity.getTabbarImage());
							StatusBarUtil.setStatusBarColors(MainActivity.this, Color.parseColor(homeBannerEntity.getNavImage()));
							// Checks run in order: a location deep link selects tab 0 and opens
							// headline messageIndex-1; an index deep link selects tab 4; then the
							// launch extra "test" selects tab 2 for 200 or tab 3 for 100.
							// tempIndex 4 always means tab 4, whatever number the index parameter
							// held.
							if(tempIndex == 1 &&!s.equals("xiazdong")){
								vp.setCurrentItem(0);
								setHead(0);
								index = 0;
								getMessage(messageIndex - 1);
							}else if(tempIndex == 4 && !s.equals("xiazdong")){
								vp.setCurrentItem(4);
								setHead(4);
								index = 4;
							}else if(getIntent().getExtras().getInt("test") == 200&& !s.equals("xiazdong")){
								vp.setCurrentItem(2);
								setHead(2);
								index = 2;
								tempIndex = -1;
							}else if(getIntent().getExtras().getInt("test") == 100 && !s.equals("xiazdong")){
								vp.setCurrentItem(3);
								setHead(3);
								index = 3;
								tempIndex = -1;
							}else{
								// Default case: paints tab 0 as selected from server images with
								// the labels hidden, as setHead(0) does but with a different
								// placeholder. The pager and index are left on whatever page
								// initPager chose.
								DisplayImageOptions options = new DisplayImageOptions.Builder() 
								.showImageOnLoading(R.drawable.foodlist_temp_home) 
								.showImageForEmptyUri(R.drawable.foodlist_temp_home) 
								.showImageOnFail(R.drawable.foodlist_temp_home)
								.cacheInMemory(true)      
							    .cacheOnDisk(true) 
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.resetViewBeforeLoading(true)
								.displayer(new SimpleBitmapDisplayer())
								.build(); 
								ImageLoaderUtils.displayImage(
										homeBannerEntity.getSelectedImageUrl0(),
										iv1, options, MyBaseApplication.appFDL);
								ImageLoaderUtils.displayImage(
										homeBannerEntity.getImageUrl1(), iv2,
										options, MyBaseApplication.appFDL);
								ImageLoaderUtils.displayImage(
										homeBannerEntity.getImageUrl2(), iv3,
										options, MyBaseApplication.appFDL);
								ImageLoaderUtils.displayImage(
										homeBannerEntity.getImageUrl3(), iv4,
										options, MyBaseApplication.appFDL);
								ImageLoaderUtils.displayImage(
										homeBannerEntity.getImageUrl4(), iv5,
										options, MyBaseApplication.appFDL);
								initVisible(false);
								tempIndex = -1;
							}
						}else{
							// Local-skin reply. It uses the same jumps with 4 tested before 1;
							// tempIndex holds only one value, so the order changes nothing.
							if(tempIndex == 4 && !s.equals("xiazdong")){
								vp.setCurrentItem(4);
								setHead(4);
								index = 4;
							}else if(tempIndex == 1&& !s.equals("xiazdong")){
								vp.setCurrentItem(0);
								setHead(0);
								index = 0;
								getMessage(messageIndex - 1);
							}else if(getIntent().getExtras().getInt("test") == 200&& !s.equals("xiazdong")){
								vp.setCurrentItem(2);
								setHead(2);
								index = 2;
								tempIndex = -1;
							}else if(getIntent().getExtras().getInt("test") == 100&& !s.equals("xiazdong")){
								vp.setCurrentItem(3);
								setHead(3);
								index = 3;
								tempIndex = -1;
							}else{
								// Clearing the skin makes setHead use local drawables and visible
								// labels. The status bar goes back to its default color and a
								// "new_background" broadcast goes out before tab 0 is selected.
								homeBannerEntity = null;
								StatusBarUtil.setStatusBarColors(MainActivity.this, MainActivity.this.getResources().getColor(R.color.test));
								tempIndex = -1;
								Intent intent = new Intent(); 
								intent.setAction("new_background"); 
								MainActivity.this.sendBroadcast(intent);
								vp.setCurrentItem(0);
								setHead(0);
								index = 0;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		String url = C.Url+"getHomeDynamicContent.cgi";
		mtask.execute(url, param.getMapByEntity(param, params));
	}
	
	/**
	 * Loads the headline list and opens the entry at position according to its type. position
	 * comes from the location deep link minus one.
	 */
	private void getMessage(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> mtask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String res ="";
				// City and shop ids from preferences make up the cache key. Each city and shop
				// pair therefore has its own cached headline reply, keyed by the MD5 of the
				// request path.
				String cityid = ToolSharePerference.getStringData(MainActivity.this, C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(MainActivity.this, C.fileconfig, C.ShopID);
				// When online, the network reply is fetched and written to the cache. When
				// offline, the last cached copy is read instead, and the SqlHander is closed after
				// each use.
				if (param.isNetworkConnected(MainActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					res = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(MainActivity.this).insertCach(MD5.getMD5("getHeadline.cgi?cityid="+cityid+"&shopid="+shopid), res);
					SqlHander.getInstance(MainActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					res = SqlHander.getInstance(MainActivity.this).selectJSONString(MD5
							.getMD5("getHeadline.cgi?cityid="+cityid+"&shopid="+shopid));
					SqlHander.getInstance(MainActivity.this).close();
				}
				if (res == null || res.equals("")) {
					res = null;
				} 
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					MyToast.showToastOffNet(MainActivity.this,MainActivity.this.getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				} else {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							marquees = new ArrayList<MarqueeBean>();
							Type type = new TypeToken<ArrayList<MarqueeBean>>() {
							}.getType();
							Gson gson = new Gson();
							marquees = gson.fromJson(jsonObject.getString("data"), type);
							
							// Stops quietly on an empty list or when position is past the end. For
							// example, location=3 gives position 2, which needs at least three
							// headlines.
							if (marquees == null || marquees.size() == 0){
								return;
							}
							if(marquees.size() < position + 1){
								return;
							}
							if ("1".equals(marquees.get(position).getHeadlineType())) {// 商品
								// A product whose status is "0" only shows a toast; any other
								// status opens the detail screen.
								if (marquees.get(position).getProductStatus().equals("0")) {
									Toast.makeText(MainActivity.this,
											"抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
									return;
								} else {
									// Each branch sends a log entry through UpLoadLogTools with
									// the headline id before it starts the next screen.
									UpLoadLogTools tools = new UpLoadLogTools(MainActivity.this);
									tools.sendLogMsg("", "101102", "1011", "", "", "id="+marquees.get(position).getHeadlineId());
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											FoodDetialActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("index",0);
									bundle.putString("name", marquees.get(position)
											.getHeadlineName());
									bundle.putString("foodID", marquees.get(position)
											.getCityProductId());
									bundle.putString("status", marquees.get(position)
											.getProductStatus());
									intent.putExtras(bundle);
									// Request code 1. The result arrives in onActivityResult,
									// which only forwards it to UMShareAPI.
									startActivityForResult(intent, 1);
								}
							} else if ("2".equals(marquees.get(position).getHeadlineType())) {// 分类
								UpLoadLogTools tools = new UpLoadLogTools(MainActivity.this);
								tools.sendLogMsg("", "101101", "1011", "", "", "id="+marquees.get(position).getHeadlineId());
								Intent intent = new Intent();
								intent.setClass(MainActivity.this,
										FoodListViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("type", marquees.get(position).getHeadlineName());
								bundle.putString("typeID", "3");
								bundle.putString("ID", marquees.get(position).getHeadlineId());
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
							} else if ("3".equals(marquees.get(position).getHeadlineType())){ // 网页
								UpLoadLogTools tools = new UpLoadLogTools(MainActivity.this);
								tools.sendLogMsg("", "101103", "1011", "", "", "id="+marquees.get(position).getHeadlineId());
								Intent intent = new Intent();
								intent.setClass(MainActivity.this,
										WebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								bundle.putString("type", marquees.get(position)
										.getHeadlineName());
								bundle.putString("weburl", marquees.get(position)
										.getTargetUrl());
								intent.putExtras(bundle);
								
								startActivity(intent);
							}else {
								Toast.makeText(
										MainActivity.this, MainActivity.this.getResources()
												.getString(R.string.error_visit),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							marquees = new ArrayList<MarqueeBean>();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		String url = C.Url+"getHeadline.cgi";
		mtask.execute(url, param.getMapByEntity(param, params));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Reads an IsNetOK flag stored elsewhere, and shows the network-failure toast on every
		// resume while that flag is false.
		if (!ToolSharePerference.getBooleanData(MainActivity.this,C.fileconfig, C.IsNetOK)) {
			Toast.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		// Bundle.getInt returns 0 when the key is missing, so extras without "index" start on tab
		// 0.
		if (getIntent().getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
		}
		if (getIntent() != null) {
			Intent intent = getIntent();
			// A URI-launched start reads two query parameters, "index" and "location". Either may
			// be absent.
			Uri data = intent.getData();
			if (data != null) {
				String indexs = null;
				String indexss = null;
				try {
					indexs = data.getQueryParameter("index");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					indexss = data.getQueryParameter("location");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A value that is not a number throws before tempIndex is set. For example,
				// index=abc leaves both index and tempIndex unchanged.
				if (indexs != null && !indexs.equals("")) {
					try {
						index = Integer.parseInt(indexs);
						tempIndex = 4;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Parsed after index, so when both parameters are present tempIndex ends as 1 and
				// the location jump wins.
				if(indexss != null && !indexss.equals("")){
					try {
						messageIndex = Integer.parseInt(indexss);
						tempIndex = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initView() {

		// Swiping is turned off, so the only ways to change page are the click handlers and the
		// callbacks below.
		vp = (CustomViewPager) findViewById(R.id.pager);
		vp.setCanScroll(false);
		bottomBg = (LinearLayout) findViewById(R.id.ll_bottom_bg);
		layout1 = (LinearLayout) findViewById(R.id.main_head_1_layout);
		layout2 = (LinearLayout) findViewById(R.id.main_head_2_layout);
		layout3 = (LinearLayout) findViewById(R.id.main_head_3_layout);
		layout4 = (LinearLayout) findViewById(R.id.main_head_4_layout);
		layout5 = (LinearLayout) findViewById(R.id.main_head_5_layout);

		txtTV1 = (TextView) findViewById(R.id.main_head_1_txt);
		txtTV2 = (TextView) findViewById(R.id.main_head_2_txt);
		numTV3 = (TextView) findViewById(R.id.main_head_3_num);
		txtTV3 = (TextView) findViewById(R.id.main_head_3_txt);
		numTV4 = (TextView) findViewById(R.id.main_head_4_num);
		txtTV4 = (TextView) findViewById(R.id.main_head_4_txt);
		txtTV5 = (TextView) findViewById(R.id.main_head_5_txt);

		iv1 = (ImageView) findViewById(R.id.main_head_1_image);
		iv2 = (ImageView) findViewById(R.id.main_head_2_image);
		iv3 = (ImageView) findViewById(R.id.main_head_3_image);
		iv4 = (ImageView) findViewById(R.id.main_head_4_image);
		iv5 = (ImageView) findViewById(R.id.main_head_5_image);
		
		// Labels start hidden; setHead at the end of this method decides their final state.
		initVisible(false);
		// Shows the cart badge only when the stored count is neither empty nor "0". For example,
		// "3" shows 3, while "" or "0" hides the badge.
		if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig,
				C.carNum)) && !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
						C.carNum))){
			numTV3.setVisibility(View.VISIBLE);
			numTV3.setText(ToolSharePerference.getStringData(this, C.fileconfig,
					C.carNum));
		}else{
			numTV3.setVisibility(View.GONE);
		}
		if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig,
				C.foodNum)) && !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
						C.foodNum))){
			numTV4.setVisibility(View.VISIBLE);
			numTV4.setText(ToolSharePerference.getStringData(this, C.fileconfig,
					C.foodNum));
		}else{
			numTV4.setVisibility(View.GONE);
		}
		
		// The home-content reply cannot have arrived yet, so homeBannerEntity is null here and the
		// tab bar first appears with local drawables.
		setHead(index);
	}

	/**
	 * Fixes the tab-to-page mapping: 0 NewBuyFoodFragment, 1 MenuFragment, 2 CarFragment, 3
	 * GetFoodFragment, 4 MeFragment.
	 */
	private void initPager() {
		arrayList = new ArrayList<Fragment>();
		Fragment p1 = new NewBuyFoodFragment();
		Fragment p2 = new MenuFragment();
		Fragment p3 = new CarFragment();
		Fragment p4 = new GetFoodFragment();
		Fragment p5 = new MeFragment();
		arrayList.add(p1);
		arrayList.add(p2);
		arrayList.add(p3);
		arrayList.add(p4);
		arrayList.add(p5);
		vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
		vp.setCurrentItem(index);
		// With five pages, a limit of 4 keeps every page attached, so switching tabs never
		// rebuilds a fragment's view.
		vp.setOffscreenPageLimit(4);
	}

	private void setLinstener() {
		// Each tab click sets the page, repaints and records index. setCurrentItem fires
		// onPageSelected, which repaints again, only when the page actually changes; the direct
		// setHead call covers a click on the tab already shown.
		layout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vp.setCurrentItem(0);
				setHead(0);
				index = 0;
			}
		});

		layout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpLoadLogTools tools = new UpLoadLogTools(MainActivity.this);
				// Tab two sends a log entry through UpLoadLogTools before switching.
				tools.sendLogMsg("", "6001", "60", "", "");
				
				vp.setCurrentItem(1);
				setHead(1);
				index = 1;

			}
		});

		layout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vp.setCurrentItem(2);
				setHead(2);
				index = 2;
			}
		});

		layout4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vp.setCurrentItem(3);
				setHead(3);
				index = 3;
			}
		});

		layout5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vp.setCurrentItem(4);
				setHead(4);
				index = 4;
			}
		});

		// Any page change resets brightness to the default and to automatic mode. This undoes the
		// raise that showFoodNum applies on tab 3. index is not updated here.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ViewUtil.showLog("setOnPageChangeListener:" + position);
				defautDegree = WindowLightUtil.getDefaultDegree(MainActivity.this);
				WindowLightUtil.setWindowLightUp(MainActivity.this, defautDegree);
				WindowLightUtil.setWindowLightMode(MainActivity.this,
						WindowLightUtil.AtuoMode);
				setHead(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * Paints the tab bar for tab 0 to 4, and any other value does nothing. With a server skin, the
	 * chosen tab gets its getSelectedImageUrl and the others get getImageUrl, with labels hidden.
	 * Without one, the chosen tab gets its local selected drawable and label color, and the other
	 * four get the unselected versions, with labels shown.
	 */
	private void setHead(int index) {
		switch (index) {
		case 0:
			initVisible(false);
			if (homeBannerEntity != null) {

				// Memory and disk caching let repeated tab switches reuse the downloaded images.
				// RGB_565 uses two bytes per pixel instead of four.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.zhanwei)
						.showImageForEmptyUri(R.drawable.zhanwei)
						.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoaderUtils.displayImage(
						homeBannerEntity.getSelectedImageUrl0(), iv1, options,
						MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl1(),
						iv2, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl2(),
						iv3, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl3(),
						iv4, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl4(),
						iv5, options, MyBaseApplication.appFDL);
			}else{
				// Only tab 0 resets the bar background to white in the local-skin case; the other
				// tabs leave it as it is.
				bottomBg.setBackgroundColor(Color.parseColor("#ffffff"));
				iv1.setImageDrawable(getResources().getDrawable(R.drawable.main_maicai_selected_bg));
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_select_bg));
				iv3.setImageDrawable(getResources().getDrawable(R.drawable.main_cailan_select_bg));
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.main_qucai_select_bg));
				iv5.setImageDrawable(getResources().getDrawable(R.drawable.main_wode_select_bg));
				initVisible(true);
				txtTV1.setTextColor(getResources().getColor(
						R.color.main_txt_selected));
				txtTV2.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV3.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV4.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV5.setTextColor(getResources().getColor(
						R.color.main_txt_select));
			}
			break;
		// Same pattern as tab 0, with iv2 and txtTV2 as the chosen tab.
		case 1:
			initVisible(false);
			if (homeBannerEntity != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.zhanwei)
						.showImageForEmptyUri(R.drawable.zhanwei)
						.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoaderUtils.displayImage(
						homeBannerEntity.getSelectedImageUrl1(), iv2, options,
						MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl0(),
						iv1, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl2(),
						iv3, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl3(),
						iv4, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl4(),
						iv5, options, MyBaseApplication.appFDL);
				initVisible(false);
			}else{
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_selected_bg));
				iv1.setImageDrawable(getResources().getDrawable(R.drawable.main_maicai_select_bg));
				iv3.setImageDrawable(getResources().getDrawable(R.drawable.main_cailan_select_bg));
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.main_qucai_select_bg));
				iv5.setImageDrawable(getResources().getDrawable(R.drawable.main_wode_select_bg));
				initVisible(true);
				txtTV2.setTextColor(getResources().getColor(
						R.color.main_txt_selected));
				txtTV1.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV3.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV4.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV5.setTextColor(getResources().getColor(
						R.color.main_txt_select));
			}

			break;
		// Same pattern, with iv3 and txtTV3 as the chosen tab.
		case 2:
			initVisible(false);
			if (homeBannerEntity != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.zhanwei)
						.showImageForEmptyUri(R.drawable.zhanwei)
						.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoaderUtils.displayImage(
						homeBannerEntity.getSelectedImageUrl2(), iv3, options,
						MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl0(),
						iv1, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl1(),
						iv2, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl3(),
						iv4, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl4(),
						iv5, options, MyBaseApplication.appFDL);
				initVisible(false);
			}else{
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_select_bg));
				iv1.setImageDrawable(getResources().getDrawable(R.drawable.main_maicai_select_bg));
				iv3.setImageDrawable(getResources().getDrawable(R.drawable.main_cailan_selected_bg));
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.main_qucai_select_bg));
				iv5.setImageDrawable(getResources().getDrawable(R.drawable.main_wode_select_bg));
				initVisible(true);
				txtTV3.setTextColor(getResources().getColor(
						R.color.main_txt_selected));
				txtTV1.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV2.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV4.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV5.setTextColor(getResources().getColor(
						R.color.main_txt_select));
			}
			break;
		// Same pattern, with iv4 and txtTV4 as the chosen tab.
		case 3:
			initVisible(false);
			if (homeBannerEntity != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.zhanwei)
						.showImageForEmptyUri(R.drawable.zhanwei)
						.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoaderUtils.displayImage(
						homeBannerEntity.getSelectedImageUrl3(), iv4, options,
						MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl0(),
						iv1, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl2(),
						iv3, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl1(),
						iv2, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl4(),
						iv5, options, MyBaseApplication.appFDL);
				initVisible(false);
			}else{
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_select_bg));
				iv1.setImageDrawable(getResources().getDrawable(R.drawable.main_maicai_select_bg));
				iv3.setImageDrawable(getResources().getDrawable(R.drawable.main_cailan_select_bg));
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.main_qucai_selected_bg));
				iv5.setImageDrawable(getResources().getDrawable(R.drawable.main_wode_select_bg));
				initVisible(true);
				txtTV4.setTextColor(getResources().getColor(
						R.color.main_txt_selected));
				txtTV1.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV2.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV3.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV5.setTextColor(getResources().getColor(
						R.color.main_txt_select));
			}
			break;
		// Same pattern, with iv5 and txtTV5 as the chosen tab.
		case 4:
			initVisible(false);
			if (homeBannerEntity != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.zhanwei)
						.showImageForEmptyUri(R.drawable.zhanwei)
						.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoaderUtils.displayImage(
						homeBannerEntity.getSelectedImageUrl4(), iv5, options,
						MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl0(),
						iv1, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl2(),
						iv3, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl3(),
						iv4, options, MyBaseApplication.appFDL);
				ImageLoaderUtils.displayImage(homeBannerEntity.getImageUrl1(),
						iv2, options, MyBaseApplication.appFDL);
				initVisible(false);
			}else{
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.main_menu_select_bg));
				iv1.setImageDrawable(getResources().getDrawable(R.drawable.main_maicai_select_bg));
				iv3.setImageDrawable(getResources().getDrawable(R.drawable.main_cailan_select_bg));
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.main_qucai_select_bg));
				iv5.setImageDrawable(getResources().getDrawable(R.drawable.main_wode_selected_bg));
				initVisible(true);
				txtTV5.setTextColor(getResources().getColor(
						R.color.main_txt_selected));
				txtTV1.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV2.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV3.setTextColor(getResources().getColor(
						R.color.main_txt_select));
				txtTV4.setTextColor(getResources().getColor(
						R.color.main_txt_select));
			}
			break;
		}
	}

	/**
	 * Shows or hides all five labels together; the two badges are not affected.
	 */
	private void initVisible(boolean b) {
		if (b) {
			txtTV1.setVisibility(View.VISIBLE);
			txtTV2.setVisibility(View.VISIBLE);
			txtTV3.setVisibility(View.VISIBLE);
			txtTV4.setVisibility(View.VISIBLE);
			txtTV5.setVisibility(View.VISIBLE);
		} else {
			txtTV1.setVisibility(View.GONE);
			txtTV2.setVisibility(View.GONE);
			txtTV3.setVisibility(View.GONE);
			txtTV4.setVisibility(View.GONE);
			txtTV5.setVisibility(View.GONE);
		}
	}


	/**
	 * Serves pages from arrayList. FragmentPagerAdapter keeps created fragments in the
	 * FragmentManager, so getItem is called only for a page not yet added.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return arrayList.get(arg0);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press counts. The first sets flag, and any later one
		// closes the database and calls ExitApp.exit(). Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (flag) {
				SqlHander.getInstance(this).closeDB();
				ExitApp.getInstance().exit();
			} else {
				flag = true;
			}
		}
		return false;
	}

	@Override
	public void showMessage(int index) {
		switch (index) {
		// Only "0" hides the cart badge here; any other stored string, including an empty one, is
		// shown.
		case 0://购物车
			if("0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
					C.carNum))){
				numTV3.setVisibility(View.GONE);
			}else{
				numTV3.setVisibility(View.VISIBLE);
				numTV3.setText(ToolSharePerference.getStringData(this, C.fileconfig,
						C.carNum));
			}
			
			break;
		case 1:
			// Moves to tab 0 only through the pager. onPageSelected repaints the tab bar, but
			// index keeps its old value.
			vp.setCurrentItem(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void goGetFood() {
		// Switches to page 3 without updating index.
		vp.setCurrentItem(3);
	}

	@Override
	public void showCarNum(int index) {
		// Ignores its argument and redraws both badges from stored counts; here only "0" hides a
		// badge.
		if("0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
				C.carNum))){
			numTV3.setVisibility(View.GONE);
		}else{
			numTV3.setVisibility(View.VISIBLE);
			numTV3.setText(ToolSharePerference.getStringData(this, C.fileconfig,
					C.carNum));
		}
		if("0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
				C.foodNum))){
			numTV4.setVisibility(View.GONE);
		}else{
			numTV4.setVisibility(View.VISIBLE);
			numTV4.setText(ToolSharePerference.getStringData(this, C.fileconfig,
					C.foodNum));
		}
	}

	@Override
	public void showFoodNum(int index) {
		// When the pickup count is not "0" and tab 3 is current, this saves the default brightness
		// and raises the window to 0.9. The next page change restores it.
		if(index == 0){//待取
			if("0".equals(ToolSharePerference.getStringData(this, C.fileconfig,
					C.foodNum))){
				numTV4.setVisibility(View.GONE);
			}else{
				if(MainActivity.index == 3){
					defautDegree = WindowLightUtil.getDefaultDegree(this);
					WindowLightUtil.setWindowLightUp(this, 0.9f);
				}
				numTV4.setVisibility(View.VISIBLE);
				numTV4.setText(ToolSharePerference.getStringData(this, C.fileconfig,
						C.foodNum));
				
			}
		}
		// Index 1 returns to page 0 without updating index.
		if(index == 1){
			vp.setCurrentItem(0);
		}
	}

	@Override
	public void hidePoint() {
	}

	/**
	 * When logged out, both badges are hidden. When logged in, it starts getCarDataNum and shows
	 * the counts already stored at once; counts from that request appear only at a later redraw,
	 * because its reply arrives after this method returns.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ToolSharePerference.getBooleanData(MainActivity.this,
					C.fileconfig, C.Logined)) {
				numTV4.setVisibility(View.GONE);
				numTV3.setVisibility(View.GONE);
			} else {
				getCarDataNum();
				if(!"0".equals(ToolSharePerference.getStringData(MainActivity.this, C.fileconfig,
						C.carNum))){
					numTV3.setVisibility(View.VISIBLE);
					numTV3.setText(ToolSharePerference.getStringData(MainActivity.this, C.fileconfig,
							C.carNum));
				}
				if(!"0".equals(ToolSharePerference.getStringData(MainActivity.this, C.fileconfig,
						C.foodNum))){
					numTV4.setVisibility(View.VISIBLE);
					numTV4.setText(ToolSharePerference.getStringData(MainActivity.this, C.fileconfig,
							C.foodNum));
				}
			}
		}

	}

	/**
	 * Takes the name extra into s and resets tempIndex so a deep-link jump cannot repeat, then
	 * reloads the home skin. A "xiazdong" name repaints without moving the tab.
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			s = intent.getExtras().getString("name");
			tempIndex = -1;
			setHomeBackground(s);
		}

	}
	/*
	 * 
	 * @param requestCode 请求时候的参数，判断属于哪一个请求处理结果
	 * 
	 * @param resultCode 结果码，判断处理结果属于成功还是失败
	 * 
	 * @param data 结果回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI, which needs these results to complete its
		// share flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns the static selected-tab index, 0 to 4.
	 */
	public int getIndex(){
		return index;
	}
	
	/**
	 * Downloads one image for the bottom bar background with 5-second connect and read timeouts.
	 * Any code other than 200, or an IO error, yields null.
	 */
	public class GetImg extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				URL url = new URL(urls[0]);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(5 * 1000);
				if (con.getResponseCode() == 200) {
					is = con.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					return bitmap;
				} else {
					return null;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every exit path: it closes the stream when one was opened and always
				// disconnects.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (con != null) {
					con.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			@SuppressWarnings("deprecation")
			Drawable mDrawable = new BitmapDrawable(result);
			// Replaces the bar background with the downloaded bitmap. This request runs apart from
			// setHead, so its result can land after a tab repaint.
			bottomBg.setBackgroundDrawable(mDrawable);

		}

	}
	public void getUrlImg(String urlImg) { 
		// Starts a new download task on each call, one task per URL.
		new GetImg().execute(urlImg);
	}
	
	/**
	 * 获取购物车数量
	 */
	private void getCarDataNum(){
		Map<String, String> params = new HashMap<String, String>();
		// The latest stored info record for the current city supplies infoTime and infoId for the
		// request.
		HealthInfoEntity entity = SqlHander.getInstance(this).getLastInfo(ToolSharePerference.getStringData(this,
				  C.fileconfig, C.CityID));
      
		params.put("infoTime", entity.getCreateTime());
		params.put("infoId", entity.getInfoId());
		SqlHander.getInstance(this).close();
		
		CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> mtask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String res = HttpHelper.sendRequestPost(params[0], params[1]);
				if (res == null || res.equals("")) {
					res = null;
				}
				return res;
			}

			@Override
			protected void onPostExecute(final String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							
							// Both counts are read before either is saved, so a missing field
							// stores neither: the cart badge counts both sides' rows, the pickup
							// badge the orders waiting to be picked up, as the home tab stores them.
							int count = new JSONObject(jsonObject.getString("data")).getInt("productCountAuto")
									+ new JSONObject(jsonObject.getString("data")).getInt("productCountDoor");
							int count2 = new JSONObject(jsonObject.getString("data")).getInt("goodsCount");
	
							// Counts are written to preferences only; badges pick them up on the
							// next showCarNum, showMessage or exit broadcast. For example,
							// productCountAuto 2 and productCountDoor 1 store carNum "3".
							ToolSharePerference.putStringData(MainActivity.this, C.fileconfig,
									C.carNum, "" +count);
							ToolSharePerference.putStringData(MainActivity.this, C.fileconfig,
									C.foodNum, "" +count2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		String url = C.Url +"getShopCount.cgi";
		mtask.execute(url, param.getMapByEntity(param, params));
	}
}
