/*
 * Home screen of the food-buying app: it shows a banner carousel, a menu grid, a scrolling
 * headline marquee and a paged product list, and routes taps to detail, list, web, coupon and
 * login screens. After the views are built, loadData starts a location request, and
 * MyLocationListenner decides the next step. If a shop id is stored it calls getNewHomeData; if
 * not, judgeCityShopNum either stores the city's only shop or opens a city or shop picker.
 * getNewHomeData starts four AsyncTasks that replace the shared lists bannerLists, menus, marquees
 * and weeks and then give them to the adapters. Most requests are cached in SQLite under a hashed
 * request string, so the screen can be rebuilt offline. A Timer posts to mHandler every four
 * seconds to advance the carousel while isContinue is true, and any activity result of 1 reloads
 * the affected part.
 */
package com.valvavan.dailuobo.fragment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvavan.dailuobo.DoorFoodListActivity;
import com.valvavan.dailuobo.FoodDetialActivity;
import com.valvavan.dailuobo.FoodListViewActivity;
import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MessageActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.PickUpCouponActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.SearchActivity;
import com.valvavan.dailuobo.SelectCityActivity;
import com.valvavan.dailuobo.SelectShopMapActivity;
import com.valvavan.dailuobo.WebActivity;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.BannerEntity;
import com.valvavan.dailuobo.entity.CityEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodEntity;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.entity.HomeBannerEntity;
import com.valvavan.dailuobo.entity.HomeEntity;
import com.valvavan.dailuobo.entity.HomeFoodEntity;
import com.valvavan.dailuobo.entity.MarqueeBean;
import com.valvavan.dailuobo.entity.MenuEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.DownloadApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ReSetViewHeight;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.CommonViewPager;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyMarqueeLayout;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Overrides the lazyLoad, onVisible and onInvisible hooks of BaseFragment, so the carousel timer
 * and the cart count follow the visibility changes that the base class reports.
 */
public class NewBuyFoodFragment extends BaseFragment {

	private View baseView;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, which then nulls it so that a
	 * second onDestroyView does not unregister it twice.
	 */
	private MyReceiver myReceiver;

	/**
	 * Set only after initView has found every view, so loadData cannot reach loadingLayout,
	 * wifiLayout or listView while they are still null.
	 */
	private boolean isPrepared = false;

