/*
 * Builds the shop's home screen. It finds the device's position with the Baidu location client,
 * works out the city and shop, then loads home data in an AsyncTask: a POST when online, and the
 * SQLite cache otherwise. Data shared through ToolSharePerference decides each branch, above all
 * ShopID, CityID and the stored coordinates. The response fills an endlessly paging banner, a menu
 * grid and a product grid. A Timer posts to a Handler to rotate the banner. Touch handling on the
 * scroll view drives a pull-to-refresh header, shown and hidden by changing its top padding, and a
 * load-more footer that appends the next page. onAttach must run before onCreateView, and
 * onCreateView builds every view before loadData may touch them.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvavan.dailuobo.FoodDetialActivity;
import com.valvavan.dailuobo.FoodListViewActivity;
import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.PickUpCouponActivity;
import com.valvavan.dailuobo.R;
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
import com.valvavan.dailuobo.entity.HomeEntity;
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
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.PagerScrollView;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Overrides BaseFragment's lazyLoad, onVisible and onInvisible hooks, so banner rotation and the
 * cart count follow the fragment's visibility as well as the normal lifecycle.
 */
public class BuyFoodFragment extends BaseFragment {

	private View baseView;
	private Button cityBtn;
	/**
	 * Set on the first move past the release threshold, so the RELEASE_TO_REFRESH arrow animation
	 * starts only once per pull. Cleared when the pull is released into a refresh.
	 */
	private boolean isBack;
	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;

	private CommonGridView menuGridView, weekGridView, greenGridView;
	private MyGridAdapter menuAdapter;
	private MyWeekGridAdapter weekAdapter;
	private MyGreenGridAdapter greenAdapter;
	private TextView loadingBtn, wifiBtn;
	private CommonViewPager viewPager;
	private EditText searchET;
	private RadioGroup radioGroup;
	private LinearLayout loadingLayout, wifiLayout, mainLayout, cityTopLayout;
	private PagerScrollView scrollView;
	private HomeEntity homeEntity;
	private BDLocation bdlocation;
	private ImageView gobackIV;

	private CityEntity cityEntity;

	/**
	 * Taken from the hosting intent's "version" extra, default false, and read in onCreateView to
	 * decide whether checkVersion runs.
	 */
	private Boolean canCheckVersion;

	private LinearLayout greenLayout, weekLayout;

	private TextView cityTV, shopTV;
	private MyViewPageAdapter adapter;

	/**
	 * Becomes true only after onCreateView has found every view. Until then loadData does nothing,
	 * because it would touch null views.
	 */
	private boolean isPrepared = false;
	private String city = "";
	private int lastY;

	/**
	 * The timer and its task are created and cleared together. Every start path requires both to
	 * be null, so at most one rotation schedule runs at a time.
	 */
	private Timer viewPagerTimer;
	private TimerTask viewPagerTimeTask;
	/**
	 * Holds one placeholder view per banner. Its size gives the dot count and the page-change
	 * modulo.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<BannerEntity> bannerLists = new ArrayList<BannerEntity>();
	/**
	 * Last page selected in the banner pager. Because the adapter reports Integer.MAX_VALUE pages
	 * when there are two or more banners, this value keeps growing, and every use reduces it
	 * modulo the banner count.
	 */
	private int viewPagerIndex = 0;
	/**
	 * Cleared while a finger is on the banner pager, so timer ticks in that time are skipped
	 * instead of fighting the user's swipe.
	 */
	private boolean isContinue = true;
	private boolean isFirstLoaded = true;
	/**
	 * Stops a second load-more request while one is running. onFooterComplete clears it when the
	 * response arrives.
	 */
	private boolean isLoaded = false;
	private LinearLayout refreshLayout;
	/**
	 * Current top padding of the refresh header. Minus the header height hides it, 0 shows it
	 * fully, and a positive value means it is pulled past the release point.
	 */
	int lastHeaderPadding;

	private ArrayList<MenuEntity> menus = new ArrayList<MenuEntity>();
	private ArrayList<FoodEntity> weeks = new ArrayList<FoodEntity>();
	private ArrayList<FoodEntity> greens = new ArrayList<FoodEntity>();

	private boolean mIsLoad;
	private boolean mIsBack;
	private int mHeadState;
	private int mEndState;
	/**
	 * Header states. The touch listener moves between them and changeHeaderViewByState renders
	 * them.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	private static final int RATIO = 3;
	/**
	 * Footer states. They are used only by changeEndViewByState.
	 */
	private static final int ENDINT_LOADING = 1;
	private static final int ENDINT_MANUAL_LOAD_DONE = 2;
	private static final int ENDINT_AUTO_LOAD_DONE = 3;
	private static final int ENDINT_NO_LOAD_DONE = 4;

	private TextView mLastUpdatedTextView;
	private TextView mTipsTextView;
	private ProgressBar mProgressBar;
	private int mHeadViewWidth;
	/**
	 * Measured once in initView, before the header is laid out. Every padding calculation for the
	 * header uses it.
	 */
	private int mHeadViewHeight;
	private ImageView mArrowImageView;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	private int mStartY;
	private boolean mIsRecored;
	/**
	 * page is the last loaded product page and sumpage the server's page count. Load-more is
	 * allowed only while page is less than sumpage.
	 */
	private int page, sumpage;

	/**
	 * The host activity, cast in onAttach. It receives the new-info flag from getCarDataNum.
	 */
	private HanderBuyFoodListener carnumListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getActivity().getIntent() != null) {
			canCheckVersion = getActivity().getIntent().getBooleanExtra("version", false);
		}
		// This cast throws ClassCastException if the host activity does not implement
		// HanderBuyFoodListener.
		carnumListener = (HanderBuyFoodListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void lazyLoad() {
		if (!ToolSharePerference
				.getStringData(getActivity(), C.fileconfig, C.ShopID)
				.equals("")
				&& !ToolSharePerference
						.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("0")) {
			getCarDataNum();
		}

	}

	/**
	 * Starts the home flow. Online, it always starts location, and the location listener then
	 * chooses between loading data and choosing a shop. Offline, it still starts location if the
	 * nofirst flag is set, because getHomeData can then read the cache; otherwise it shows the
	 * no-network layout.
	 */
	private void loadData() {
		if (isPrepared) {
			if (judgeNet()) {
				if (!isFirstLoaded) {
					setVisiable(0);
					isFirstLoaded = true;
				}
				if (!ToolSharePerference
						.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("")
						&& !ToolSharePerference
								.getStringData(getActivity(), C.fileconfig, C.ShopID)
								.equals("0")) {
					getLoaction();

				} else {
					getLoaction();

				}
			} else {
				if (ToolSharePerference
						.getBooleanData(getActivity(), C.fileconfig, C.nofirst)) {
					getLoaction();
				} else {
					setVisiable(1);
				}
			}
		}
	}

	/**
	 * When the HasLocation flag is not set, starts the same delayed one-shot location request as
	 * getLoaction. Otherwise it loads home data straight away using the coordinates already
	 * stored.
	 */
	private void startLocation() {
		if (!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig,
				C.HasLocation)) {
			// The Handler is created on the calling thread's looper, so the client is created and
			// started there 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mLocClient = new LocationClient(getActivity());
					mLocClient.registerLocationListener(myListener);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);
					option.setCoorType("bd09ll");
					// A 5000 ms scan span asks for repeated fixes, but the listener stops the
					// client on its first callback, so in practice only one fix is used.
					option.setScanSpan(5000);
					mLocClient.setLocOption(option);
					mLocClient.start();

				}
			}, 500);
		} else {
			getHomeData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		baseView = inflater.inflate(R.layout.fragment_main_buyfood, null);
		initBar(baseView);
		initView(baseView);
		setLinstener();
		isPrepared = true;
		loadData();
		// Unboxes the Boolean read in onAttach. The update check runs once per created view, not
		// on every visibility change.
		if (canCheckVersion) {
			checkVersion();
		}
		return baseView;
	}

	private void register() {
	}

	/**
	 * Wires the city button to the shop map screen. It uses request code 0, so a result code of 1
	 * reloads the city, the shop, the home data and the cart count in onActivityResult.
	 */
	private void initBar(View view) {
		cityBtn = (Button) view.findViewById(R.id.main_down_btn);
		cityBtn.setText(ToolSharePerference
				.getStringData(getActivity(), C.fileconfig, C.CityName));
		cityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectShopMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("", "");
				intent.putExtras(bundle);
				BuyFoodFragment.this.startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Looks up every view and builds the refresh header outside the layout file. It measures the
	 * header by hand, hides it above the content with negative top padding, and inserts it as the
	 * first child of mainLayout. For example, a measured height of 120 px gives a top padding of
	 * -120, so nothing of the header is visible until a pull reduces that padding.
	 */
	private void initView(View view) {
		cityTopLayout = (LinearLayout) view.findViewById(R.id.main_top_city_layout);
		cityTV = (TextView) view.findViewById(R.id.main_top_city);
		shopTV = (TextView) view.findViewById(R.id.main_top_shop);
		cityTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig,
				C.CityName));
		shopTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig,
				C.ShopName));
		searchET = (EditText) view.findViewById(R.id.main_top_search);

		loadingLayout = (LinearLayout) view.findViewById(R.id.main_buyfood_loading_layout);
		wifiLayout = (LinearLayout) view.findViewById(R.id.main_buyfood_wifi_layout);
		wifiBtn = (TextView) view.findViewById(R.id.main_buyfood_wifi_btn);

		loadingBtn = (TextView) view.findViewById(R.id.main_buyfood_loading_btn);

		scrollView = (PagerScrollView) view.findViewById(R.id.main_buyfood_pscroll);
		mainLayout = (LinearLayout) view.findViewById(R.id.main_buyfood_layout);

		refreshLayout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_head_refresh, null);

		mArrowImageView = (ImageView) refreshLayout.findViewById(R.id.head_arrowImageView);
		// Minimum sizes keep the arrow measurable before its image is set, so the header height
		// measured below includes it.
		mArrowImageView.setMinimumWidth(70);
		mArrowImageView.setMinimumHeight(50);
		mProgressBar = (ProgressBar) refreshLayout.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) refreshLayout.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) refreshLayout
				.findViewById(R.id.head_lastUpdatedTextView);
		initPullImageAnimation(0);

		// The header has no parent yet, so it is measured by hand to get the height used in every
		// padding calculation.
		measureView(refreshLayout);
		mHeadViewHeight = refreshLayout.getMeasuredHeight();
		lastHeaderPadding = mHeadViewHeight * -1;
		refreshLayout.setPadding(0, lastHeaderPadding, 0, 0);
		refreshLayout.invalidate();
		mainLayout.addView(refreshLayout, 0);
		mHeadState = DONE;
		ViewUtil.showLog("height:" + mHeadViewHeight);

		mEndRootView = (LinearLayout) view.findViewById(R.id.foodlist_more);
		mEndLoadProgressBar = (ProgressBar) mEndRootView
				.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndRootView.setVisibility(View.GONE);

		viewPager = (CommonViewPager) view.findViewById(R.id.main_buyfood_viewpage);
		radioGroup = (RadioGroup) view.findViewById(R.id.main_buyfood_group);

		menuGridView = (CommonGridView) view.findViewById(R.id.main_buyfood_grid);
		// Scrolling is disabled so the outer PagerScrollView does all scrolling. The helper then
		// sizes the grid from its children so every item fits inside the scroll view.
		menuGridView.setScrollEnable(false);
		menuAdapter = new MyGridAdapter(getActivity(), menus);
		menuGridView.setAdapter(menuAdapter);
		ReSetViewHeight.setGridViewHeightBasedOnChildren(menuGridView, 4, getActivity(), 0);

		weekGridView = (CommonGridView) view.findViewById(R.id.main_buyfood_week_grid);
		weekGridView.setScrollEnable(false);
		weekAdapter = new MyWeekGridAdapter(getActivity(), weeks);
		weekGridView.setAdapter(weekAdapter);
		ReSetViewHeight.setGridViewHeightBasedOnChildren(weekGridView, 2, getActivity(), 5);

		// At this point the green adapter gets the same list object as weeks. Later code assigns
		// new lists to weeks, so the two stop sharing after the first load.
		greens = weeks;
		greenGridView = (CommonGridView) view.findViewById(R.id.main_buyfood_green_grid);
		greenAdapter = new MyGreenGridAdapter(getActivity(), greens);
		greenGridView.setAdapter(greenAdapter);
		gobackIV = (ImageView) view.findViewById(R.id.main_buyfood_gotop);

	}

	/**
	 * Returns true whenever an active network exists. It does not check whether that network is
	 * connected.
	 */
	private boolean judgeNet() {
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null;
	}

	/**
	 * Hides all three layouts, then shows one of them: 0 is the loading view with its retry button
	 * hidden, 1 is the no-network view, and 2 is the main content. Any other value leaves all
	 * three hidden.
	 */
	private void setVisiable(int index) {
		loadingLayout.setVisibility(View.GONE);
		wifiLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.GONE);
		switch (index) {
		case 0:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBtn.setVisibility(View.GONE);
			break;
		case 1:
			wifiLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			mainLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Creates a new location client 500 ms after the call and starts it. Results go to myListener,
	 * which stops the client on its first callback.
	 */
	private void getLoaction() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLocClient = new LocationClient(getActivity());
				mLocClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("bd09ll");
				option.setScanSpan(5000);
				mLocClient.setLocOption(option);
				mLocClient.start();
			}
		}, 500);
	}

	/**
	 * Replaced on every location request. onDestroy stops whichever client was created last.
	 */
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Handles a location fix and decides the next step. A missing fix, or a latitude or longitude
	 * whose integer part is 0, counts as invalid. For example, a latitude of 0.7 is truncated to 0
	 * and treated as invalid. Each fix, valid or not, stops the client.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				ViewUtil.showLog("正在定位  location:" + location.getLatitude() + "  " + location.getLongitude() + "  "
								+ location.getCity() + "  " + location.getCityCode());
			}
			if (location == null
					|| ((int) location.getLatitude() == 0 || (int) location.getLongitude() == 0)) {
				mLocClient.stop();
				// An invalid fix clears the stored coordinates, so later requests do not send an
				// old position.
				ToolSharePerference.putStringData(getActivity(),
						C.fileconfig, C.Latitude, "");
				ToolSharePerference.putStringData(getActivity(),
						C.fileconfig, C.Longitude, "");
				if (!ToolSharePerference
						.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("")
						&& !ToolSharePerference
								.getStringData(getActivity(), C.fileconfig,
										C.ShopID).equals("0")) {
					getHomeData();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelectCityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					BuyFoodFragment.this.startActivityForResult(intent, 0);
				}
			} else {
				mLocClient.stop();
				// Coordinates are stored as text, built by string concatenation of the doubles.
				ToolSharePerference.putStringData(getActivity(),
						C.fileconfig, C.Latitude,
						location.getLatitude() + "");
				ToolSharePerference.putStringData(getActivity(),
						C.fileconfig, C.Longitude,
						location.getLongitude() + "");
				if (!ToolSharePerference
						.getStringData(getActivity(), C.fileconfig, C.ShopID)
						.equals("")
						&& !ToolSharePerference
								.getStringData(getActivity(), C.fileconfig,
										C.ShopID).equals("0")) {
					getHomeData();
				} else {
					// A valid position but no shop stored: ask the server which city and shops
					// match, and let judgeCityShopNum pick the next screen.
					judgeCityShopNum();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {
		ViewUtil.showLog("buyfood----onDestroy");
		// The client exists only after a location request has run, so it may be null here.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		ViewUtil.showLog("buyfood----onPause");
		// Clearing the set of shown URIs makes images fade in again the next time they are shown.
		AnimateFirstDisplayListener.displayedImages.clear();

		super.onPause();
	}

	/**
	 * Rebuilds the banner pager and its dot indicator from bannerLists. Each banner gets a
	 * placeholder view and a dot whose id equals its index, from 0 to size minus 1, so
	 * radioGroup.check on a value modulo the size selects the matching dot. A new adapter is set
	 * every time, which resets the pager. With no banners the pager is hidden and the timer is
	 * left as it is.
	 */
	private void setPagerView() {
		views = new ArrayList<View>();
		radioGroup.removeAllViews();
		int size = bannerLists.size();
		if (size > 0) {
			viewPager.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_item_buyfood, null);
				RadioButton radioButton = new RadioButton(getActivity());
				radioButton.setButtonDrawable(android.R.color.transparent);
				radioButton.setBackgroundResource(R.drawable.radiogroup_style);
				int wh = ToolUtil.dp2px(getActivity(), 12);
				radioButton.setWidth(wh);
				radioButton.setHeight(wh);
				radioButton.setId(i);
				// The dots only show position. Turning off clicks keeps a tap from changing the
				// checked dot without the pager moving.
				radioButton.setClickable(false);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
			radioGroup.check(viewPagerIndex % bannerLists.size());
			// Auto-rotation starts only when there are two or more banners and no schedule is
			// running. getHomeData clears any old timer before it calls this method.
			if (viewPagerTimer == null && viewPagerTimeTask == null) {
				if (bannerLists.size() > 1) {
					viewPagerTimer = new Timer();
					// The task runs on the Timer's background thread, so it only posts the target
					// page to mHandler. The ViewPager itself is changed on the Handler's thread.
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
					// First tick after 4 s, then one every 4 s. For example, with viewPagerIndex 7
					// and 3 banners, the tick posts 8, the pager moves to page 8, and
					// onPageSelected checks dot 8 % 3 = 2.
					viewPagerTimer.schedule(viewPagerTimeTask, 4000, 4000);
				}
			}
		} else {
			viewPager.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInvisible() {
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
		// Clears the fade-in record, as onPause does, then stops rotation the same way onInvisible
		// does.
		AnimateFirstDisplayListener.displayedImages.clear();

		if (viewPagerTimer != null) {
			ViewUtil.showLog("暂停计时器");
			viewPagerTimeTask.cancel();
			viewPagerTimer.cancel();
			viewPagerTimeTask = null;
			viewPagerTimer = null;
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		// Restarts rotation after onStop cleared the timer, provided the last load returned two or
		// more banners.
		if (viewPagerTimer == null && viewPagerTimeTask == null) {
			ViewUtil.showLog("继续计时器");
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
		super.onResume();
	}

	/**
	 * Created on the main thread, so handleMessage runs there, and msg.what carries the page index
	 * to show.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewUtil.showLog("handler开始工作：index：" + msg.what);
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onVisible() {
		// Same restart rule as onResume, for when BaseFragment reports that the fragment is
		// visible again.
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
	 * Attaches every listener in one pass. It is called from onCreateView after initView has
	 * looked up all the views.
	 */
	private void setLinstener() {

		wifiBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!ToolUtil.isFastDoubleClick()) {
						// Disabled until a request ends. getHomeData's onPostExecute enables both
						// retry buttons again.
						wifiBtn.setEnabled(false);
						loadData();
					}
				}
			}
		});
		loadingBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!ToolUtil.isFastDoubleClick()) {
						loadingBtn.setEnabled(false);
						loadData();
					}
				}
			}
		});

		cityTopLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reacts only when a shop is already stored. It passes the stored city id and name
				// to the shop map screen and uses request code 0.
				if (!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("") &&
						!ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.ShopID).equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelectShopMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cityID",
							ToolSharePerference.getStringData(getActivity(),
									C.fileconfig, C.CityID));
					bundle.putString(
							"city",
							ToolSharePerference.getStringData(getActivity(),
									C.fileconfig, C.CityName));
					intent.putExtras(bundle);
					BuyFoodFragment.this.startActivityForResult(intent, 0);
				}

			}
		});
		searchET.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns false in every case, so the EditText still handles the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					((InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (searchET.getText().toString().trim().equals("")) {
						Toast.makeText(getActivity(), "请输入要搜索的关键字", Toast.LENGTH_SHORT)
								.show();
					}
				}
				return false;
			}
		});

		// Handles three jobs on the outer scroll view: the pull-to-refresh gesture, the load-more
		// trigger, and polling for the end of a scroll so the go-to-top button can be shown or
		// hidden. beginY is the touch's start point; 0 means no start has been taken yet.
		scrollView.setOnTouchListener(new OnTouchListener() {

			int lastY = 0;
			int beginY = 0;
			private int lastStopY = 0;
			// An arbitrary id that marks this listener's own polling messages. The Handler acts
			// only on messages with this id.
			private int touchEventId = -9983761;
			// Polls the scroll position until it stops changing
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						if (lastStopY == scroller.getScrollY()) {
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, scroller), 5);
							int scrollY = scroller.getScrollY();
							lastStopY = scrollY;
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Adds 1.5 times the scroll offset to the touch y. At the top the offset is 0,
					// so beginY equals the touch y. For example, y = 200 with scrollY = 100 gives
					// 350.
					beginY = (int) ((int) (event.getY()) + scrollView.getScrollY() * 1.5);
					break;
				case MotionEvent.ACTION_UP:
					// Resetting beginY makes the next MOVE without a preceding DOWN take its own y
					// as the start point.
					beginY = 0;
					// Starts the stop-polling loop, since a fling can keep scrolling after the
					// finger is lifted.
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
					// Released past the threshold, the pull starts a refresh. Released short of
					// it, the pull snaps back to DONE and the header is hidden again.
					if (!(mHeadState == REFRESHING)) {
						switch (mHeadState) {
						case RELEASE_TO_REFRESH:
							isBack = false;
							mHeadState = REFRESHING;
							changeHeaderViewByState();
							onRefresh();
							break;
						case PULL_TO_REFRESH:
							mHeadState = DONE;
							changeHeaderViewByState();
							break;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					ViewUtil.showLog("ACTION_MOVE:lastHeaderPadding="
							+ lastHeaderPadding + "||beginY:" + beginY + "||event.getY:"
							+ event.getY());
					// With no start point recorded, the current y becomes the start and the event
					// is passed on without handling the pull.
					if (beginY <= 0) {
						beginY = (int) event.getY();
						return false;
					}
					// A pull is handled only with the content scrolled to the very top, the header
					// not hidden further than its own height, and no refresh already running.
					if (scrollView.getScrollY() == 0
							&& lastHeaderPadding >= mHeadViewHeight * -1 && mHeadState != REFRESHING) {
						int interval = (int) (event.getY() - beginY);
						// Movement of no more than a third of the header height is ignored. Past
						// that, half the distance is applied as padding. For example, with a
						// height of 120 and beginY 100, y = 400 gives 300, halved to 150, padding
						// 30, which is RELEASE_TO_REFRESH. y = 250 gives padding -45, which is
						// PULL_TO_REFRESH.
						if (interval > mHeadViewHeight / 3) {
							interval = interval / 2;
							lastHeaderPadding = (mHeadViewHeight * -1) + interval;
							refreshLayout.setPadding(0, lastHeaderPadding, 0, 0);
							if (lastHeaderPadding > 0) {
								mHeadState = RELEASE_TO_REFRESH;
								if (!isBack) {
									isBack = true;
									changeHeaderViewByState();
								}
							} else {
								mHeadState = PULL_TO_REFRESH;
								changeHeaderViewByState();
							}
						}
					} else {

						// The load-more check away from the top looks at the week grid child at
						// index lastVisiblePosition, and reads its top on screen and its height.
						int lv = weekGridView.getLastVisiblePosition();
						int fv = weekGridView.getFirstVisiblePosition();
						int count = weekGridView.getCount();

						ViewUtil.showLog("lv:" + lv + "||fv:" + fv + "||count:" + count);
						View view = weekGridView.getChildAt(weekGridView
								.getLastVisiblePosition());
						if (view != null) {
							int[] location = new int[2];
							view.getLocationOnScreen(location);
							int y = location[1];
							int vh = view.getHeight();
							int h = getActivity().getResources().getDisplayMetrics().heightPixels;
							ViewUtil.showLog("distance:" + (y + vh - h));
							// The first move that finds a new screen y only stores it and leaves.
							// Load-more is checked only when two moves in a row find the same
							// position.
							if (lastY != y) {
								lastY = y;
								break;
							}
							ViewUtil.showLog("vh:" + vh);
							// y + vh - h is the distance from the item's bottom to the screen's
							// bottom. Loading starts when the item's bottom is more than a fifth
							// of its height above the screen's bottom. For example, h = 1920, vh =
							// 500 and y = 1300 give -120, which is below -100, so loading starts.
							if (canLoadMore && (y + vh - h) < (-vh / 5)) {
								mEndState = ENDINT_LOADING;
								changeEndViewByState();
								// isLoaded blocks repeated requests while the footer stays in
								// LOADING. onFooterComplete clears it.
								if (!isLoaded) {
									ViewUtil.showLog("加载更多");
									isLoaded = true;
									onLoadMore();
								}
							} else if (!canLoadMore && (y + vh - h) < (-vh / 5)) {
								// With no more pages, showNum only counts upward and stops at 2.
								// onRefresh sets it back to 0.
								if (showNum < 2) {
									showNum++;
								}
							}
						}
					}
					break;
				}

				// Consumes the event while the header is even partly shown and not refreshing, so
				// the scroll view does not scroll during a pull.
				return lastHeaderPadding > (mHeadViewHeight * -1) && mHeadState != REFRESHING;

			}

			// Shows the go-to-top button once the scroll offset passes half the scroll view's
			// height. For example, with a height of 1600 the button appears above an offset of
			// 800.
			private void handleStop(Object view) {
				ScrollView scroller = (ScrollView) view;
				ViewUtil.showLog("getScrollY:" + scroller.getScrollY() + "||getHeight:"+ scroller.getHeight());
				if (scroller.getScrollY() > (scroller.getHeight() / 2)) {
					gobackIV.setVisibility(View.VISIBLE);
				} else {
					gobackIV.setVisibility(View.GONE);
				}

			}
		});

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stores the raw page number for the next timer tick, and maps it onto a dot with
				// modulo.
				viewPagerIndex = position;
				radioGroup.check(position % views.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than DOWN or MOVE, including cancel, lets the timer move pages
				// again. Returning false leaves the swipe to the ViewPager.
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

		menuGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu tag type chooses the target. "1" opens a product, unless its status is
				// "0", in which case a toast is shown. "2" opens a product list with typeID "2".
				// "3" opens a web page from the tag URL. "4" opens the coupon screen. Anything
				// else shows an error toast. Request code 1 refreshes the cart count on return.
				if (menus.get(position).getTagType().equals("1")) {
					if (menus.get(position).getProductStatus().equals("0")) {
						Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "1008", "1005",
								menus.get(position).getTargetProductId(), "3");

						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putString("name", menus.get(position).getName());
						bundle.putString("foodID", menus.get(position).getTargetProductId());
						bundle.putString("status", menus.get(position).getProductStatus());
						intent.putExtras(bundle);
						BuyFoodFragment.this.startActivityForResult(intent, 1);
					}

				} else if (menus.get(position).getTagType().equals("2")) {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1007", "1005", menus.get(position).getId(), "2");

					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodListViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", menus.get(position).getName());
					bundle.putString("typeID", "2");
					bundle.putString("ID", menus.get(position).getId());
					intent.putExtras(bundle);
					BuyFoodFragment.this.startActivityForResult(intent, 1);

				} else if (menus.get(position).getTagType().equals("3")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", menus.get(position).getName());
					bundle.putString("weburl", menus.get(position).getTagUrl());
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (menus.get(position).getTagType().equals("4")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PickUpCouponActivity.class);					
					startActivity(intent);

				} else {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		weekGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A product with status "0" only gets a toast. Any other status logs the click and
				// opens the detail screen with request code 1, so the cart count is refreshed on
				// return.
				if (weeks.get(position).getProductStatus().equals("0")) {
					Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
				} else {
					UpLoadLogTools tools = new UpLoadLogTools(getActivity());
					tools.sendLogMsg("", "1008", "1006", weeks.get(position).getId(), "3");

					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", weeks.get(position).getName());
					bundle.putString("foodID", weeks.get(position).getId());
					bundle.putString("status", weeks.get(position).getProductStatus());
					intent.putExtras(bundle);
					BuyFoodFragment.this.startActivityForResult(intent, 1);
				}
			}
		});
		gobackIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goTop();
				gobackIV.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Posting queues the scroll behind work already on the main queue, such as adapter updates
	 * made just before it in onPostExecute.
	 */
	private void goTop() {
		new Handler().post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * Shows a dialog that cannot be cancelled, for server status codes. The text is chosen for
	 * 1001 and 1003, and for both codes the button clears the login flag and the token, then opens
	 * login with C.ResultCode. That result reloads home data in onActivityResult. The code must be
	 * numeric, because Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void showUserStatusDialog(String code) {
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_showmsg_dialog_item, null);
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

		default:
			break;
		}
		btnTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (codeIndex) {
				case 1001:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig,
							C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig,
							C.TOKEN, "");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig,
							C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig,
							C.TOKEN, "");
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent2, C.ResultCode);
					mDialog.dismiss();
					break;

				default:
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 0 returns from the city or shop pickers. Result 1 means a selection was stored,
		// so the labels, home data and cart count are all refreshed.
		if (requestCode == 0 && resultCode == 1) {
			cityTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig,
					C.CityName));
			shopTV.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig,
					C.ShopName));
			getHomeData();
			getCarDataNum();
		}
		if (requestCode == 1 && resultCode == 1) {
			getCarDataNum();
		}
		// A successful login through showUserStatusDialog reloads home data.
		if (requestCode == C.ResultCode && resultCode == 1) {
			getHomeData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the home page. Online, it posts the request and stores the reply in the cache.
	 * Offline, it reads the cached reply for the same city and shop ids. In onPostExecute it stops
	 * the banner timer, fills the banner, the menu and the product grid, and always ends by
	 * re-enabling the retry buttons and hiding the refresh header.
	 */
	private void getHomeData() {
		Map<String, String> map = new HashMap<String, String>();
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			boolean getFromNet;

			protected String doInBackground(String... params) {
				// These preferences are read on the background thread. The cache key is built from
				// them, so a cached reply is found only for the same city and shop.
				String cityid = ToolSharePerference.getStringData(getActivity(),
						C.fileconfig, C.CityID);
				String shopid = ToolSharePerference.getStringData(getActivity(),
						C.fileconfig, C.ShopID);
				String response;
				if (param.isNetworkConnected(getActivity())) {
					ViewUtil.showLog("从网络获取数据");
					getFromNet = true;
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(getActivity()).insertCach(
							MD5.getMD5("getHomeData.cgi?cityid=" + cityid + "&shopid=" + shopid),
							response);
					SqlHander.getInstance(getActivity()).close();
				} else {
					getFromNet = false;
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(getActivity()).selectJSONString(
							MD5.getMD5("getHomeData.cgi?cityid=" + cityid + "&shopid=" + shopid));
					SqlHander.getInstance(getActivity()).close();
				}
				// An empty reply is turned into null, so onPostExecute has a single failure check.
				return response == null || response.equals("") ? null : response;
			}

			protected void onPostExecute(String response) {
				// The old rotation is stopped, and the index reset to 0, before new banners
				// arrive, so the new set starts on its first page and setPagerView can start a
				// fresh timer.
				if (viewPagerTimer != null) {
					ViewUtil.showLog("关闭计时器");
					viewPagerTimeTask.cancel();
					viewPagerTimer.cancel();
					viewPagerTimeTask = null;
					viewPagerTimer = null;
					viewPagerIndex = 0;
				}
				if (!(response == null)) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							setVisiable(2);
							Type listType = new TypeToken<HomeEntity>() {
							}.getType();
							Gson gson = new Gson();
							homeEntity = gson
									.fromJson(jsonObject.getString("data"), listType);

							cityTV.setText(ToolSharePerference.getStringData(getActivity(),
									C.fileconfig, C.CityName));
							shopTV.setText(ToolSharePerference.getStringData(getActivity(),
									C.fileconfig, C.ShopName));
							// Appends the distance in parentheses to the shop label. The "about"
							// wording is used only when the value has no space and no unknown
							// marker.
							if (!homeEntity.getDistance().equals("")) {
								if (homeEntity.getDistance().contains(" ")
										|| homeEntity.getDistance().contains("未知")) {
									shopTV.append("(距您" + homeEntity.getDistance() + ")");
								} else {
									shopTV.append("(距您约" + homeEntity.getDistance() + ")");
								}
							}
							if (homeEntity.getBannerList().size() > 0) {
								bannerLists = new ArrayList<BannerEntity>();
								bannerLists = homeEntity.getBannerList();
								setPagerView();
							} else {
								bannerLists = new ArrayList<BannerEntity>();
								setPagerView();
							}
							if (homeEntity.getTagList().size() > 0) {
								menus = homeEntity.getTagList();
								menuAdapter.setListData(menus);
							} else {
								menus = new ArrayList<MenuEntity>();
								menuAdapter.setListData(menus);
							}
							// Paging comes from the first product page. For example, currentPage 1
							// with pageCount 3 enables load-more, and 3 of 3 disables it.
							if (homeEntity.getProductList().getDataList().size() > 0) {
								weeks = homeEntity.getProductList().getDataList();
								page = homeEntity.getProductList().getCurrentPage();
								sumpage = homeEntity.getProductList().getPageCount();
								weekAdapter.setListData(weeks);
								if (page >= sumpage) {
									canLoadMore = false;
								} else {
									canLoadMore = true;
								}
							} else {
								weeks = new ArrayList<FoodEntity>();
								weekAdapter.setListData(weeks);
							}
							goTop();

						} else {
							// A failed reply from the cache shows the no-network layout. A failed
							// reply from the network shows the retry button, but only if the
							// loading layout is still visible. Either way the banner and both
							// grids are emptied.
							if (!getFromNet) {
								setVisiable(1);
							} else {
								if (loadingLayout.getVisibility() == View.VISIBLE) {
									loadingBtn.setVisibility(View.VISIBLE);
								}
							}
							bannerLists = new ArrayList<BannerEntity>();
							setPagerView();
							menus = new ArrayList<MenuEntity>();
							menuAdapter.setListData(menus);
							weeks = new ArrayList<FoodEntity>();
							weekAdapter.setListData(weeks);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!getFromNet) {
						setVisiable(1);
					} else {
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingBtn.setVisibility(View.VISIBLE);
						}
					}
					MyToast.showToastOffNet(getActivity(), getActivity().getResources().getString(R.string.error_visit), 0);
				}
				// Runs for every outcome, so a retry button disabled by a tap is always enabled
				// again and an active pull-to-refresh is always closed.
				wifiBtn.setEnabled(true);
				loadingBtn.setEnabled(true);
				onRefreshComplete();
				super.onPostExecute(response);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getHomeData.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Asks the server for the latest app version and stores its download URL and version name.
	 * When the server's versionCode is greater than the installed one, it shows the download
	 * dialog, which is forced when isMust is "1". For example, a server code of 12 against an
	 * installed 10 shows the dialog.
	 */
	private void checkVersion() {
		Map<String, String> map = new HashMap<String, String>();
		
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				return response == null || response.equals("") ? null : response;
			}

			protected void onPostExecute(String response) {
				if (!(response == null)) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							String appurl = new JSONObject(jsonObject.getString("data"))
									.getString("downloadUrl");
							String appcode = new JSONObject(jsonObject.getString("data"))
									.getString("versionCode");
							String appversion = new JSONObject(jsonObject.getString("data"))
									.getString("versionName");
							String appupdateTxt = new JSONObject(jsonObject.getString("data"))
									.getString("updateText");
							String appisMust = new JSONObject(jsonObject.getString("data"))
									.getString("isMust");
							ToolSharePerference.putStringData(getActivity(),
									C.fileconfig, C.AppUrl, appurl);
							ToolSharePerference.putStringData(getActivity(),
									C.fileconfig, C.AppVersion, appversion);
							// Semicolons in the update notes become line breaks for the dialog.
							if (appupdateTxt.contains(";")) {
								appupdateTxt = appupdateTxt.replace(";", "\n");
							}
							PackageManager manager = getActivity().getPackageManager();
							PackageInfo info = manager.getPackageInfo(getActivity()
									.getPackageName(), 0);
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

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getVersion.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Reads the newest stored info record for the current city on the calling thread, and sends
	 * its time and id with the cart count request. On success it stores the product count and
	 * goods count as strings, and tells the host whether the server reports new info. Codes 1001
	 * and 1003 open the status dialog.
	 */
	private void getCarDataNum() {
		Map<String, String> map = new HashMap<String, String>();
		HealthInfoEntity entity = SqlHander.getInstance(getActivity()).getLastInfo(
				ToolSharePerference.getStringData(getActivity(), C.fileconfig,
						C.CityID));
		map.put("infoTime", entity.getCreateTime());
		map.put("infoId", entity.getInfoId());
		SqlHander.getInstance(getActivity()).close();
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {

			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				return response == null || response.equals("") ? null : response;
			}

			protected void onPostExecute(String response) {
				if (!(response == null)) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							int num = new JSONObject(jsonObject.getString("data"))
									.getInt("productCount");
							ToolSharePerference.putStringData(getActivity(),
									C.fileconfig, C.carNum, num + "");
							int foodnum = new JSONObject(jsonObject.getString("data"))
									.getInt("goodsCount");
							ToolSharePerference.putStringData(getActivity(),
									C.fileconfig, C.foodNum, foodnum + "");
							if (new JSONObject(jsonObject.getString("data")).getString(
									"hasNewInfo").equals("1")) {
								carnumListener.showCarNum(1);
							} else {
								carnumListener.showCarNum(0);
							}
						} else {
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals("1003")) {
								showUserStatusDialog(jsonObject.getString("code"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(response);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getShopCount.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Resolves the city and shop from the stored position. A count of 1 stores the city and its
	 * single shop, then loads home data. A count above 1 stores the city and opens the shop map
	 * with type 1. A count of 0, or a failed result, opens city selection. Offline, no request is
	 * made and the no-network layout is shown.
	 */
	private void judgeCityShopNum() {
		Map<String, String> map = new HashMap<String, String>();
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			boolean isFromNet;

			protected String doInBackground(String... params) {
				String response = "";
				if (param.isNetworkConnected(getActivity())) {

					isFromNet = true;
					response = HttpHelper.sendRequestPost(params[0], params[1]);

				} else {
					isFromNet = false;
				}
				return response == null || response.equals("") ? null : response;
			}

			protected void onPostExecute(String response) {
				if (!(response == null)) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							JSONObject object = new JSONObject(jsonObject
									.getString("data"));
							if (object.getInt("count") == 1) {
								ToolSharePerference.putStringData(getActivity(),
										C.fileconfig, C.CityID,
										object.getString("cityId"));
								ToolSharePerference.putStringData(getActivity(),
										C.fileconfig, C.CityName,
										object.getString("cityName"));
								ToolSharePerference.putStringData(
										getActivity(),
										C.fileconfig,
										C.ShopID,
										new JSONObject(object.getString("shopList"))
												.getString("shopId"));
								ToolSharePerference.putStringData(
										getActivity(),
										C.fileconfig,
										C.ShopName,
										new JSONObject(object.getString("shopList"))
												.getString("shopName"));
								getHomeData();
							} else if (object.getInt("count") > 1) {
								ToolSharePerference.putStringData(getActivity(),
										C.fileconfig, C.CityID,
										object.getString("cityId"));
								ToolSharePerference.putStringData(getActivity(),
										C.fileconfig, C.CityName,
										object.getString("cityName"));
								Intent intent = new Intent();
								intent.setClass(getActivity(), SelectShopMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								bundle.putString("cityID", object.getString("cityId"));
								bundle.putString("city", object.getString("cityName"));
								intent.putExtras(bundle);
								BuyFoodFragment.this.startActivityForResult(intent, 0);
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), SelectCityActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 0);
								intent.putExtras(bundle);
								BuyFoodFragment.this.startActivityForResult(intent, 0);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SelectCityActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 0);
							intent.putExtras(bundle);
							BuyFoodFragment.this.startActivityForResult(intent, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!isFromNet) {
						setVisiable(1);
					}
				}
				super.onPostExecute(response);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getCityShop.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Menu grid adapter. setListData replaces the list reference and resizes the grid to its new
	 * item count.
	 */
	class MyGridAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<MenuEntity> mList = new ArrayList<MenuEntity>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public MyGridAdapter(Context context, ArrayList<MenuEntity> list) {
			mContext = context;
			mList = list;
			// Images are cached on disk but not in memory, with a placeholder shown while loading,
			// for an empty URI, and on failure.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.menu_image_temp)
					.showImageForEmptyUri(R.drawable.menu_image_temp)
					.showImageOnFail(R.drawable.menu_image_temp).cacheInMemory(false)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<MenuEntity> list) {
			mList = list;
			notifyDataSetChanged();
			ReSetViewHeight.setGridViewHeightBasedOnChildren(menuGridView, 4, getActivity(),
					0);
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
			GridViewHandler handler;
			if (convertView == null) {
				handler = new GridViewHandler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_gridview_item, null);
				handler.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}

			// The size is applied on every bind because recycled views may come from a layout pass
			// with different parameters.
			int bw = ImageSizeUtil.getInstance(getActivity()).getMenulist_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity()).getMenulist_img_h();
			ViewGroup.LayoutParams mLayoutParams = handler.imageView.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			handler.imageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getIconUrl(),
					handler.imageView, options, animateFirstListener);
			handler.titleTV.setText(mList.get(position).getName());
			return convertView;
		}

	}

	/**
	 * One holder type shared by all three adapters. Each adapter fills only the fields its own
	 * item layout contains.
	 */
	static final class GridViewHandler {
		public ImageView imageView;
		public TextView titleTV, contentTV, nameTV, noFoodTV, limitTV;
		public RoundImageView rimageView;
		public LinearLayout functionLayout, priceLayout;
	}

	/**
	 * Product grid adapter. It holds the same list object as weeks, so getListMoreData appends to
	 * it directly and then calls setListData to refresh and resize the grid.
	 */
	class MyWeekGridAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public MyWeekGridAdapter(Context context, ArrayList<FoodEntity> list) {
			mContext = context;
			mList = list;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.foodlist_temp_home)
					.showImageForEmptyUri(R.drawable.foodlist_temp_home)
					.showImageOnFail(R.drawable.foodlist_temp_home).cacheInMemory(false)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<FoodEntity> list) {
			mList = list;
			notifyDataSetChanged();
			ReSetViewHeight.setGridViewHeightBasedOnChildren(weekGridView, 2,
					getActivity(), 5);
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
			GridViewHandler handler;
			if (convertView == null) {
				handler = new GridViewHandler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_buyfood_week, null);
				handler.rimageView = (RoundImageView) convertView
						.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				handler.contentTV = (TextView) convertView
						.findViewById(R.id.grid_item_content);
				handler.nameTV = (TextView) convertView.findViewById(R.id.grid_item_title);
				handler.noFoodTV = (TextView) convertView
						.findViewById(R.id.grid_item_nofood);
				handler.limitTV = (TextView) convertView.findViewById(R.id.grid_item_limit);

				handler.functionLayout = (LinearLayout) convertView
						.findViewById(R.id.grid_item_function_layout);
				handler.priceLayout = (LinearLayout) convertView
						.findViewById(R.id.grid_item_price_layout);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}
			int bw = 0, w = 0, bh = 0;
			handler.rimageView.setRectAdius(18);
			bw = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_w();
			bh = ImageSizeUtil.getInstance(getActivity()).getFoodlist_home_img_h();
			ViewGroup.LayoutParams mLayoutParams = handler.rimageView.getLayoutParams();
			mLayoutParams.width = bw;
			w = bw;
			mLayoutParams.height = bh;
			handler.rimageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(),
					handler.rimageView, options, animateFirstListener);

			// Status "0" shows the image in greyscale through a saturation of 0. Status "2" shows
			// the no-stock label. Every branch sets both the filter and the label, because a
			// recycled view may still carry another product's state.
			if (mList.get(position).getProductStatus().equals("0")) {
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0f);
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
			LayoutParams nameParams = handler.nameTV.getLayoutParams();
			nameParams.width = w;
			handler.nameTV.setLayoutParams(nameParams);

			LayoutParams layoutParams = handler.priceLayout.getLayoutParams();
			nameParams.width = w;
			handler.priceLayout.setLayoutParams(layoutParams);

			handler.titleTV.setText("￥" + mList.get(position).getDisplayPrice());

			handler.contentTV.setText("￥" + mList.get(position).getOriginalPrice());
			// The original price is drawn with strike-through, next to the display price.
			handler.contentTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			handler.contentTV.getPaint().setAntiAlias(true);

			// A threshold of 0 means no purchase limit and hides the label. For example, a
			// threshold of 3 shows the limit text with 3.
			if (mList.get(position).getThreshold() == 0) {
				handler.limitTV.setVisibility(View.GONE);
			} else {
				handler.limitTV.setVisibility(View.VISIBLE);
				handler.limitTV.setText("限购" + mList.get(position).getThreshold() + "份");
			}

			return convertView;
		}

	}

	/**
	 * Green grid adapter. Each item's imgUrl is parsed as an integer drawable resource id, so a
	 * non-numeric value throws NumberFormatException while binding.
	 */
	class MyGreenGridAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHandler handler;
			if (convertView == null) {
				handler = new GridViewHandler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_buyfood_green, null);
				handler.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView) convertView.findViewById(R.id.grid_item_txt);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}
			handler.imageView.setBackgroundResource(Integer.parseInt(mList.get(position)
					.getImgUrl()));
			handler.titleTV.setText("￥" + mList.get(position).getDisplayPrice());
			return convertView;
		}

	}

	/**
	 * Banner pager adapter. Pages are inflated fresh in instantiateItem; the stored views list
	 * only sets the page count.
	 */
	class MyViewPageAdapter extends PagerAdapter {

		private ArrayList<View> mViews = new ArrayList<View>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public MyViewPageAdapter(ArrayList<View> list) {
			mViews = list;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bannar_image_temp)
					.showImageForEmptyUri(R.drawable.bannar_image_temp)
					.showImageOnFail(R.drawable.bannar_image_temp).cacheInMemory(false)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setList(ArrayList<View> list) {
			mViews = list;
			notifyDataSetChanged();
		}

		// More than one banner pages endlessly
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
			try {
				container.removeView((View) object);
			} catch (Exception e) {

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_item_buyfood, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_item_iamge);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bannerLists.get(position % bannerLists.size()).getBannerType().equals("3")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", bannerLists.get(position % bannerLists.size()).getBannerName());
						bundle.putString("weburl", bannerLists.get(position % bannerLists.size()).getTargetUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else if (bannerLists.get(position % bannerLists.size()).getBannerType().equals("1")) {
						if (bannerLists.get(position % bannerLists.size()).getProductStatus().equals("0")) {
							Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
						}
						else {
							UpLoadLogTools tools = new UpLoadLogTools(getActivity());
							tools.sendLogMsg("", "1008", "1004", bannerLists.get(position % bannerLists.size()).getCityProductId(), "3");
							Intent intent = new Intent();
							intent.setClass(getActivity(), FoodDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							bundle.putString("foodID", bannerLists.get(position % bannerLists.size()).getCityProductId());
							bundle.putString("status", bannerLists.get(position % bannerLists.size()).getProductStatus());
							intent.putExtras(bundle);
							BuyFoodFragment.this.startActivityForResult(intent, 1);
						}
					}
					else {
						UpLoadLogTools tools = new UpLoadLogTools(getActivity());
						tools.sendLogMsg("", "1007", "1004", bannerLists.get(position % bannerLists.size()).getBannerId(), "1");
						
						Intent intent = new Intent();
						intent.setClass(getActivity(), FoodListViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", bannerLists.get(position % bannerLists.size()).getBannerName());
						bundle.putString("typeID", "1");
						bundle.putString("ID", bannerLists.get(position % bannerLists.size()).getBannerId());
						intent.putExtras(bundle);
						BuyFoodFragment.this.startActivityForResult(intent, 1);
					}	
				}
			});
			ImageLoaderUtils.displayImage(
					bannerLists.get(position % bannerLists.size()).getImgUrl(), imageView,
					options, animateFirstListener);
			container.addView(view, 0);
			return view;
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
	 * static and synchronized, so it is shared by every adapter and may be written from image
	 * loader threads; onPause and onStop clear it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * The host activity must implement this. showCarNum gets 1 when the server reports new info
	 * and 0 otherwise.
	 */
	public interface HanderBuyFoodListener {
		void showCarNum(int i);
	}

	private int showNum;

	/**
	 * Set from the server's paging data in getHomeData and getListMoreData, and read by the touch
	 * listener before it starts a load.
	 */
	private boolean canLoadMore;

	/**
	 * Called from the touch listener after the header switches to REFRESHING. getHomeData's
	 * onPostExecute returns it to DONE.
	 */
	private void onRefresh() {
		showNum = 0;
		getHomeData();
	}

	public void onRefreshComplete() {
		mHeadState = DONE;
		changeHeaderViewByState();
	}

	/**
	 * Renders the footer for mEndState. AUTO_LOAD_DONE hides the footer, LOADING shows it with a
	 * progress bar, and the manual and no-more states show it with text only.
	 */
	private void changeEndViewByState() {
		switch (mEndState) {
		case ENDINT_AUTO_LOAD_DONE:
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_more);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadProgressBar.setVisibility(View.GONE);
			mEndRootView.setVisibility(View.GONE);
			break;

		case ENDINT_LOADING:
			if (!mEndLoadTipsTextView.getText().equals(R.string.p2refresh_doing_end_refresh)) {
				mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
				mEndLoadTipsTextView.setVisibility(View.VISIBLE);
				mEndLoadProgressBar.setVisibility(View.VISIBLE);
				mEndRootView.setVisibility(View.VISIBLE);
			}
			break;
		case ENDINT_MANUAL_LOAD_DONE:
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_click_load_more);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadProgressBar.setVisibility(View.GONE);
			mEndRootView.setVisibility(View.VISIBLE);
			break;
		case ENDINT_NO_LOAD_DONE:
			mEndLoadTipsTextView.setText(R.string.p2refresh_no_load_more);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadProgressBar.setVisibility(View.GONE);
			mEndRootView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void onLoadMore() {
		getListMoreData();

	}

	/**
	 * Ends a load-more cycle. Clearing isLoaded lets the next qualifying scroll start another
	 * request.
	 */
	public void onFooterComplete() {
		mEndState = ENDINT_AUTO_LOAD_DONE;
		isLoaded = false;
		changeEndViewByState();
	}

	/**
	 * Loads the next product page. page is increased before the request and rolled back to its
	 * earlier value when nothing is loaded. For example, with page 2 it requests 3, and on failure
	 * page returns to 2. On success the server's currentPage and pageCount replace the local
	 * values and the items are appended to weeks.
	 */
	private void getListMoreData() {
		page++;
		final int requestedPage = page;
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page + "");
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			boolean loaded;

			protected String doInBackground(String... params) {
				String response;
				if (param.isNetworkConnected(getActivity())) {
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The cache key reads the page field when the task runs on the background
					// thread, and is keyed by page only.
					SqlHander.getInstance(getActivity()).insertCach(MD5.getMD5("getHomeProducts.cgi?currentPage=" + page), response);
					SqlHander.getInstance(getActivity()).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");					
					response = SqlHander.getInstance(getActivity()).selectJSONString(MD5.getMD5("getHomeProducts.cgi?currentPage=" + page));
					SqlHander.getInstance(getActivity()).close();
				}
				return response == null || response.equals("") ? null : response;
			}

			protected void onPostExecute(String response) {
				if (!(response == null)) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {

							sumpage = new JSONObject(jsonObject.getString("data"))
									.getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							ArrayList<FoodEntity> arrayList = new ArrayList<FoodEntity>();
							Type listType = new TypeToken<ArrayList<FoodEntity>>() {
							}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(new JSONObject(jsonObject
									.getString("data")).getString("dataList"), listType);

							for (FoodEntity foodEntity : arrayList) {
								weeks.add(foodEntity);
							}
							weekAdapter.setListData(weeks);
							loaded = true;
							// For example, page 3 of 3 turns load-more off, so the touch listener
							// stops requesting pages.
							if (page < sumpage) {
								canLoadMore = true;
							} else {
								canLoadMore = false;
							}
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.error_data), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getActivity().getResources().getString(R.string.error_visit), 0);
				}
				// loaded is set only after the items were appended, so any earlier failure rolls
				// the page back.
				if (!loaded) {
					page = requestedPage - 1;
				}
				onFooterComplete();
				super.onPostExecute(response);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(new String[] { C.Url + "getHomeProducts.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Builds the arrow flip animations, rotating about the arrow's centre. A duration of 0 or less
	 * falls back to 250 ms. fillAfter keeps the arrow at its final angle until the animation is
	 * cleared.
	 */
	private void initPullImageAnimation(int pAnimDuration) {
		int _Duration = pAnimDuration > 0 ? pAnimDuration : 250;
		Interpolator _Interpolator = new LinearInterpolator();
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(_Interpolator);
		mArrowAnim.setDuration(_Duration);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(_Interpolator);
		mArrowReverseAnim.setDuration(_Duration);
		mArrowReverseAnim.setFillAfter(true);
	}

	/**
	 * Renders the header for mHeadState. REFRESHING sets the padding to 0 so the whole header
	 * shows with a progress bar. DONE sets it back to minus the height, hiding the header, and
	 * restores the down-arrow image. Both also set lastHeaderPadding, because the touch listener
	 * reads it.
	 */
	private void changeHeaderViewByState() {
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.GONE);

			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mArrowAnim);

			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			// The reverse flip runs only when mIsBack is set; otherwise only the tip text changes.
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mArrowReverseAnim);

				mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			} else {
				mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;

		case REFRESHING:
			lastHeaderPadding = 0;
			refreshLayout.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			mLastUpdatedTextView.setVisibility(View.GONE);
			break;
		case DONE:
			lastHeaderPadding = mHeadViewHeight * -1;
			refreshLayout.setPadding(0, (mHeadViewHeight * -1), 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.listview_down);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			mLastUpdatedTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Measures a view that has no parent yet. With no LayoutParams it assumes match-parent width
	 * and wrap-content height. A zero parent spec makes the width unconstrained. The height is
	 * exact only for a positive pixel height, and otherwise unspecified, so getMeasuredHeight
	 * returns the view's natural height.
	 */
	private void measureView(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);

	}



}