	/**
	 * Reads the launch flags from the host activity's intent. The notice content and scheme are
	 * copied only when the notice flag is set, so without it both keep "" and onCreateView shows
	 * no push dialog. The host activity must implement HanderBuyFoodListener, or the cast at the
	 * end throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getActivity().getIntent() != null) {
			canCheckVersion = getActivity().getIntent().getBooleanExtra("version", false);
			canNotice = getActivity().getIntent().getBooleanExtra("notice", false);
		}

		if (getActivity().getIntent().getExtras() != null) {
			if (canNotice) {
				msgContent = getActivity().getIntent().getExtras().getString("content");
				msgScheme = getActivity().getIntent().getExtras().getString("scheme");
			}
		}

		carnumListener = (HanderBuyFoodListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Refreshes the cart count only when a real shop is stored, meaning ShopID is neither "" nor
	 * "0". It then picks the message icon that has a dot when the local database reports more than
	 * zero unread messages. The null check covers a call that arrives before initView has found
	 * the icon.
	 */
	@Override
	protected void lazyLoad() {

		if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
				&& !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("0")) {
			getCarDataNum();
		}
		if (null != messageIV) {
			if (SqlHander.getInstance(getActivity()).getUnReadNum() > 0) {
				messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
			} else {
				messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
			}
		}
	}

	/**
	 * Online, the location request starts whether or not a shop is stored, and the loading layout
	 * is shown only on a pass where isFirstLoaded is false, which then sets it. Offline, location
	 * still runs if the C.nofirst preference flag is set, so the screen can be rebuilt from cached
	 * responses. Without that flag the no-network layout with its retry button is shown.
	 */
	private void loadData() {
		if (isPrepared) {
			if (judgeNet()) {
				if (!isFirstLoaded) {
					setVisiable(0);
					isFirstLoaded = true;
				}
				if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
						&& !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("0")) {
					getLoaction();
				} else {
					getLoaction();
				}
			} else {
				if (ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.nofirst)) {
					getLoaction();
				} else {
					setVisiable(1);
				}
			}
		}
	}

	/**
	 * The steps run in a fixed order. initView must come before setLinstener because every
	 * listener is attached to a view found there, and isPrepared must be true before loadData or
	 * loadData returns at once. The version check and the push-content dialog are shown only when
	 * the launch intent asked for them in onAttach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_newbuyfood, null);
		// The receiver listens for the "new_background" action and resets the colors of the top
		// bar and the menu grid, so it relies on initView having found those two views before any
		// broadcast arrives.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_background");
		myReceiver = new MyReceiver();
		getActivity().registerReceiver(myReceiver, intentFilter);
		initBar(baseView);
		initView(baseView);
		setLinstener();
		isPrepared = true;
		if (isPrepared) {
			loadData();
		}

		// 检查版本更新
		if (canCheckVersion) {
			checkVersion();
		}
		if (!msgContent.equals("")) {
			showProductDialog(msgContent);
		}
		return baseView;
	}

	private void initBar(View view) {
	}

	/**
	 * Finds the top bar and the state layouts, fills the city and shop labels from preferences,
	 * and builds the list header that holds the carousel, the indicator dots, the menu grid and
	 * the marquee. Each adapter is built around the list object the field holds at that moment.
	 * Later code replaces these fields with new lists, so each replacement must be followed by
	 * setListData or the adapter keeps drawing the old list.
	 */
	private void initView(View view) {
		cityTopLayout = (LinearLayout) view.findViewById(R.id.main_top_city_layout);
		llTop = (LinearLayout) view.findViewById(R.id.main_top_layout);
		cityTV = (TextView) view.findViewById(R.id.main_top_city);
		shopTV = (TextView) view.findViewById(R.id.main_top_shop);
		messageIV = (ImageView) view.findViewById(R.id.main_top_notice);
		topSearchLayout = (LinearLayout) view.findViewById(R.id.main_top_search_layout);

		// The same unread-dot choice is made in lazyLoad and onActivityResult, so all three places
		// must use the same pair of drawables.
		if (SqlHander.getInstance(getActivity()).getUnReadNum() > 0) {
			messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
		} else {
			messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
		}
		cityTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityName));
		shopTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopName));
		loadingLayout = (LinearLayout) view.findViewById(R.id.main_buyfood_loading_layout);
		wifiLayout = (LinearLayout) view.findViewById(R.id.main_buyfood_wifi_layout);
		wifiBtn = (TextView) view.findViewById(R.id.main_buyfood_wifi_btn);
		loadingBtn = (TextView) view.findViewById(R.id.main_buyfood_loading_btn);

		// Pull-to-refresh and load-more are both switched on here; getListMoreData later turns
		// load-more off once the server's last page has been reached.
		listView = (CustomListView) view.findViewById(R.id.list);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 0);

		View headview = LayoutInflater.from(getActivity()).inflate(R.layout.base_buyfood_list_head_item, null);
		viewPager = (CommonViewPager) headview.findViewById(R.id.main_buyfood_viewpage);
		radioGroup = (RadioGroup) headview.findViewById(R.id.main_buyfood_group);
		menuGridView = (CommonGridView) headview.findViewById(R.id.main_buyfood_grid);
		menuGridView.setScrollEnable(false);
		menuAdapter = new MyGridAdapter(getActivity(), menus);
		menuGridView.setAdapter(menuAdapter);

		weekGridView = (CommonGridView) LayoutInflater.from(getActivity())
				.inflate(R.layout.base_buyfood_list_bottom_item, null).findViewById(R.id.main_buyfood_week_grid);
		weekGridView.setScrollEnable(false);
		weekAdapter = new MyWeekGridAdapter(getActivity(), weeks);
		weekGridView.setAdapter(weekAdapter);
		ReSetViewHeight.setGridViewHeightBasedOnChildren(weekGridView, 2, getActivity(), 5);

		gobackIV = (ImageView) view.findViewById(R.id.main_buyfood_gotop);
		marqueeLayout = (MyMarqueeLayout) headview.findViewById(R.id.main_buyfood_marquee);
		marqueeLayout.setList(marquees);
		// The header has to be added before setAdapter, because the list counts it as item 0; that
		// is why the scroll listener compares firstVisiableItem with 1 and 2.
		listView.addHeaderView(headview);

		// MyListAdapter gets the same weeks list object, and its getView reads the weeks field
		// directly, so the adapter's list and the field must stay the same list.
		listadapter = new MyListAdapter(getActivity(), weeks);
		listView.setAdapter(listadapter);
	}

	/**
	 * Returns true whenever the platform reports an active network. The NetworkInfo is not asked
	 * whether it is actually connected, so a network that is still connecting also counts as
	 * online.
	 */
	private boolean judgeNet() {
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	// 0 加载中，1 无网络，2 列表
	private void setVisiable(int index) {
		// All three layouts are hidden first and then one is shown: 0 shows the loading layout
		// with its retry button hidden, 1 shows the no-network layout, and 2 shows the list. Any
		// other value leaves all three hidden.
		loadingLayout.setVisibility(View.GONE);
		wifiLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		switch (index) {
		case 0:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBtn.setVisibility(View.GONE);
			break;
		case 1:
			wifiLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			listView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a new LocationClient and registers the same listener on it, and the field
	 * keeps only the newest client, which is the one onDestroy stops. The scan span of 1000 ms
	 * would repeat callbacks, but MyLocationListenner stops the client on its first result, so
	 * each call delivers one location.
	 */
	private void getLoaction() {
		// 定位初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onDestroyView() {
		// Unregistering here, while the activity is still attached, pairs with the registration in
		// onCreateView; the receiver is tied to the view's lifetime and not to the fragment's.
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		ViewUtil.showLog("buyfood----onDestroy");
		// Stops the most recent location client so that no callback reaches a destroyed fragment
		// through MyLocationListenner.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		ViewUtil.showLog("buyfood----onPause");
		super.onPause();
	}

	/**
	 * Rebuilds the indicator dots and the page list from bannerLists. views holds one inflated
	 * page per banner but only its size is used, by the adapter's count and by the modulo in
	 * onPageSelected, because instantiateItem inflates its own pages. A new adapter is set in both
	 * branches, so the pager always starts again from the new data.
	 */
	private void setPagerView() {
		views = new ArrayList<View>();
		radioGroup.removeAllViews();
		int size = bannerLists.size();
		if (size > 0) {
			viewPager.setVisibility(View.VISIBLE);

			for (int i = 0; i < size; i++) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_item_buyfood, null);
				// Each dot is a 12dp RadioButton with a transparent button drawable whose id is
				// its banner index, so radioGroup.check(i) selects the dot for banner i. The dots
				// are not clickable, so only the pager moves the selection.
				RadioButton radioButton = new RadioButton(getActivity());
				radioButton.setButtonDrawable(android.R.color.transparent);
				radioButton.setBackgroundResource(R.drawable.radiogroup_style);
				int wh = ToolUtil.dp2px(getActivity(), 12);
				radioButton.setWidth(wh);
				radioButton.setHeight(wh);
				radioButton.setId(i);
				radioButton.setClickable(false);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				radioGroup.addView(radioButton, params);
				views.add(view);
			}
			if (adapter == null) {
				ViewUtil.showLog("views:" + views.size());
				adapter = new MyViewPageAdapter(views);
				viewPager.setAdapter(adapter);
			} else {
				ViewUtil.showLog("bannerLists:" + views.size());
				adapter = new MyViewPageAdapter(views);
				viewPager.setAdapter(adapter);
			}

			// viewPagerIndex can be far larger than the banner count because the pager reports
			// Integer.MAX_VALUE pages; for example index 7 with 3 banners checks dot 1.
			radioGroup.check(viewPagerIndex % bannerLists.size());

			// The timer is created only when none exists and there is more than one banner.
			// onInvisible, onStop and getNewHomeData null the timer and its task together, so this
			// paired null test is what lets the timer be created again.
			if (viewPagerTimer == null && viewPagerTimeTask == null) {
				if (bannerLists.size() > 1) {
					viewPagerTimer = new Timer();
					// Runs on the Timer's own thread, so it only builds a Message carrying the
					// next page index and leaves the pager change to mHandler on the main thread.
					// While isContinue is false (a touch is in progress or the header has scrolled
					// away), each tick is skipped and does not queue up.
					viewPagerTimeTask = new TimerTask() {
						@Override
						public void run() {
							if (isContinue) {
								int index = viewPagerIndex + 1;
								ViewUtil.showLog("计时器开始工作：index：" + index);
								Message message = new Message();
								message.what = index;
								mHandler.sendMessage(message);
							}
						}
					};

					// Waits four seconds before the first tick and then fires every four seconds;
					// one Timer thread exists per schedule call until it is cancelled.
					viewPagerTimer.schedule(viewPagerTimeTask, 4000, 4000);
				}
			}
		} else {
			viewPager.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInvisible() {

		// Both the task and the timer are cancelled and nulled together. The restart checks in
		// onVisible, onResume and setPagerView test for both being null, so nulling only one would
		// block any restart.
		if (viewPagerTimer != null) {
			ViewUtil.showLog("关闭计时器");
			viewPagerTimeTask.cancel();
			viewPagerTimer.cancel();
			viewPagerTimeTask = null;
			viewPagerTimer = null;
		}
		super.onInvisible();
	}

	@Override
	public void onStop() {
		ViewUtil.showLog("buyfood----onStop");
		if (viewPagerTimer != null) {
			ViewUtil.showLog("");
			viewPagerTimeTask.cancel();
			viewPagerTimer.cancel();

			viewPagerTimeTask = null;
			viewPagerTimer = null;
		}
		super.onStop();
	}

	@Override
	public void onResume() {

		// Restarts auto-advance after a return to the foreground, using the same rule as
		// setPagerView: there must be no live timer and more than one banner.
		if (viewPagerTimer == null && viewPagerTimeTask == null) {
			ViewUtil.showLog("暂停计时器");
			if (bannerLists.size() > 1) {
				viewPagerTimer = new Timer();
				viewPagerTimeTask = new TimerTask() {
					@Override
					public void run() {
						if (isContinue) {
							int index = viewPagerIndex + 1;
							ViewUtil.showLog("计时器开始工作：index：" + index);
							Message message = new Message();
							message.what = index;
							mHandler.sendMessage(message);
						}
					}
				};
				viewPagerTimer.schedule(viewPagerTimeTask, 4000, 4000);
			}
		}

		// C.HOME is a static flag, so whichever code sets it makes the next resume reload the home
		// data and check the version. It is cleared here so that the reload happens once for each
		// time the flag is set.
		if (C.HOME) {
			Log.i("", "刷新home");
			marqueeLayout.stop();
			if (animator != null && nopeAnimator != null) {
				animator.cancel();
				nopeAnimator.cancel();
			}
			getNewHomeData();
			checkVersion();

			C.HOME = false;
		}

		super.onResume();
	}

	@Override
	protected void onVisible() {
		// Mirrors the restart in onResume, so the carousel starts moving again when BaseFragment
		// reports the fragment as visible.
		if (viewPagerTimer == null && viewPagerTimeTask == null) {
			ViewUtil.showLog("打开计时器");
			if (bannerLists.size() > 1) {
				viewPagerTimer = new Timer();
				viewPagerTimeTask = new TimerTask() {
					@Override
					public void run() {
						if (isContinue) {
							int index = viewPagerIndex + 1;
							ViewUtil.showLog("计时器开始工作：index：" + index);
							Message message = new Message();
							message.what = index;
							mHandler.sendMessage(message);
						}
					}
				};
				viewPagerTimer.schedule(viewPagerTimeTask, 4000, 4000);
			}
		}
		super.onVisible();
	}

	/**
	 * Wires every click, scroll, touch and paging listener. Screens opened with request code 1
	 * (details and lists), 0 (shop or city picker), 3 (messages or login) or C.ResultCode
	 * (re-login) report back through onActivityResult, which reloads data according to that code.
	 */
	private void setLinstener() {
		topSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpLoadLogTools(getActivity()).sendLogMsg("", "1013", "10", "", "");
				startActivityForResult(new Intent(getActivity(), SearchActivity.class), 1);
			}
		});
		// After the network check and the double-tap guard, the button is disabled until
		// getNewHomeData's banner task finishes and enables it again. A path where the location
		// result leads to judgeCityShopNum instead leaves the button disabled.
		wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", 0).show();
				} else {
					if (!ToolUtil.isFastDoubleClick()) {
						wifiBtn.setEnabled(false);
						loadData();
					}
				}
			}
		});

		loadingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", 0).show();
				} else {
					if (!ToolUtil.isFastDoubleClick()) {
						loadingBtn.setEnabled(false);
						loadData();
					}
				}
			}
		});

		// Does nothing until a real shop is stored. Otherwise it stops the marquee and opens the
		// shop map picker with the stored city, and a result of 1 for request 0 triggers a full
		// reload in onActivityResult.
		cityTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
						|| ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("0")) {
					return;
				}
				marqueeLayout.stop();
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectShopMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cityID",
						ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityID));
				bundle.putString("city",
						ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityName));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		// Both branches use request code 3, so after either login or the message screen returns 1,
		// onActivityResult updates the unread dot.
		messageIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 3);
				} else {
					new UpLoadLogTools(getActivity()).sendLogMsg("", "1010", "10", "", "");
					Intent intent = new Intent();
					intent.setClass(getActivity(), MessageActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The shake animators and the marquee are stopped before the reload, because
				// getNewHomeData starts the marquee again and the menu adapter creates fresh
				// animators when the grid is redrawn.
				if (animator != null && nopeAnimator != null) {
					animator.cancel();
					nopeAnimator.cancel();
				}
				// A refresh restarts paging, so the next load-more asks for page 1.
				page = 0;
				listView.setCanLoadMore(true);

				marqueeLayout.stop();
				getNewHomeData();
			}
		});

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page number is raised before the request is sent. getListMoreData undoes the
				// increase and then, on success, takes the page number reported by the server.
				page++;
				getListMoreData();
			}
		});

		listView.setOnScollerListener(new CustomListView.OnScollerListener() {
			@Override
			public void onScoller(int firstVisiableItem) {
				// Item 0 is the list's refresh header and item 1 is the carousel header. Once the
				// first visible item is past 1, the carousel is off screen and auto-advance
				// pauses; for example 2 pauses it but does not yet show the go-top button, which
				// appears from 3 on.
				if (firstVisiableItem > 1) {
					isContinue = false;
				} else {
					isContinue = true;
				}
				if (firstVisiableItem > 2) {
					gobackIV.setVisibility(View.VISIBLE);
				} else {
					gobackIV.setVisibility(View.GONE);
				}

			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// The raw position is stored so the timer can keep counting forward, and the dot
				// is found by modulo over views.size(), which is not zero whenever the pager has
				// pages.
				viewPagerIndex = position;
				radioGroup.check(position % views.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Auto-advance pauses while a finger is down or moving and resumes on release or
				// on any other action, such as a cancel. Returning false lets the pager still
				// handle the swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu grid has no header, so position indexes menus directly. tagType "1"
				// opens a product unless its status is "0", "2" opens a category list, "3" a web
				// page, "4" the coupon screen and "5" the door food list with the tag image; any
				// other value shows the error toast.
				if (menus.get(position).getTagType().equals("1")) {

					if (menus.get(position).getProductStatus().equals("0")) {
						Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "100801", "1005", menus.get(position).getTargetProductId(), "3",
								"id=" + menus.get(position).getId());
						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putString("name", menus.get(position).getName());
						bundle.putString("foodID", menus.get(position).getTargetProductId());
						bundle.putString("status", menus.get(position).getProductStatus());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				} else if (menus.get(position).getTagType().equals("2")) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1007", "1005", menus.get(position).getId(), "2",
							"id=" + menus.get(position).getId());
					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodListViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", menus.get(position).getName());
					bundle.putString("typeID", "2");
					bundle.putString("ID", menus.get(position).getId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} else if (menus.get(position).getTagType().equals("3")) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1010", "1005", menus.get(position).getId(), "2",
							"id=" + menus.get(position).getId());
					Intent intent = new Intent();
					intent.setClass(getActivity(), WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 0);
					bundle.putString("type", menus.get(position).getName());
					bundle.putString("weburl", menus.get(position).getTagUrl());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (menus.get(position).getTagType().equals("4")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PickUpCouponActivity.class);
					startActivity(intent);

				} else if (menus.get(position).getTagType().equals("5")) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1007", "1005", menus.get(position).getId(), "5",
							"id=" + menus.get(position).getId());
					Intent intent = new Intent();
					intent.setClass(getActivity(), DoorFoodListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", menus.get(position).getName());
					bundle.putString("typeID", "2");
					bundle.putString("ID", menus.get(position).getId());
					bundle.putString("url", menus.get(position).getTagImageUrl());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		marqueeLayout.setListener(new MyMarqueeLayout.onClickPositionListener() {
			@Override
			public void onClick(int position) {
				// Guards against a tap arriving before the headline task has filled the list, or
				// after a failed response has emptied it. The "1".equals form keeps a null
				// headline type from throwing and sends it to the error toast.
				if (null == marquees || marquees.size() == 0) {
					return;
				}
				if ("1".equals(marquees.get(position).getHeadlineType())) {
					if (marquees.get(position).getProductStatus().equals("0")) {
						Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "101102", "1011", "", "", "id=" + marquees.get(position).getHeadlineId());
						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putString("name", marquees.get(position).getHeadlineName());
						bundle.putString("foodID", marquees.get(position).getCityProductId());
						bundle.putString("status", marquees.get(position).getProductStatus());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}

				} else if ("2".equals(marquees.get(position).getHeadlineType())) {

					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "101101", "1011", "", "", "id=" + marquees.get(position).getHeadlineId());

					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodListViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", marquees.get(position).getHeadlineName());
					bundle.putString("typeID", "3");
					bundle.putString("ID", marquees.get(position).getHeadlineId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} else if ("3".equals(marquees.get(position).getHeadlineType())) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "101103", "1011", "", "", "id=" + marquees.get(position).getHeadlineId());

					Intent intent = new Intent();
					intent.setClass(getActivity(), WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 0);
					bundle.putString("type", marquees.get(position).getHeadlineName());
					bundle.putString("weburl", marquees.get(position).getTargetUrl());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		weekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Uses the weeks list that was current when the tap arrived, so a reload between
				// drawing and tapping can change which product opens.
				if (weeks.get(position).getProductStatus().equals("0")) {
					Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
				} else {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "100801", "1006", weeks.get(position).getId(), "3");
					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", weeks.get(position).getName());
					bundle.putString("foodID", weeks.get(position).getId());
					bundle.putString("status", weeks.get(position).getProductStatus());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});

		gobackIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the top of the list, item 0 being the refresh header, and hides the
				// button at once instead of waiting for the scroll listener.
				listView.setSelection(0);
				gobackIV.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fetches the headlines again and then acts on the entry at position in the fresh list, with
	 * the same headline-type dispatch as the marquee click listener. marquees is replaced but the
	 * marquee view is not given the new list. A position past the end of the fresh list raises an
	 * exception that the catch block swallows, so nothing opens.
	 */
	public void headLinesOnClick(final int position) {
		Map<String, String> map = new HashMap<>();
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String cityid = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
				String result;

				// Online, the server response is saved under the hash of the request path plus
				// city and shop id. Offline, that saved response is read back, so each city and
				// shop pair keeps its own cached headlines.
				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(
							MD5.getMD5("getHeadline.cgi?cityid=" + cityid + "&shopid=" + shopid),
							result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context).selectJSONString(
							MD5.getMD5("getHeadline.cgi?cityid=" + cityid + "&shopid=" + shopid));
					SqlHander.getInstance(context).close();
				}
				// An empty reply and a missing reply are both turned into null, so onPostExecute
				// needs to test only for null.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				// The task can finish after the fragment has left its activity, and the
				// getActivity and getResources calls below would then fail, so the result is
				// dropped.
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							marquees = new ArrayList<>();
							Type listType = new TypeToken<ArrayList<MarqueeBean>>() {
							}.getType();
							Gson gson = new Gson();
							marquees = gson.fromJson(jsonObject.getString("data"), listType);

							if (null == marquees || marquees.size() == 0) {
								return;
							}
							if ("1".equals(marquees.get(position).getHeadlineType())) {
								if (marquees.get(position).getProductStatus().equals("0")) {
									Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
								} else {
									UpLoadLogTools tools = new UpLoadLogTools(getActivity());
									tools.sendLogMsg("", "101102", "1011", "", "",
											"id=" + marquees.get(position).getHeadlineId());
									Intent intent = new Intent();
									intent.setClass(getActivity(), FoodDetialActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("index", 0);
									bundle.putString("name", marquees.get(position).getHeadlineName());
									bundle.putString("foodID", marquees.get(position).getCityProductId());
									bundle.putString("status", marquees.get(position).getProductStatus());
									intent.putExtras(bundle);
									startActivityForResult(intent, 1);
								}

							} else if ("2".equals(marquees.get(position).getHeadlineType())) {

								UpLoadLogTools tools = new UpLoadLogTools(getActivity());
								tools.sendLogMsg("", "101101", "1011", "", "",
										"id=" + marquees.get(position).getHeadlineId());

								Intent intent = new Intent();
								intent.setClass(getActivity(), FoodListViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("type", marquees.get(position).getHeadlineName());
								bundle.putString("typeID", "3");
								bundle.putString("ID", marquees.get(position).getHeadlineId());
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
							} else if ("3".equals(marquees.get(position).getHeadlineType())) {
								UpLoadLogTools tools = new UpLoadLogTools(getActivity());
								tools.sendLogMsg("", "101103", "1011", "", "",
										"id=" + marquees.get(position).getHeadlineId());

								Intent intent = new Intent();
								intent.setClass(getActivity(), WebActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								bundle.putString("type", marquees.get(position).getHeadlineName());
								bundle.putString("weburl", marquees.get(position).getTargetUrl());
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(), getResources().getString(R.string.error_visit),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							marquees = new ArrayList<>();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHeadline.cgi", param.getMapByEntity(param, map));
	}

	private void goTop() {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	// 显示商品推送通知对话框
	private void showProductDialog(String content) {
		// Shows the push-notification content in a dialog that a tap outside does not close. The
		// go-to button and its divider appear only when a scheme arrived with the notice, so with
		// an empty scheme the dismiss button is the only way out.
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.cancel_order_dialog_item, null);

		final TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
		TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);
		TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_title);
		TextView contentTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_content);
		View line = mDialogContentView.findViewById(R.id.dialog_item_line);
		titleTV.setText("商品推广");
		contentTV.setText(content);
		cancelTV.setText("我知道了");
		okTV.setText("去看看");
		if (msgScheme.equals("")) {
			okTV.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			okTV.setVisibility(View.VISIBLE);
		}
		final TextView okTV2 = okTV;
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();

		okTV2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Every occurrence of one fixed string in the scheme is replaced with a shorter
				// one before it is parsed and opened with ACTION_VIEW. If no activity handles the
				// resulting URI, the exception is caught and the dialog is already closed.
				Uri url = Uri.parse(msgScheme.replace("dailuobo", "dlb"));
				try {
					Intent intent = new Intent("android.intent.action.VIEW", url);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Integer.parseInt throws on anything that is not a number; getCarDataNum calls this only with
	 * "1001" or "1003". For both codes the button clears the login flag and the token, stops the
	 * marquee and opens login with C.ResultCode, whose result 1 reloads the home data. For any
	 * other code the layout's default text stays and the button does nothing. The dialog can't be
	 * cancelled, so that button is the only way out.
	 */
	public void showUserStatusDialog(final String code) {
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
		final int codeIndex = Integer.parseInt(code);
		switch (codeIndex) {
		case 1001:
			msgTV.setText(R.string.error_code_1001);
			break;
		case 1003:
			msgTV.setText(R.string.error_code_1003);
			break;
		}
		btnTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (codeIndex) {
				case 1001:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN, "");

					marqueeLayout.stop();

					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;

				case 1003:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN, "");

					marqueeLayout.stop();

					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent2, C.ResultCode);
					mDialog.dismiss();
					break;
				}
			}
		});
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	 /**
	  * Each request code reloads only what the closed screen could have changed. The shop or city
	  * picker (0) changes the location, so it refreshes the labels, home data and cart count and
	  * sends a broadcast. Detail and list screens (1) can change the cart. The message or login
	  * screen (3) changes the unread count. Re-login (C.ResultCode) reloads home data.
	  */
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (requestCode == 0 && resultCode == 1) {
			 cityTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityName));
			 shopTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopName));
			 marqueeLayout.stop();
			 if (animator != null && nopeAnimator != null) {
				 animator.cancel();
				 nopeAnimator.cancel();
			 }
			 getNewHomeData();
			 getCarDataNum();

			 // A broadcast with a fixed action and a name extra is sent after the reload has
			 // started; the code here does not wait for any receiver.
			 Intent intent = new Intent();

			 intent.setAction("com.xiazdong");
			 intent.putExtra("name", "xiazdong");
			 getActivity().sendBroadcast(intent);

		 }
		 if (requestCode == 1 && resultCode == 1) {
			 // The cart count is refreshed only when a real shop is stored, as in lazyLoad; with
			 // "" or "0" there is no shop to count against.
			 if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
					 && !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID)
					 .equals("0")) {
				 getCarDataNum();
			 }
			 if (animator != null && nopeAnimator != null) {
				 animator.cancel();
				 nopeAnimator.cancel();
			 }
		 }
		 if (requestCode == 3 && resultCode == 1) {
			 if (SqlHander.getInstance(getActivity()).getUnReadNum() > 0) {
				 messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_point_click_style));
			 } else {
				 messageIV.setImageDrawable(getResources().getDrawable(R.drawable.main_msg_click_style));
			 }
			 if (animator != null && nopeAnimator != null) {
				 animator.cancel();
				 nopeAnimator.cancel();
			 }
		 }

		 if (requestCode == C.ResultCode && resultCode == 1) {

			 marqueeLayout.stop();
			 if (animator != null && nopeAnimator != null) {
				 animator.cancel();
				 nopeAnimator.cancel();
			 }
			 getNewHomeData();
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	 }

	/** 获得新的数据 */
	public void getNewHomeData() {

		// Starts four independent tasks: banners and menu tags, headlines, grouped products, and
		// the top-bar color and grid background. AsyncTask.execute runs their background work one
		// after another on a shared thread, but each onPostExecute changes only its own part of
		// the screen. Only the first task changes the state layouts and ends the pull-to-refresh.
		// All tasks share one parameter map built by CommonParam.
		final Map<String, String> map = new HashMap<>();
		final CommonParam param = new CommonParam(getActivity());

		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			// Set on the background thread and read in onPostExecute, so a failure can be shown as
			// "no network" (offline, with no usable cache) or as a failed load, which shows the
			// retry button while the loading layout is visible.
			boolean getFromNet;

			@Override
			protected String doInBackground(String... params) {
				String cityid = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
				String result;

				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					getFromNet = true;
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(
							MD5.getMD5("getHomeBannerAndTags.cgi?cityid=" + cityid + "&shopid=" + shopid),
							result);
					SqlHander.getInstance(context).close();
				} else {
					getFromNet = false;
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context).selectJSONString(
							MD5.getMD5("getHomeBannerAndTags.cgi?cityid=" + cityid + "&shopid=" + shopid));
					SqlHander.getInstance(context).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}

				// The timer is stopped and the index reset to 0 before setPagerView builds a new
				// adapter. A tick from the old timer would otherwise ask for a far page index of
				// the new pager.
				if (viewPagerTimer != null) {
					ViewUtil.showLog("关闭计时器");
					viewPagerTimeTask.cancel();
					viewPagerTimer.cancel();
					viewPagerTimeTask = null;
					viewPagerTimer = null;
					viewPagerIndex = 0;
				}

				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							// A successful reply switches to the list layout before the content is
							// filled in, so the header appears even if parsing the banner or tag
							// array fails further down.
							hasLoad = true;
							setVisiable(2);
							// 更新城市与商户
							cityTV.setText(
									ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityName));
							shopTV.setText(
									ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopName));

							// 更新轮播图
							bannerLists = new ArrayList<>();
							Type listType = new TypeToken<ArrayList<BannerEntity>>() {
							}.getType();
							Gson gson = new Gson();
							// The data value is itself a JSON string, so it is parsed again to
							// reach its banner array, and later its tags array. Gson fills a new
							// list, and setPagerView runs in either branch so that a reply with no
							// banners hides the carousel.
							bannerLists = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("banner"),
									listType);
							if (bannerLists.size() > 0) {
								setPagerView();
							} else {
								bannerLists = new ArrayList<>();
								setPagerView();
							}

							// 更新MENU
							menus = new ArrayList<>();
							Type listType2 = new TypeToken<ArrayList<MenuEntity>>() {
							}.getType();
							Gson gson2 = new Gson();
							menus = gson2.fromJson(new JSONObject(jsonObject.getString("data")).getString("tags"), listType2);
							if (menus.size() > 0) {
								// The adapter is handed the new list because the field has just
								// been replaced; the list object the adapter held before is no
								// longer filled by anything.
								menuAdapter.setListData(menus, menuAdapter);
							} else {
								menus = new ArrayList<>();
								menuAdapter.setListData(menus, menuAdapter);
							}

						} else {
							// On a failed reply the carousel and menu are still cleared, so a shop
							// change can't leave the previous shop's banners and tags on screen.
							if (getFromNet == false) {
								setVisiable(1);
							} else if (loadingLayout.getVisibility() == View.VISIBLE) {
								loadingBtn.setVisibility(View.VISIBLE);
							}
							bannerLists = new ArrayList<>();
							setPagerView();
							menus = new ArrayList<>();
							menuAdapter.setListData(menus, menuAdapter);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (getFromNet == false) {
						setVisiable(1);
					} else if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingBtn.setVisibility(View.VISIBLE);
					}
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				// These steps run after every outcome, whether success, failure or a parse
				// exception, so the retry buttons are enabled again and the pull-to-refresh header
				// always closes.
				wifiBtn.setEnabled(true);
				loadingBtn.setEnabled(true);
				listView.onRefreshComplete();
				listView.setFooterViewVisible();
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHomeBannerAndTags.cgi", param.getMapByEntity(param, map));

		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String cityid = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
				String result;

				// Caches under the same key scheme as headLinesOnClick, so either method can read
				// a reply the other stored.
				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(
							MD5.getMD5("getHeadline.cgi?cityid=" + cityid + "&shopid=" + shopid),
							result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context).selectJSONString(
							MD5.getMD5("getHeadline.cgi?cityid=" + cityid + "&shopid=" + shopid));
					SqlHander.getInstance(context).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							marquees = new ArrayList<>();
							Type listType = new TypeToken<ArrayList<MarqueeBean>>() {
							}.getType();
							Gson gson = new Gson();
							marquees = gson.fromJson(jsonObject.getString("data"), listType);
							// The marquee is given the new list before it is started. On failure
							// it gets an empty list but is not started, so it stays stopped after
							// the stop calls made before each reload.
							marqueeLayout.setList(marquees);
							marqueeLayout.start();
						} else {
							marquees = new ArrayList<>();
							marqueeLayout.setList(marquees);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHeadline.cgi", param.getMapByEntity(param, map));

		// Loads the product groups and flattens them into weeks, one entry per product. Each
		// product copies its group's id, name, images, type and URL, so a row can draw the group
		// header and its click handler can open the group.
		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String cityid = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
				String result;

				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(
							MD5.getMD5("getHomeCatagoryData.cgi?cityid=" + cityid + "&shopid=" + shopid),
							result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context).selectJSONString(
							MD5.getMD5("getHomeCatagoryData.cgi?cityid=" + cityid + "&shopid=" + shopid));
					SqlHander.getInstance(context).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							// 更新星期商品
							weeks = new ArrayList<>();
							ArrayList<HomeFoodEntity> templist = new ArrayList<>();
							Type listType3 = new TypeToken<ArrayList<HomeFoodEntity>>() {
							}.getType();
							Gson gson3 = new Gson();
							templist = gson3.fromJson(jsonObject.getString("data"), listType3);
							if (templist.size() > 0) {
								int size = templist.size();
								// Only the first product of each group is flagged to show the
								// header. MyListAdapter reads the flag from the left item of each
								// two-product row; for groups of 2 and 2 the flags are true,
								// false, true, false, and both rows draw a header.
								for (int i = 0; i < size; i++) {
									int length = templist.get(i).getPartProduct().size();
									for (int j = 0; j < length; j++) {
										FoodEntity entity = templist.get(i).getPartProduct().get(j);
										entity.setPartId(templist.get(i).getPartId());
										entity.setPartName(templist.get(i).getPartName());
										entity.setPartImg(templist.get(i).getPartImgUrl());
										entity.setPartType(templist.get(i).getPartType());
										entity.setPartUrl(templist.get(i).getPartUrl());
										entity.setPartIconUrl(templist.get(i).getPartIconUrl());

										if (j == 0) {
											entity.setShow(true);
										} else {
											entity.setShow(false);
										}

										weeks.add(entity);
									}
								}

							} else {
								weeks = new ArrayList<>();
							}
							// The adapter gets the new weeks list here; load-more later appends to
							// this same list object.
							listadapter.setListData(weeks);
						} else {
							weeks = new ArrayList<>();
							listadapter.setListData(weeks);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHomeCatagoryData.cgi", param.getMapByEntity(param, map));
		// Not cached, so offline this task fails and the toast appears. navImage holds a color
		// string that Color.parseColor applies to the top bar, and a badly formed value throws
		// into the catch block before the grid background is requested. tagBackImage is fetched by
		// GetImg and becomes the menu grid background.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							HomeBannerEntity bannerEntity;
							Type listType = new TypeToken<HomeBannerEntity>() {
							}.getType();
							Gson gson = new Gson();
							bannerEntity = gson.fromJson(jsonObject.getString("data"), listType);
							llTop.setBackgroundColor(Color.parseColor(bannerEntity.getNavImage()));
							getUrlImg(bannerEntity.getTagBackImage());

						} else {
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHomeDynamicContent.cgi", param.getMapByEntity(param, map));

	}

	/** 检查版本更新 */
	private void checkVersion() {
		// Asks the server for the latest version and stores the download URL and version name in
		// preferences. The update dialog appears only when the server's versionCode, parsed as an
		// int, is greater than the installed one; for example 12 against 11 shows it, and 11
		// against 11 does not. An isMust of "1" asks for the forced form of the dialog.
		Map<String, String> map = new HashMap<>();
		CommonParam param = new CommonParam(getActivity());

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							String appurl = new JSONObject(jsonObject.getString("data")).getString("downloadUrl");
							String appcode = new JSONObject(jsonObject.getString("data")).getString("versionCode");
							String appversion = new JSONObject(jsonObject.getString("data")).getString("versionName");
							String appupdateTxt = new JSONObject(jsonObject.getString("data")).getString("updateText");
							String appisMust = new JSONObject(jsonObject.getString("data")).getString("isMust");

							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.AppUrl, appurl);
							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.AppVersion,
									appversion);
							// Semicolons in the update text become line breaks, so the server can
							// send a multi-line change list in one field.
							if (appupdateTxt.contains(";")) {
								appupdateTxt = appupdateTxt.replace(";", "\n");
							}
							PackageManager manager = getActivity().getPackageManager();
							PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
							if (Integer.parseInt(appcode) > info.versionCode) {
								DownloadApp app = new DownloadApp(getActivity());
								if (appisMust.equals("1")) {
									app.DownloadDialog(appversion, appupdateTxt, true);
								} else {
									app.DownloadDialog(appversion, appupdateTxt, false);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getVersion.cgi", param.getMapByEntity(param, map));
	}

	/**
	 * Reads the newest stored info entry for the current city from SQLite on the calling thread
	 * and sends its time and id, so the server can say whether newer info exists. The database is
	 * closed before the request is sent.
	 */
	private void getCarDataNum() {

		final Map<String, String> map = new HashMap<>();
		HealthInfoEntity entity = SqlHander.getInstance(getActivity()).getLastInfo(
				ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityID));
		map.put("infoTime", entity.getCreateTime());
		map.put("infoId", entity.getInfoId());
		SqlHander.getInstance(getActivity()).close();

		CommonParam param = new CommonParam(getActivity());

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);

				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (null != response) {
					ViewUtil.showLog(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							// The total cart count is the sum of the two cart counts; for example
							// 2 and 3 store "5". Each count is also stored on its own, as a
							// string.
							int num = new JSONObject(jsonObject.getString("data")).getInt("productCountAuto")
									+ new JSONObject(jsonObject.getString("data")).getInt("productCountDoor");

							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum,
									num + "");
							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carAutoNum,
									new JSONObject(jsonObject.getString("data")).getInt("productCountAuto") + "");
							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carDoorNum,
									new JSONObject(jsonObject.getString("data")).getInt("productCountDoor") + "");

							int foodnum = new JSONObject(jsonObject.getString("data")).getInt("goodsCount");
							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.foodNum,
									foodnum + "");

							// showCarNum gets a flag, not a count: 1 when the server reports new
							// info and 0 otherwise, and nothing is called if no listener was
							// attached.
							if (new JSONObject(jsonObject.getString("data")).getString("hasNewInfo").equals("1")) {
								if (carnumListener != null) {
									carnumListener.showCarNum(1);
								}
							} else {
								if (carnumListener != null) {
									carnumListener.showCarNum(0);
								}
							}
						} else if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
							showUserStatusDialog(jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getShopCount.cgi", param.getMapByEntity(param, map));
	}

	/** CommonViewPager 轮播广告数据 */
	private ArrayList<View> views = new ArrayList<>();
	/**
	 * The list whose entries the carousel pages and click handlers read at the moment of use,
	 * always indexed by position modulo its size. getNewHomeData replaces it and then calls
	 * setPagerView.
	 */
	private ArrayList<BannerEntity> bannerLists = new ArrayList<>();
	private CommonViewPager viewPager;
	private RadioGroup radioGroup;
	private MyViewPageAdapter adapter;
	/**
	 * The last page the pager reported. The timer adds one to it, so it keeps growing beyond the
	 * banner count, and getNewHomeData resets it to 0.
	 */
	private int viewPagerIndex = 0;
	/**
	 * When false, timer ticks do nothing. The touch listener and the scroll listener switch it,
	 * and it is read from the Timer thread.
	 */
	private boolean isContinue = true;
	private Timer viewPagerTimer;
	private TimerTask viewPagerTimeTask;
	private LinearLayout cityTopLayout, llTop;
	private TextView cityTV, shopTV;
	private ImageView messageIV;
	private LinearLayout topSearchLayout;
	private LinearLayout loadingLayout, wifiLayout;
	private TextView wifiBtn, loadingBtn;
	private CustomListView listView;

	/**
	 * loadData shows the loading layout only on a pass where this is false, and then sets it to
	 * true.
	 */
	private boolean isFirstLoaded = true;
	private boolean hasLoad = false;

	/** MENU数据 */
	private ArrayList<MenuEntity> menus = new ArrayList<>();
	private CommonGridView menuGridView;

	// 本周最新
	private ArrayList<FoodEntity> weeks = new ArrayList<>();
	private CommonGridView weekGridView;
	private MyWeekGridAdapter weekAdapter;

	private ImageView gobackIV;

	// 地理位置定位
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private BDLocation bdlocation;
	private Boolean canNotice;
	private String msgContent = "";
	private String msgScheme = "";
	private Boolean canCheckVersion;

	private MyMarqueeLayout marqueeLayout;

	/** 缓存drawable */
	private Map<String, Drawable> drawableList = new HashMap<>();

	/** 跑马灯数据 */
	private ArrayList<MarqueeBean> marquees = new ArrayList<>();

	private ArrayList<MarqueeBean> message = new ArrayList<>();

	/**
	 * Current page number for load-more. A refresh resets it to 0, each load-more raises it before
	 * the request, and a successful reply replaces it with the server's value.
	 */
	private int page;
	/**
	 * Total page count from the last successful load-more reply; once page reaches it, load-more
	 * is switched off.
	 */
	private int sumpage;

	private HanderBuyFoodListener carnumListener;

	private CityEntity cityEntity;
	private HomeEntity homeEntity;
	private CommonGridView greenGridView;
	private MyGridAdapter menuAdapter;
	private AnimationDrawable animationDrawable;
	/**
	 * MyGridAdapter.getView replaces both fields for each cell it draws, so they hold the
	 * animators of the most recently drawn menu cell, and every cancel call in this class reaches
	 * only those two.
	 */
	ObjectAnimator animator, nopeAnimator;
	private MyListAdapter listadapter;
	/**
	 * A single holder reference shared by every MyGridAdapter.getView call; it is valid only
	 * within the call that set it.
	 */
	GridViewHandler handler;

	/**
	 * The no-argument Handler is bound to the main looper, on which the fragment is built, so the
	 * Timer thread's messages reach the pager on the UI thread. msg.what carries the page index to
	 * move to.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewUtil.showLog("handler开始工作：index：" + msg.what);
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Makes the carousel appear endless: with more than one banner it reports Integer.MAX_VALUE
	 * pages and maps each position to a banner by modulo, for example position 7 with 3 banners
	 * shows banner 1. With exactly one banner it reports one page, and with none it reports zero.
	 */
	class MyViewPageAdapter extends PagerAdapter {
		private ArrayList<View> mViews = new ArrayList<>();
		private DisplayImageOptions options;

		public MyViewPageAdapter(ArrayList<View> list) {
			mViews = list;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bannar_image_temp)
					.showImageForEmptyUri(R.drawable.bannar_image_temp).showImageOnFail(R.drawable.bannar_image_temp)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setList(ArrayList<View> list) {
			mViews = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViews.size() > 1 ? Integer.MAX_VALUE : mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Exceptions from removing a page are caught and ignored, so a page that is already
			// gone does not crash the pager.
			try {
				container.removeView((View) object);
			} catch (Exception e) {
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new page view is inflated on each call instead of taking one from views, so the
			// number of page views in memory follows what the pager keeps alive and not the number
			// of banners.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_item_buyfood, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_item_iamge);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bannerType "3" opens a web page and "1" opens a product unless its status is
					// "0"; every other type opens a banner-based food list with typeID "1". The
					// banner index is computed when the tap happens, from whatever bannerLists
					// holds then.
					if (bannerLists.get(position % bannerLists.size()).getBannerType().equals("3")) {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "1010", "1004", bannerLists.get(position % bannerLists.size()).getBannerId(),
								"1");

						Intent intent = new Intent();
						intent.setClass(getActivity(), WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putString("type", bannerLists.get(position % bannerLists.size()).getBannerName());
						bundle.putString("weburl", bannerLists.get(position % bannerLists.size()).getTargetUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (bannerLists.get(position % bannerLists.size()).getBannerType().equals("1")) {
						if (bannerLists.get(position % bannerLists.size()).getProductStatus().equals("0")) {
							Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
						} else {
							UpLoadLogTools tools = new UpLoadLogTools(getActivity());
							tools.sendLogMsg("", "100801", "1004",
									bannerLists.get(position % bannerLists.size()).getCityProductId(), "3");
							Intent intent = new Intent();
							intent.setClass(getActivity(), FoodDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							bundle.putString("foodID", bannerLists.get(position % bannerLists.size()).getCityProductId());
							bundle.putString("status", bannerLists.get(position % bannerLists.size()).getProductStatus());
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						}
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "1007", "1004", bannerLists.get(position % bannerLists.size()).getBannerId(),
								"1");

						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodListViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", bannerLists.get(position % bannerLists.size()).getBannerName());
						bundle.putString("typeID", "1");
						bundle.putString("ID", bannerLists.get(position % bannerLists.size()).getBannerId());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}
			});

			ImageLoaderUtils.displayImage(bannerLists.get(position % bannerLists.size()).getImgUrl(), imageView, options,
					MyBaseApplication.appFDL);

			// ViewPager places pages by position, not by child order, so adding at index 0 does
			// not change where the page appears.
			container.addView(view, 0);
			return view;
		}
	}

	/**
	 * Binds menu tags to the icon grid. setListData takes the new list and resizes the grid before
	 * notifying, because the grid does not scroll and its full height must be set from its
	 * children.
	 */
	class MyGridAdapter extends BaseAdapter {
		private ArrayList<MenuEntity> mList = new ArrayList<>();
		private Context mContext;

		private DisplayImageOptions options;

		public MyGridAdapter(Context context, ArrayList<MenuEntity> list) {
			mContext = context;
			mList = list;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_image_temp)
					.showImageForEmptyUri(R.drawable.menu_image_temp).showImageOnFail(R.drawable.menu_image_temp)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<MenuEntity> list, MyGridAdapter menuAdapter) {
			mList = list;
			ReSetViewHeight.setGridViewHeightBasedOnChildren(menuGridView, 4, getActivity(), 0);
			menuAdapter.notifyDataSetChanged();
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
				handler = new GridViewHandler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.common_gridview_item, null);
				handler.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}

			// Every icon gets the fixed menu image size from ImageSizeUtil, so cells line up no
			// matter what image size the server returns.
			int bw = ImageSizeUtil.getInstance(getActivity()).getMenulist_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity()).getMenulist_img_h();
			ViewGroup.LayoutParams mLayoutParams = handler.imageView.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			handler.imageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getIconUrl(), handler.imageView, options,
					MyBaseApplication.appFDL);

			// Clears any old view animation before new animators are built for this cell; both
			// repeat without end (-1) once started, and the nope animator is cancelled at once.
			handler.imageView.clearAnimation();
			animator = tada(handler.imageView, 1f);
			animator.setRepeatCount(-1);

			nopeAnimator = nope(handler.imageView);
			nopeAnimator.setRepeatCount(-1);
			nopeAnimator.cancel();
			nopeAnimator.clone();

			if (mList.get(position).getTagType().equals("5")) {
			}
			handler.titleTV.setText(mList.get(position).getName());

			return convertView;
		}
	}

	/**
	 * Lays products out two per row, so the row count is the item count divided by two, rounded
	 * up; for example 5 items give 3 rows, and the last row has only a left cell. getItem returns
	 * the left item of a row.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<FoodEntity> mList = new ArrayList<>();
		private Context mContext;

		private DisplayImageOptions options;
		private DisplayImageOptions partoptions;
		private DisplayImageOptions iconoptions;

		public MyListAdapter(Context context, ArrayList<FoodEntity> list) {
			mContext = context;
			mList = list;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.foodlist_temp_home)
					.showImageForEmptyUri(R.drawable.foodlist_temp_home).showImageOnFail(R.drawable.foodlist_temp_home)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			partoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.part_temp_bg)
					.showImageForEmptyUri(R.drawable.part_temp_bg).showImageOnFail(R.drawable.part_temp_bg).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			iconoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_home_part_icon)
					.showImageForEmptyUri(R.drawable.img_home_part_icon).showImageOnFail(R.drawable.img_home_part_icon)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<FoodEntity> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count;
			if (mList.size() % 2 > 0) {
				count = mList.size() / 2 + 1;
			} else {
				count = mList.size() / 2;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position * 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			TwoGridViewHandler twohandler;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_newbuyfood, null);

				twohandler = new TwoGridViewHandler();

				twohandler.partLayout = (LinearLayout) convertView.findViewById(R.id.list_item_part_layout);
				twohandler.partNameTV = (TextView) convertView.findViewById(R.id.list_item_part_name);
				twohandler.partImage = (ImageView) convertView.findViewById(R.id.list_item_part_image);
				twohandler.partIcon = (ImageView) convertView.findViewById(R.id.list_item_part_icon);

				LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.list_item_one);
				twohandler.g1 = new GridViewHandler();
				twohandler.g1.rimageView = (RoundImageView) layout1.findViewById(R.id.grid_item_image);
				twohandler.g1.titleTV = (TextView) layout1.findViewById(R.id.grid_item_txt);
				twohandler.g1.tipTV = (TextView) layout1.findViewById(R.id.grid_item_remark);
				twohandler.g1.contentTV = (TextView) layout1.findViewById(R.id.grid_item_content);
				twohandler.g1.nameTV = (TextView) layout1.findViewById(R.id.grid_item_title);
				twohandler.g1.noFoodTV = (TextView) layout1.findViewById(R.id.grid_item_nofood);
				twohandler.g1.limitTV = (TextView) layout1.findViewById(R.id.grid_item_limit);

				twohandler.g1.functionLayout = (LinearLayout) layout1.findViewById(R.id.grid_item_function_layout);
				twohandler.g1.priceLayout = (LinearLayout) layout1.findViewById(R.id.grid_item_price_layout);

				twohandler.layout1 = layout1;

				LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.list_item_two);
				twohandler.g2 = new GridViewHandler();
				twohandler.g2.rimageView = (RoundImageView) layout2.findViewById(R.id.grid_item_image);
				twohandler.g2.titleTV = (TextView) layout2.findViewById(R.id.grid_item_txt);
				twohandler.g2.tipTV = (TextView) layout2.findViewById(R.id.grid_item_remark);
				twohandler.g2.contentTV = (TextView) layout2.findViewById(R.id.grid_item_content);
				twohandler.g2.nameTV = (TextView) layout2.findViewById(R.id.grid_item_title);
				twohandler.g2.noFoodTV = (TextView) layout2.findViewById(R.id.grid_item_nofood);
				twohandler.g2.limitTV = (TextView) layout2.findViewById(R.id.grid_item_limit);

				twohandler.g2.functionLayout = (LinearLayout) layout2.findViewById(R.id.grid_item_function_layout);
				twohandler.g2.priceLayout = (LinearLayout) layout2.findViewById(R.id.grid_item_price_layout);

				twohandler.layout2 = layout2;

				convertView.setTag(twohandler);
			} else {
				twohandler = (TwoGridViewHandler) convertView.getTag();
			}

			// Reads the weeks field and not mList, which is why setListData must always be passed
			// weeks itself. The group header is shown only when the left item of the row carries
			// the show flag.
			if (weeks.get(position * 2).isShow()) {
				twohandler.partLayout.setVisibility(View.VISIBLE);
			} else {
				twohandler.partLayout.setVisibility(View.GONE);
			}
			twohandler.partNameTV.setText(weeks.get(position * 2).getPartName());

			int iw = ImageSizeUtil.getInstance(getActivity()).getPart_icon_img_w();
			int ih = ImageSizeUtil.getInstance(getActivity()).getPart_icon_img_h();
			ViewGroup.LayoutParams miLayoutParams = twohandler.partImage.getLayoutParams();
			miLayoutParams.width = iw;
			miLayoutParams.height = ih;
			twohandler.partImage.setLayoutParams(miLayoutParams);

			ImageLoaderUtils.displayImage(weeks.get(position * 2).getPartIconUrl(), twohandler.partIcon, iconoptions,
					MyBaseApplication.appFDL);

			int bw = ImageSizeUtil.getInstance(getActivity()).getPart_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity()).getPart_img_h();

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int sw = dm.widthPixels;

			// The group banner fills the screen width and keeps the aspect ratio from
			// ImageSizeUtil; with a screen width of 1080 and a 750 by 300 size it gets 1080 * 300
			// / 750 = 432 pixels high. Integer division drops any fraction.
			int vh = sw * bh / bw;
			ViewGroup.LayoutParams mLayoutParams = twohandler.partImage.getLayoutParams();
			mLayoutParams.width = sw;
			mLayoutParams.height = vh;
			twohandler.partImage.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(weeks.get(position * 2).getPartImg(), twohandler.partImage, partoptions,
					MyBaseApplication.appFDL);

			twohandler.partLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1007", "1012", "", "", "id=" + weeks.get(position * 2).getPartId());
					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodListViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", weeks.get(position * 2).getPartName());
					bundle.putString("typeID", "5");
					bundle.putString("ID", weeks.get(position * 2).getPartId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});

			show(twohandler.g1, weeks.get(position * 2), options, MyBaseApplication.appFDL);
			// When the item count is odd, the last row has no right product. INVISIBLE keeps its
			// space so the left cell keeps its width.
			if ((position * 2 + 1) >= weeks.size()) {
				twohandler.layout2.setVisibility(View.INVISIBLE);
			} else {
				twohandler.layout2.setVisibility(View.VISIBLE);
				show(twohandler.g2, weeks.get(position * 2 + 1), options, MyBaseApplication.appFDL);
			}

			twohandler.layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (weeks.get(position * 2).getProductStatus().equals("0")) {
						Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "100801", "1006", weeks.get(position * 2).getProductId(), "3");
						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", weeks.get(position * 2).getName());
						bundle.putString("foodID", weeks.get(position * 2).getProductId());
						bundle.putString("status", weeks.get(position * 2).getProductStatus());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}
			});

			twohandler.layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bound is checked again at tap time because a recycled row can outlive
					// the data it was drawn for.
					if ((position * 2 + 1) < weeks.size()) {
						if (weeks.get(position * 2 + 1).getProductStatus().equals("0")) {
							Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
						} else {

							UpLoadLogTools tools = new UpLoadLogTools(getActivity());
							tools.sendLogMsg("", "100801", "1006", weeks.get(position * 2 + 1).getProductId(), "3");
							Intent intent = new Intent();
							intent.setClass(getActivity(), FoodDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", weeks.get(position * 2 + 1).getName());
							bundle.putString("foodID", weeks.get(position * 2 + 1).getProductId());
							bundle.putString("status", weeks.get(position * 2 + 1).getProductStatus());
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Binds one product per grid cell with its image, name, prices and purchase limit. A recycled
	 * cell keeps its old color filter and label visibility, so every status branch sets both
	 * again.
	 */
	class MyWeekGridAdapter extends BaseAdapter {
		private ArrayList<FoodEntity> mList = new ArrayList<>();
		private Context mContext;

		private DisplayImageOptions options;

		public MyWeekGridAdapter(Context context, ArrayList<FoodEntity> list) {
			mContext = context;
			mList = list;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.foodlist_temp_home)
					.showImageForEmptyUri(R.drawable.foodlist_temp_home).showImageOnFail(R.drawable.foodlist_temp_home)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<FoodEntity> list) {
			mList = list;
			notifyDataSetChanged();
			ReSetViewHeight.setGridViewHeightBasedOnChildren(weekGridView, 2, getActivity(), 5);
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
			Log.i("getView", "position:" + position);
			GridViewHandler handler;

			if (convertView == null) {
				handler = new GridViewHandler();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_buyfood_week, null);
				handler.rimageView = (RoundImageView) convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				handler.contentTV = (TextView) convertView.findViewById(R.id.grid_item_content);
				handler.nameTV = (TextView) convertView.findViewById(R.id.grid_item_title);
				handler.noFoodTV = (TextView) convertView.findViewById(R.id.grid_item_nofood);
				handler.limitTV = (TextView) convertView.findViewById(R.id.grid_item_limit);
				handler.functionLayout = (LinearLayout) convertView.findViewById(R.id.grid_item_function_layout);
				handler.priceLayout = (LinearLayout) convertView.findViewById(R.id.grid_item_price_layout);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}

			handler.rimageView.setRectAdius(18);
			int bw = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_h();

			ViewGroup.LayoutParams mLayoutParams = handler.rimageView.getLayoutParams();
			mLayoutParams.width = bw;
			int w = bw;
			mLayoutParams.height = bh;
			handler.rimageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(), handler.rimageView, options,
					MyBaseApplication.appFDL);

			// Status "0" draws the image in grayscale (saturation 0), status "2" shows the
			// out-of-stock label, and any other status clears the filter and hides the label.
			if (mList.get(position).getProductStatus().equals("0")) {
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				handler.rimageView.setColorFilter(filter);
				handler.noFoodTV.setVisibility(View.GONE);
			} else if (mList.get(position).getProductStatus().equals("2")) {
				handler.rimageView.setColorFilter(null);
				handler.noFoodTV.setVisibility(View.VISIBLE);
			} else {
				handler.rimageView.setColorFilter(null);
				handler.noFoodTV.setVisibility(View.GONE);
			}
			handler.nameTV.setText(mList.get(position).getName());
			ViewGroup.LayoutParams nameParams = handler.nameTV.getLayoutParams();
			nameParams.width = w;
			handler.nameTV.setLayoutParams(nameParams);

			ViewGroup.LayoutParams layoutParams = handler.priceLayout.getLayoutParams();
			nameParams.width = w;
			handler.priceLayout.setLayoutParams(layoutParams);

			handler.titleTV.setText("￥" + mList.get(position).getDisplayPrice());

			handler.contentTV.setText("￥" + mList.get(position).getOriginalPrice());

			// setFlags replaces all paint flags, including anti-aliasing, with the strike-through
			// flag, so anti-aliasing has to be switched back on in the next step.
			handler.contentTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			handler.contentTV.getPaint().setAntiAlias(true);// 抗锯齿

			// A threshold of 0 means no purchase limit and hides the label; any other value is
			// shown as the limit text.
			if (mList.get(position).getThreshold() == 0) {
				handler.limitTV.setVisibility(View.GONE);
			} else {
				handler.limitTV.setVisibility(View.VISIBLE);
				handler.limitTV.setText("限购" + mList.get(position).getThreshold() + "份");
			}

			return convertView;
		}
	}

	class MyGreenGridAdapter extends BaseAdapter {
		private ArrayList<FoodEntity> mList = new ArrayList<>();
		private Context mContext;

		public MyGreenGridAdapter(Context context, ArrayList<FoodEntity> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<FoodEntity> list) {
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

			GridViewHandler handler;
			if (convertView == null) {
				handler = new GridViewHandler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_buyfood_green, null);
				handler.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}
			// Takes imgUrl as a numeric drawable resource id, not as a URL; Integer.parseInt
			// throws on any other value.
			handler.imageView.setBackgroundResource(Integer.parseInt(mList.get(position).getImgUrl()));
			handler.titleTV.setText("￥" + mList.get(position).getDisplayPrice());
			return convertView;
		}
	}

	/**
	 * View holder shared by all the adapters here. Each layout fills only the fields it has, so a
	 * holder from the menu grid has only imageView and titleTV set, and the others stay null.
	 */
	static final class GridViewHandler {
		public TextView titleTV;
		public TextView noFoodTV;
		public TextView contentTV;
		public ImageView imageView;
		public RoundImageView rimageView;
		public TextView nameTV;
		public LinearLayout functionLayout;
		public LinearLayout priceLayout;
		public TextView limitTV;
		public TextView tipTV;

	}

	/**
	 * Holder for a two-product row: one cell holder and one cell layout for each side, plus the
	 * views of the group header above the row.
	 */
	static final class TwoGridViewHandler {
		public GridViewHandler g1;
		public LinearLayout layout1;
		public GridViewHandler g2;
		public LinearLayout layout2;

		public LinearLayout partLayout;
		public TextView partNameTV;
		public ImageView partImage;
		public ImageView partIcon;

	}

	public class MyLocationListenner implements BDLocationListener {

		/**
		 * A fix counts only if both the latitude and the longitude, truncated to int, are
		 * non-zero; for example a latitude of 0.5 becomes 0 and counts as no fix. The client is
		 * stopped on the first callback in either case. A fix is saved to preferences, while no
		 * fix clears the stored coordinates to "".
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			ViewUtil.showLog(location.getLatitude() + "  " + location.getLongitude() + "  " + location.getCity() + "正在定位"
					+ "  location:" + location.getCityCode());

			if (location != null && ((int) location.getLatitude() != 0 && (int) location.getLongitude() != 0)) {
				mLocClient.stop();

				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.Latitude,
						location.getLatitude() + "");
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.Longitude,
						location.getLongitude() + "");

				// With a real shop stored, the home data is reloaded for that shop. Without one,
				// the server is asked how many shops the city has, which decides between keeping
				// that shop and showing a picker.
				if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
						&& !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("0")) {
					marqueeLayout.stop();
					if (animator != null && nopeAnimator != null) {
						animator.cancel();
						nopeAnimator.cancel();
					}
					getNewHomeData();
				} else {
					judgeCityShopNum();
				}

			} else {
				mLocClient.stop();

				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.Latitude, "");
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.Longitude, "");

				if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("")
						&& !ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("0")) {
					if (animator != null && nopeAnimator != null) {
						animator.cancel();
						nopeAnimator.cancel();
					}
					marqueeLayout.stop();
					getNewHomeData();
				} else {
					// With no fix and no shop, the only way forward is the manual city picker;
					// request 0 returning 1 reloads everything in onActivityResult.
					marqueeLayout.stop();
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelectCityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Asks the server about the shops in the user's city, without any cache. A count of 1 stores
	 * the city and its only shop and reloads. A count above 1 stores the city and opens the shop
	 * map picker (type 1). A count of 0 or less, or a failed reply, opens the city picker (type
	 * 0). Offline, the result stays "", is turned into null, and the no-network layout is shown.
	 */
	private void judgeCityShopNum() {
		Map<String, String> map = new HashMap<>();
		CommonParam param = new CommonParam(getActivity());

		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();
			boolean isFromNet;

			@Override
			protected String doInBackground(String... params) {
				String result = "";

				if (param.isNetworkConnected(context)) {
					isFromNet = true;
					result = HttpHelper.sendRequestPost(params[0], params[1]);
				} else {
					isFromNet = false;
				}

				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				JSONObject jsonObject;
				if (null != response) {
					ViewUtil.showLog(response);
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							JSONObject object = new JSONObject(jsonObject.getString("data"));
							if (object.getInt("count") == 1) {
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.CityID,
										object.getString("cityId"));
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.CityName,
										object.getString("cityName"));
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.ShopID,
										new JSONObject(object.getString("shopList")).getString("shopId"));
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.ShopName,
										new JSONObject(object.getString("shopList")).getString("shopName"));

								if (animator != null && nopeAnimator != null) {
									animator.cancel();
									nopeAnimator.cancel();
								}
								marqueeLayout.stop();
								getNewHomeData();

							} else if (object.getInt("count") > 1) {
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.CityID,
										object.getString("cityId"));
								ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.CityName,
										object.getString("cityName"));

								marqueeLayout.stop();
								Intent intent = new Intent();
								intent.setClass(getActivity(), SelectShopMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								bundle.putString("cityID", object.getString("cityId"));
								bundle.putString("city", object.getString("cityName"));
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							} else {
								marqueeLayout.stop();
								Intent intent = new Intent();
								intent.setClass(getActivity(), SelectCityActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 0);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);

							}
						} else {
							marqueeLayout.stop();
							Intent intent = new Intent();
							intent.setClass(getActivity(), SelectCityActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 0);
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (isFromNet == false) {
					setVisiable(1);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getCityShop.cgi", param.getMapByEntity(param, map));
	}

	// 加载更多数据
	private void getListMoreData() {

		// The page number was already raised by the load-more listener and is sent as currentPage.
		// The cache key uses only that page number, not the city or shop, so offline reads return
		// whatever reply was last stored for that page.
		final Map<String, String> map = new HashMap<>();
		map.put("currentPage", page + "");
		final CommonParam param = new CommonParam(getActivity());

		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String result;

				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(MD5.getMD5("getHomeProducts.cgi?currentPage=" + page),
							result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context).selectJSONString(
							MD5.getMD5("getHomeProducts.cgi?currentPage=" + page));
					SqlHander.getInstance(context).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}

				// The page number is first set back, so a failed load lets the next load-more ask
				// for the same page again; for example page 1 goes to 2, fails and returns to 1.
				// On success it is replaced by the server's currentPage.
				page--;
				if (null != response) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");

							ArrayList<FoodEntity> arrayList = new ArrayList<>();
							Type listType = new TypeToken<ArrayList<FoodEntity>>() {
							}.getType();
							Gson gson = new Gson();
							arrayList = gson
									.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType);

							// New products are added to the end of weeks and not grouped, so they
							// take only the show flag their entities already carry.
							for (FoodEntity foodEntity : arrayList) {
								weeks.add(foodEntity);
							}

							listadapter.setListData(weeks);

							// Load-more stops once the server's current page has reached its page
							// count; for example page 3 of 3 switches it off and page 2 of 3 keeps
							// it on.
							if (page >= sumpage) {
								listView.setCanLoadMore(false);
							} else {
								listView.setCanLoadMore(true);
							}

						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

				// Always runs, whatever the outcome, so the list's load-more footer does not stay
				// in its loading state.
				listView.onLoadMoreComplete();

				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getHomeProducts.cgi", param.getMapByEntity(param, map));

	}

	/**
	 * Fades the view from fully visible to fully transparent over two seconds and back, without
	 * end; REVERSE makes each second run go from transparent to visible.
	 */
	private void setFlickerAnimation(ImageView iv_chat_head) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(2000);// 设置动画持续时间
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		iv_chat_head.setAnimation(animation);
	}

	/**
	 * A two-second pulse and wobble: the view scales to 0.9 for the first 20%, holds at 1.1 until
	 * 90% and returns to 1. The rotation swings between -3 and +3 degrees times shakeFactor at
	 * each tenth and ends at 0, so 1f gives a swing of 3 degrees.
	 */
	public static ObjectAnimator tada(View view, float shakeFactor) {
		PropertyValuesHolder pvhScaleX = null;
		if (Build.VERSION.SDK_INT >= 14) {
			pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f),
					Keyframe.ofFloat(.2f, .9f), Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.4f, 1.1f),
					Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
					Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f)
					);
		}
		PropertyValuesHolder pvhScaleY = null;
		if (Build.VERSION.SDK_INT >= 14) {
			pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f),
					Keyframe.ofFloat(.2f, .9f), Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.4f, 1.1f),
					Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
					Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
		}
		// 角度
		PropertyValuesHolder pvhRotate = null;
		if (Build.VERSION.SDK_INT >= 14) {
			pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f),
					Keyframe.ofFloat(.1f, -3f * shakeFactor), Keyframe.ofFloat(.2f, -3f * shakeFactor),
					Keyframe.ofFloat(.3f, 3f * shakeFactor), Keyframe.ofFloat(.4f, -3f * shakeFactor),
					Keyframe.ofFloat(.5f, 3f * shakeFactor), Keyframe.ofFloat(.6f, -3f * shakeFactor),
					Keyframe.ofFloat(.7f, 3f * shakeFactor), Keyframe.ofFloat(.8f, -3f * shakeFactor),
					Keyframe.ofFloat(.9f, 3f * shakeFactor), Keyframe.ofFloat(1f, 0f));
		}
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(2000);
	}

	/**
	 * A two-second side-to-side shake: the X translation jumps between -delta and +delta at
	 * fractions 0.10 to 0.90 in steps of 0.16, three full swings, and ends at 0. delta comes from
	 * the spacing_medium dimension, so it scales with screen density.
	 */
	public static ObjectAnimator nope(View view) {
		int delta = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
		PropertyValuesHolder pvhTranslateX = null;
		if (Build.VERSION.SDK_INT >= 14) {
			pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 0f),
					Keyframe.ofFloat(.10f, -delta), Keyframe.ofFloat(.26f, delta), Keyframe.ofFloat(.42f, -delta),
					Keyframe.ofFloat(.58f, delta), Keyframe.ofFloat(.74f, -delta), Keyframe.ofFloat(.90f, delta),

					Keyframe.ofFloat(1f, 0f));
		}
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(2000);
	}

	/**
	 * Binds one product into one cell of a two-product row, using the same status rules as
	 * MyWeekGridAdapter plus the tip label. The tip visibility is set before the status check so
	 * that status "2" can hide the tip again.
	 */
	private void show(GridViewHandler handler, FoodEntity entity, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {

		handler.rimageView.setRectAdius(18);
		int bw = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_w();
		int bh = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_h();
		ViewGroup.LayoutParams mLayoutParams = handler.rimageView.getLayoutParams();
		mLayoutParams.width = bw;
		int w = bw;
		mLayoutParams.height = bh;
		handler.rimageView.setLayoutParams(mLayoutParams);

		ImageLoaderUtils.displayImage(entity.getImgUrl(), handler.rimageView, options, animateFirstListener);

		if ("".equals(entity.getIconTips())) {
			handler.tipTV.setVisibility(View.GONE);
		} else {
			handler.tipTV.setVisibility(View.VISIBLE);
			handler.tipTV.setText(entity.getIconTips());
		}

		if (entity.getProductStatus().equals("0")) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			handler.rimageView.setColorFilter(filter);
			handler.noFoodTV.setVisibility(View.GONE);
		} else if (entity.getProductStatus().equals("2")) {
			handler.rimageView.setColorFilter(null);
			handler.noFoodTV.setVisibility(View.VISIBLE);

			handler.tipTV.setVisibility(View.GONE);
		} else {
			handler.rimageView.setColorFilter(null);
			handler.noFoodTV.setVisibility(View.GONE);
		}

		handler.nameTV.setText(entity.getName());
		ViewGroup.LayoutParams nameParams = handler.nameTV.getLayoutParams();
		nameParams.width = w;
		handler.nameTV.setLayoutParams(nameParams);

		ViewGroup.LayoutParams layoutParams = handler.priceLayout.getLayoutParams();
		nameParams.width = w;
		handler.priceLayout.setLayoutParams(layoutParams);

		handler.titleTV.setText("￥" + entity.getDisplayPrice());

		// The original price is parsed and always shown with two decimals; for example "12.5"
		// becomes 12.50 and "3" becomes 3.00. A value that is not numeric throws
		// NumberFormatException.
		DecimalFormat df = new DecimalFormat("##0.00");
		handler.contentTV.setText("￥" + df.format(Double.parseDouble(entity.getOriginalPrice())));

		handler.contentTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		handler.contentTV.getPaint().setAntiAlias(true);// 抗锯齿

		if (entity.getThreshold() == 0) {
			handler.limitTV.setVisibility(View.GONE);
		} else {
			handler.limitTV.setVisibility(View.VISIBLE);
			handler.limitTV.setText("限购" + entity.getThreshold() + "份");
		}
	}

	public void readImg(View view) {
		String path = Environment.getExternalStorageDirectory() + "/img.png";
		BitmapFactory.decodeFile(path);
	}

	/**
	 * Starts GetImg on the given URL, and when it finishes the downloaded image becomes the menu
	 * grid background.
	 */
	public void getUrlImg(String url) {
		GetImg getImg = new GetImg();
		getImg.execute(url);
	}

	public void saveUrlImg(String url) {
		SaveHttpImg saveImg = new SaveHttpImg();
		saveImg.execute(url);
	}

	/**
	 * Receives the "new_background" action registered in onCreateView and sets the top bar and the
	 * menu grid back to fixed colors. This replaces whatever color and background image
	 * getNewHomeData's dynamic-content task applied.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			llTop.setBackgroundColor(Color.parseColor("#6eb92d"));
			menuGridView.setBackgroundColor(Color.parseColor("#ffffff"));

		}
	}

	/**
	 * 加载网络图片
	 * 
	 */
	public class GetImg extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Downloads an image with five-second connect and read timeouts, and decodes a bitmap only
		 * from an HTTP 200 reply. Any other status, a malformed URL or an I/O error returns null,
		 * and the stream and connection are closed in every case.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(5 * 1000);
				if (con.getResponseCode() == 200) {
					is = con.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					return bitmap;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (con != null)
					con.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			Drawable drawable = new BitmapDrawable(result);
			menuGridView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 下载网络图片到本地
	 * 
	 */
	public class SaveHttpImg extends AsyncTask<String, Void, String> {
		/**
		 * Copies the image at the URL to the root of external storage, 1024 bytes at a time, under
		 * the URL's last path segment. substring keeps the leading slash, so ".../a/b.png" is
		 * written to the root as "/b.png". Any non-200 status or exception returns an empty
		 * string.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(5 * 1000);

				File imgPath = Environment.getExternalStorageDirectory();
				int start = params[0].lastIndexOf("/");
				String fileName = params[0].substring(start);
				FileOutputStream fos = new FileOutputStream(imgPath + fileName);
				if (con.getResponseCode() == 200) {
					is = con.getInputStream();
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
						continue;
					}
					fos.flush();
					fos.close();
					return imgPath + "/" + params[0] + ".jpg";
				} else {
					return "";
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {

				e.printStackTrace();
				return "";
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null)
					con.disconnect();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Implemented by the host activity, as onAttach requires. getCarDataNum calls showCarNum with
	 * 1 when the server reports new info and 0 otherwise.
	 */
	public interface HanderBuyFoodListener {
		public void showCarNum(int num);
	}

}
