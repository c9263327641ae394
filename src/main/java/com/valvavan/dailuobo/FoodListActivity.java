/*
 * Shows a paged grid of products for the category and id passed in the launching intent, with a
 * hand-built pull-down refresh header and a footer that loads the next page. onCreate reads the
 * extras, builds the title bar, header, footer and adapter, attaches the listeners, and then
 * fetches page 1. Each fetch runs in an AsyncTask. When the network is up, it posts to the server
 * and caches the raw JSON under an MD5 key of the query; when offline, it reads that cache
 * instead. onPostExecute parses the page with Gson, then either replaces the list (refresh) or
 * appends to it (load more), and resets the header or footer. The listeners and the fetch code
 * share page, sumpage, canLoadMore, firstItemIndex and the header state fields.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoader;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.NetImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品列表
 */
public class FoodListActivity extends SuperActivity{

	//头部开始
	/** The ratio height */
	private final static  int RATIO = 3;
	/** 松开刷新 */
	private final static int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	private final static int PULL_TO_REFRESH = 1;
	/** 刷新中....  */
	private final static int REFRESHING = 2;
	/** 刷新完毕内容 */
	private final static int DONE = 3;
	/** 加载中 */
	private final static int LOADING = 4;
	/** 是否回弹 */
	private boolean mIsBack;
	// 头部当前上内边距
	int lastHeaderPadding;
	// 刷新LAYOUT
	private LinearLayout mainlayout,refreshLayout;
	// 图片
	private ImageView mArrowImageView;
	// 滑动条
	private ProgressBar mProgressBar;
	// 提示文本
	private TextView mTipsTextView;
	// 更新日期文本
	private TextView mLastUpdatedTextView;
	// 开始位置
	private int mStartY;
	// 箭头动画和反方向动画
	private RotateAnimation mArrowAnim;
	/**
	 * Rotates the arrow from -180 back to 0 degrees; changeHeaderViewByState starts it only when
	 * mIsBack is set.
	 */
	private RotateAnimation mArrowReverseAnim;
	// 是否实体化
	private boolean mIsRecored;
	// 头部高度
	private int mHeadViewWidth,mHeadViewHeight;
	// 刷新状态
	private int mHeadState;
	//头部结束
	
	//尾部开始
	private int mEndState;
	/**
	 * Footer taken from the layout; it stays hidden until a load-more begins and is hidden again
	 * by onFooterComplete.
	 */
	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;
	/**
	 * Footer states read by changeEndViewByState; this class sets only ENDINT_LOADING and
	 * ENDINT_AUTO_LOAD_DONE.
	 */
	private final static int ENDINT_LOADING = 1;
	private final static int ENDINT_MANUAL_LOAD_DONE = 2;
	private final static int ENDINT_AUTO_LOAD_DONE = 3;
	/**
	 * Go-to-top button, shown by onScroll once the first visible item is past three pages' worth
	 * of items.
	 */
	private ImageView goTopIV;
	//尾部结束
	
	private boolean canLoadMore;
	/**
	 * Index of the first visible grid item, updated in onScroll; the touch listener allows a
	 * pull-down refresh only when it is 0.
	 */
	private int firstItemIndex;
	// 上次记录的最后一项在屏幕上的纵坐标
	private int lastY;

	private GridView foodGridView;
	private MyFoodGridAdapter foodAdapter;
	/**
	 * Backing list of products. getListData replaces it with a fresh list and getListMoreData
	 * appends to it; the adapter receives the same reference through setListData.
	 */
	private ArrayList<FoodEntity> foods = new ArrayList<FoodEntity>();
	/**
	 * Title shown in the top bar; replaced by the "type" extra when extras are present.
	 */
	String type="商品列表";
	/**
	 * Sent as the "type" request parameter and built into the cache key.
	 */
	String typeID="";
	String id = "";
	/**
	 * page is sent as currentPage and sumpage holds the server's pageCount; both are overwritten
	 * from every successful response.
	 */
	int page = 1,sumpage = 1;
	private ImageLoader loader;
	/**
	 * The scroll listener clears canRefresh when the first child has scrolled above the screen
	 * top. isBack makes a drag past the threshold trigger the release animation once, not on every
	 * move.
	 */
	private boolean canRefresh = true,isBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView for the no-title flag to take
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		setContentView(R.layout.main_foodlist);
		StatusBarUtil.setStatusBarColors(FoodListActivity.this, getResources().getColor(R.color.test));
		// Order matters: initData fills type before initBar shows it, initView creates the grid
		// and go-top views the listeners attach to, and getListData needs foodAdapter to exist.
		initData();
		initBar();
		initView();
		setLinstener();
		getListData();
	}

	/**
	 * 初始数据
	 */
	private void initData(){
		// Without extras the defaults stay, so the title is "商品列表" and typeID and id are empty
		// strings. A missing key makes Bundle.getString return null.
		if(getIntent().getExtras()!=null){
			type = getIntent().getExtras().getString("type");
			typeID = getIntent().getExtras().getString("typeID");
			id = getIntent().getExtras().getString("ID");
		}
	}
	
	private void initBar(){
		RelativeLayout top = (RelativeLayout)findViewById(R.id.topbar);
		TextView topTitle = (TextView)top.findViewById(R.id.top_title);
		topTitle.setText(type);
		LinearLayout back = (LinearLayout)top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView)top.findViewById(R.id.btn_back_txt);
		backTV.setText("买菜");
		backTV.setText("");
		// The back button finishes with result code 1 and an empty intent, so the caller can tell
		// the screen was closed here.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key also sets result 1 and finishes, matching the title-bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returning child with request code C.ResultCode and result 1 makes the list reload from
		// page 1.
		if(requestCode == C.ResultCode && resultCode == 1){
			page = 1;
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	private void initView(){
		// Row images are loaded through ImageLoaderUtils in the adapter; this loader is given the
		// placeholder drawable.
		loader = new ImageLoader(this, R.drawable.foodlist_image_temp);
		loader.setTempImage(R.drawable.foodlist_image_temp);
		mainlayout = (LinearLayout)findViewById(R.id.foodlist_scroll_main);
		// 刷新动画效果
		refreshLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.home_head_refresh, null);
		mArrowImageView = (ImageView) refreshLayout.findViewById(R.id.head_arrowImageView);
		mArrowImageView.setMinimumWidth(70);
		mArrowImageView.setMinimumHeight(50);
		mProgressBar = (ProgressBar) refreshLayout.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) refreshLayout.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) refreshLayout.findViewById(R.id.head_lastUpdatedTextView);
		
		// Passing 0 selects the default 250 ms arrow rotation.
		initPullImageAnimation(0);
		
		// The header is measured before it is attached so that its natural height is known here.
		// refreshLayout gets no parent from the inflater, so measureView falls back to full-width
		// and wrap-content params.
		measureView(refreshLayout);
		mHeadViewHeight = refreshLayout.getMeasuredHeight();
		// Negative top padding equal to the height hides the header above the list. For example, a
		// 60 px header gets padding -60.
		lastHeaderPadding = mHeadViewHeight * -1;
		refreshLayout.setPadding(0, lastHeaderPadding, 0, 0);
		refreshLayout.invalidate();
		// 增加顶部
		mainlayout.addView(refreshLayout, 0);
		// The header starts hidden and idle; the touch listener moves it from DONE into the pull
		// states.
		mHeadState = DONE;
		
		ViewUtil.showLog("height:"+mHeadViewHeight);
		
		mEndRootView = (LinearLayout)findViewById(R.id.foodlist_more);
		mEndLoadProgressBar = (ProgressBar)mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView)mEndRootView.findViewById(R.id.load_more);
		// The footer stays hidden until the scroll listener starts a load-more.
		mEndRootView.setVisibility(View.GONE);
        goTopIV = (ImageView)findViewById(R.id.foodlist_gotop);
        goTopIV.setVisibility(View.GONE);
		foodGridView = (GridView)findViewById(R.id.foodlist_grid);
		// The adapter starts with the same empty list object as foods.
		foodAdapter = new MyFoodGridAdapter(this, foods);
		foodGridView.setAdapter(foodAdapter);
	}

	private void setLinstener(){
		foodGridView.setOnTouchListener(new OnTouchListener() {
			
			// 0 means no drag start has been recorded; ACTION_UP resets it.
			int beginY=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start Y adds 1.5 times the grid's own scrollY to the touch Y.
					beginY = (int) ((int)event.getY()+foodGridView.getScrollY()*1.5);
					break;
				case MotionEvent.ACTION_MOVE:
					// When no start was recorded (for example, the ACTION_DOWN went elsewhere),
					// the first move records it and passes the event on without moving the header.
					if(beginY >0){
						boolean isWork;
						// Pull-to-refresh works only while the first item is at the top and the
						// scroll listener has not disabled refresh.
						if(firstItemIndex == 0 && canRefresh){
							isWork = true;
						}else{
							isWork = false;
						}
						
						if (isWork) {
							// 判断是否正在刷新
							if(lastHeaderPadding >= mHeadViewHeight*-1 && mHeadState != REFRESHING){
								int m = (int) (event.getY()- beginY);
								// The drag must exceed a third of the header height, and the
								// distance is halved for resistance. With a 60 px header, a 100 px
								// drag gives m=50 and padding -10 (pull to refresh). A 140 px drag
								// gives m=70 and padding 10, which is above 0 and so means release
								// to refresh.
								if (m > mHeadViewHeight/3) {
									m = m/2;
									lastHeaderPadding = (m + mHeadViewHeight * -1);
									refreshLayout.setPadding(0, lastHeaderPadding, 0,0);

									if (lastHeaderPadding > 0) {
										mHeadState = RELEASE_TO_REFRESH;
										// isBack stays true until release, so the flip animation
										// and text change run once per crossing of the threshold.
										if (!isBack) {
											isBack = true;
											changeHeaderViewByState();
										}
									} else {
										// Below the threshold the state is set to pull-to-refresh
										// on every move, refreshing the tip text.
										mHeadState = PULL_TO_REFRESH;
										changeHeaderViewByState();
									}
								}
							}
						}
					}else{
						beginY = (int)event.getY();
						return false;
					}
					break;

				case MotionEvent.ACTION_UP:
					// Clears the start Y so the next gesture records a new one.
					beginY = 0;
					if (mHeadState != REFRESHING) {
						switch (mHeadState) {
						// Released before the threshold, the header goes back to DONE and is
						// hidden again.
						case PULL_TO_REFRESH:
							mHeadState = DONE;
							changeHeaderViewByState();
							break;
						// Released past the threshold, the header is pinned open with a spinner
						// and onRefresh reloads page 1; onRefreshComplete later hides it.
						case RELEASE_TO_REFRESH:
							isBack = false;
							mHeadState = REFRESHING;
							changeHeaderViewByState();
							onRefresh();
							break;

						}
					}
					break;
				}
				// The touch is consumed while the header is partly pulled down and not refreshing,
				// so the grid does not scroll during the drag.
				boolean isTouch = false;
				if (lastHeaderPadding > mHeadViewHeight*-1 && mHeadState != REFRESHING){
					isTouch = true;
				}
				return isTouch;
			}
		});
		
		foodGridView.setOnScrollListener(new OnScrollListener() {
			// Set by onScroll whenever the last adapter item is within the visible range.
			boolean isLastcount;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more is considered only when the last item is visible, scrolling has
				// stopped and the server reported more pages.
				if(isLastcount){
				    if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && canLoadMore){
				    	
		                // Converts the last adapter position to a child index among visible
		                // children. For example, with count 20 and first visible position 12, it
		                // looks at child 7.
		                View v = (View) view.getChildAt(view.getCount()-1-view.getFirstVisiblePosition());
		                if(v == null){
		             	   ViewUtil.showLog("view:null|view.getCount()-1="+(view.getCount()-1));
		             	   return;
		                }
		                int[] location = new int[2];  
		                v.getLocationOnScreen(location);
		                int y = location[1];
		                ViewUtil.showLog("y:"+y);
		                // An idle stop where the last item's screen Y has changed only records the
		                // new Y. The load starts when a later idle stop finds it at the same Y,
		                // meaning the grid has settled at the bottom.
		                if(lastY != y){
		                	lastY = y;
		                }else{
				    		mEndState = ENDINT_LOADING;
			                changeEndViewByState();
			                onLoadMore();
		                }
		                
				    }
				}
				
				// At the top and idle, a first child whose top is above the screen means the grid
				// is partly scrolled, so pull-to-refresh is disabled until it returns to a y of 0
				// or more.
				if (scrollState==OnScrollListener.SCROLL_STATE_IDLE
		                && view.getFirstVisiblePosition() == 0) {
					View v = (View) view.getChildAt(0);
					int[] location = new int[2];  
					v.getLocationOnScreen(location);
					int y = location[1];
					ViewUtil.showLog("y:"+y);
					if(y<0)canRefresh = false;
					else canRefresh = true;
					ViewUtil.showLog("canRefresh:"+canRefresh);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the visible range reaches the last item, including when all items fit
				// on screen.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					isLastcount = true;
				}else {
					isLastcount = false;
				}
				firstItemIndex = firstVisibleItem;
				// The go-top button appears once the first visible item is beyond three times
				// C.PageSize.
				if(firstVisibleItem>C.PageSize*3){
					goTopIV.setVisibility(View.VISIBLE);
				}else{
					goTopIV.setVisibility(View.GONE);
				}
			}
		});
		
		foodGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A status of "0" shows a toast and opens nothing. Other items send a log record
				// with the product id and open the detail screen with the name, id and status.
				if (foods.get(position).getProductStatus().equals("0")) {
					Toast.makeText(FoodListActivity.this, "未找到商品详细信息或该商品已下架", Toast.LENGTH_SHORT).show();
				} else {
					UpLoadLogTools tools = new UpLoadLogTools(FoodListActivity.this);
					tools.sendLogMsg("", "1008", "1007", foods.get(position).getId(), "3");
					Intent intent = new Intent();
					// The detail screen also receives an "index" of 1.
					intent.setClass(FoodListActivity.this, FoodDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 1);
					bundle.putString("name", foods.get(position).getName());
					bundle.putString("foodID", foods.get(position).getId());
					bundle.putString("status", foods.get(position).getProductStatus());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		goTopIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps straight to the first item and hides the button at once, without waiting
				// for onScroll.
				foodGridView.setSelection(0);
				goTopIV.setVisibility(View.GONE);
			}
		});
	}
	
	
	private void setFoodData(){
	}

	/**
	 * 获取列表数据
	 */
	private void getListData(){
		// The progress dialog is dismissed in onPostExecute once the response is handled.
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String,String> map = new HashMap<String, String>();
		map.put("type", typeID);
		// The callers set page before this method runs: 1 initially, and also from onRefresh and
		// onActivityResult.
		map.put("currentPage", ""+page);
		map.put("id", id);
		// The second execute argument is the request body that CommonParam.getMapByEntity builds
		// from this map.
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>(){  
	  
	        @Override  
	        protected String doInBackground(String... ss) {  
	        	String response = null;
	        	// Online, the response is stored under the MD5 of a query string holding typeID,
	        	// page and id. Offline, the same key is read, so only pages fetched earlier can be
	        	// shown.
	        	if(param.isNetworkConnected(FoodListActivity.this)){
	        		ViewUtil.showLog("从网络获取数据");
	        		response = HttpHelper.sendRequestPost(ss[0], ss[1]);
	        		SqlHander.getInstance(FoodListActivity.this).insertCach(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id), response);
					SqlHander.getInstance(FoodListActivity.this).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(FoodListActivity.this).selectJSONString(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id));
					SqlHander.getInstance(FoodListActivity.this).close();
				}
	        	// An empty response is turned into null, so it takes the same error-toast path as
	        	// a failed request.
	        	if(response == null || response.equals("")){
	    			response = null;
	    		}
	            return response;  
	        }
	  
	        @SuppressWarnings("unchecked")
			@Override  
	        protected void onPostExecute(String s) {  
	            if(s!=null){  
	            	ViewUtil.showLog(s);
	            	try {
	            		// foods is replaced before parsing, so a failure or exception leaves the
	            		// adapter with an empty list rather than the old items.
	            		foods = new ArrayList<FoodEntity>();
						JSONObject jsonObject = new JSONObject(s);
						if(jsonObject.getString("result").equals("success")){
							// "data" is itself a JSON string; pageCount and currentPage are read
							// from it and drive canLoadMore.
							sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
				            Type listType = new TypeToken<ArrayList<FoodEntity>>() {}.getType(); 
				            Gson gson = new Gson(); 
				            // Gson turns dataList into a FoodEntity list that replaces foods, so
				            // only this page is shown.
				            foods = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType); 
				            foodAdapter.setListData(foods);
				            // More pages remain while currentPage is below pageCount. For example,
				            // page 1 of 3 enables load-more, and page 3 of 3 disables it.
				            if(page<sumpage){
				            	canLoadMore = true;
				            }else{
				            	canLoadMore = false;
				            }
						}else{
	            			foodAdapter.setListData(foods);
	            			// Codes "1001" and "1003" open the user-status dialog; any other
	            			// failure shows the server's msg text.
	            			if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
	            				ViewUtil.showUserStatusDialog(FoodListActivity.this, jsonObject.getString("code"));
	    					}else{
	    						Toast.makeText(FoodListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	    					}
						}
					} catch (Exception e) {
						e.printStackTrace();
						foodAdapter.setListData(foods);
					}
	            }else{
	            	MyToast.showToastOffNet(FoodListActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
	            }
	            // The header is reset whether the fetch succeeded or not.
	            onRefreshComplete();
	            // Any exception thrown while dismissing the dialog is ignored.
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
	    }.execute(C.Url+"getProductsList.cgi", param.getMapByEntity(param, map)); 
	}
	

	/**
	 * 获取列表数据
	 */
	private void getListMoreData(){
		// page is advanced before the request so that both the currentPage parameter and the cache
		// key refer to the next page.
		page ++;
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String,String> map = new HashMap<String, String>();
		map.put("type", typeID);
		map.put("currentPage", ""+page);
		map.put("id", id);
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>(){  
	  
	        @Override  
	        protected String doInBackground(String... ss) {  
	        	String response = null;
    			if(param.isNetworkConnected(FoodListActivity.this)){
    				ViewUtil.showLog("从网络获取数据");
	        		response = HttpHelper.sendRequestPost(ss[0], ss[1]);
	        		SqlHander.getInstance(FoodListActivity.this).insertCach(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id), response);
					SqlHander.getInstance(FoodListActivity.this).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(FoodListActivity.this).selectJSONString(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id));
					SqlHander.getInstance(FoodListActivity.this).close();
				}
                if(response == null || response.equals("")){
                	response = null;
                }
	            return response;  
	        }
	  
	        @Override  
	        protected void onPostExecute(String s) {  
	            if(s!=null){  
	            	ViewUtil.showLog(s);
	            	try {
            			// Unlike a refresh, the existing foods list is kept and the new page's
            			// items are appended to it.
            			JSONObject jsonObject = new JSONObject(s);
            			if(jsonObject.getString("result").equals("success")){
            				sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
                			page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
                			ArrayList<FoodEntity> tempList = new ArrayList<FoodEntity>();
            				Type listType = new TypeToken<ArrayList<FoodEntity>>() {}.getType(); 
    			            Gson gson = new Gson(); 
    			            tempList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType); 
    			            for(FoodEntity e : tempList){
    			            	foods.add(e);
    			            }
    			            foodAdapter.setListData(foods);
    			            if(page<sumpage){
    			            	canLoadMore = true;
    			            }else{
    			            	canLoadMore = false;
    			            }
            			}else{
            				// A server failure steps page back so the next attempt asks for the
            				// same page again.
            				page --;
            				if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
                				ViewUtil.showUserStatusDialog(FoodListActivity.this, jsonObject.getString("code"));
        					}else{
        						Toast.makeText(FoodListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
        					}
            			}
            		} catch (Exception e) {
        				e.printStackTrace();
        			}
	            }else{
	            	// A null response also steps page back before showing the error toast.
	            	page --;
	            	MyToast.showToastOffNet(FoodListActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
	            }
	            // The footer is hidden after every load, successful or not.
	            onFooterComplete();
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
	    }.execute(C.Url+"getProductsList.cgi", param.getMapByEntity(param, map)); 
	}

	
	
	//头部下拉刷新、尾部上拉加载更多方法开始
	/**
	 * 动画效果
	 */
	private void initPullImageAnimation(int pAnimDuration) {
		int _Duration;
		// Any duration of 0 or less falls back to 250 ms.
		if (pAnimDuration > 0) {
			_Duration = pAnimDuration;
		}else{
			_Duration = 250;
		}
		Interpolator _Interpolator = new LinearInterpolator();
		// 箭头动画
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(_Interpolator);
		mArrowAnim.setDuration(_Duration);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(_Interpolator);
		mArrowReverseAnim.setDuration(_Duration);
		mArrowReverseAnim.setFillAfter(true);
	}
	
	/**
	 * 改变layout状态
	 */
	private void changeHeaderViewByState() {

		// Each state sets the header's padding, arrow, spinner and tip text. REFRESHING and DONE
		// also move lastHeaderPadding, which the touch listener reads.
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
			if(mIsBack){
				mIsBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mArrowReverseAnim);
				mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			}else{
				mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;

		case REFRESHING:
			// Refreshing pins the header fully open at padding 0 and swaps the arrow for the
			// spinner.
			lastHeaderPadding = 0;
			refreshLayout.setPadding(0, 0, 0, 0);

			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			mLastUpdatedTextView.setVisibility(View.GONE);
			break;
		case DONE:
			// DONE hides the header with negative padding equal to its height and restores the
			// down-arrow image.
			lastHeaderPadding = mHeadViewHeight*-1;
			refreshLayout.setPadding(0, mHeadViewHeight*-1, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.listview_down);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			mLastUpdatedTextView.setVisibility(View.GONE);
			break;
		}
	}
	
	//尾部改变状态
	private void changeEndViewByState(){
    	switch (mEndState) {
		case ENDINT_LOADING:
			if(mEndLoadTipsTextView.getText().equals(R.string.p2refresh_doing_end_refresh)){
				
			}else{
				// Shows the footer with the loading text and the spinner.
				mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
				mEndLoadTipsTextView.setVisibility(View.VISIBLE);
		    	mEndLoadProgressBar.setVisibility(View.VISIBLE);
		    	mEndRootView.setVisibility(View.VISIBLE);
			}
			break;
		// Shows the footer with the click-to-load text and no spinner.
		case ENDINT_MANUAL_LOAD_DONE:
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_click_load_more);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
	    	mEndLoadProgressBar.setVisibility(View.GONE);
	    	mEndRootView.setVisibility(View.VISIBLE);
			break;
		case ENDINT_AUTO_LOAD_DONE:
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_more);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
	    	mEndLoadProgressBar.setVisibility(View.GONE);
	    	// The auto-done state hides the whole footer.
	    	mEndRootView.setVisibility(View.GONE);
			break;
		default:			
			break;
		}
    }
	
	/**
	 * 刷新
	 */
	private void onRefresh() {
		// A refresh always restarts from page 1, and getListData replaces the list rather than
		// appending.
		page = 1;
		getListData();
	}
	
	/**
	 * 加载更多
	 */
    private void onLoadMore() {
        getListMoreData();
    }
	
	/**
	 * 刷新数据结束
	 */
	public void onRefreshComplete() {
		// Called from getListData's onPostExecute to hide the header whatever the result.
		mHeadState = DONE;
		changeHeaderViewByState();
	}
	
	/**
	 * 加载数据结束
	 */
    public void onFooterComplete() {
    	// Called from getListMoreData's onPostExecute to hide the footer.
    	mEndState = ENDINT_AUTO_LOAD_DONE;
    	changeEndViewByState();
    }
	
	/**
	 * Measures a view that has no parent yet. The width spec is derived from a parent spec of 0,
	 * which is UNSPECIFIED. The height is EXACTLY the layout height when that height is positive;
	 * otherwise it is UNSPECIFIED, which yields the view's natural height.
	 */
	private void measureView(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}
	
	//头部下拉刷新、尾部上拉加载更多方法结束
	
	class GridViewHandler{
		/**
		 * View holder kept in the row view's tag so that reused rows skip the findViewById
		 * lookups.
		 */
		public NetImageView imageView;
		public TextView titleTV,contentTV,nameTV,noFoodTV;
		public LinearLayout functionLayout;
	}
	
	class MyFoodGridAdapter extends BaseAdapter{

		private Context mContext;
		private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();
		public MyFoodGridAdapter(Context c,ArrayList<FoodEntity> list){
			mContext = c;
			mList = list;
			// Sets the outer options field: the placeholder is used while loading, for empty URIs
			// and on failure, with memory and disk caching, RGB_565 bitmaps and 18 px rounded
			// corners.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.foodlist_image_temp)
			.showImageForEmptyUri(R.drawable.foodlist_image_temp)
			.showImageOnFail(R.drawable.foodlist_image_temp).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(18))
			.build();
		}
		
		/**
		 * Swaps in the given list reference and redraws the grid.
		 */
		public void setListData(ArrayList<FoodEntity> list){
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
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is filled for new rows; for reused rows it is replaced by the one
			// stored in the tag.
			GridViewHandler handler = new GridViewHandler();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_buyfood_week, null);
				handler.imageView = (NetImageView)convertView.findViewById(R.id.grid_item_image);
				handler.titleTV = (TextView)convertView.findViewById(R.id.grid_item_txt);
				handler.contentTV = (TextView)convertView.findViewById(R.id.grid_item_content);
				handler.nameTV = (TextView)convertView.findViewById(R.id.grid_item_title);
				handler.noFoodTV = (TextView)convertView.findViewById(R.id.grid_item_nofood);
				handler.functionLayout = (LinearLayout)convertView.findViewById(R.id.grid_item_function_layout);
				convertView.setTag(handler);
			}else {
				handler = (GridViewHandler) convertView.getTag();
			}
			// The function area is hidden for every row.
			handler.functionLayout.setVisibility(View.GONE);
			
		    
		    // Sizes the image view to the placeholder drawable's pixel dimensions, decoding it
		    // only to read the width and height before recycling it.
		    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.foodlist_image_temp);
		    ViewGroup.LayoutParams mLayoutParams = handler.imageView.getLayoutParams();
		    mLayoutParams.width = b.getWidth();
		    mLayoutParams.height = b.getHeight();
		    handler.imageView.setLayoutParams(mLayoutParams);
		    b.recycle();
			// Starts loading the product image with the shared options; the listener fades each
			// URI in the first time it loads.
			ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(), handler.imageView, options, animateFirstListener);
			// Names longer than 6 characters are cut to their first 6 plus "...". For example, an
			// 8-character name shows 6 characters and then "...". Empty names are set as they are.
			if(!mList.get(position).getName().equals("")){
				StringBuilder builder=new StringBuilder(mList.get(position).getName());
				if(mList.get(position).getName().length()>6){
					String name = builder.substring(0, 6);
					handler.nameTV.setText(name+"...");
				}else{
					handler.nameTV.setText(mList.get(position).getName());
				}
			}else{
				handler.nameTV.setText(mList.get(position).getName());
			}
			// Shows the display price, and beneath it the original price struck through, each with
			// a ￥ prefix.
			handler.titleTV.setText("￥"+mList.get(position).getDisplayPrice());
			handler.contentTV.setText("￥"+mList.get(position).getOriginalPrice());
			handler.contentTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			handler.contentTV.getPaint().setAntiAlias(true);
			
			// Status "0" greys the image with zero saturation, "2" shows the no-stock label, and
			// any other status shows it normally. The filter and label are set in every branch
			// because rows are reused.
			if(mList.get(position).getProductStatus().equals("0")){
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				handler.imageView.setColorFilter(filter);
				handler.noFoodTV.setVisibility(View.GONE);
			}else{
				if(mList.get(position).getProductStatus().equals("2")){
					handler.imageView.setColorFilter(null);
					handler.noFoodTV.setVisibility(View.VISIBLE);
				}else{
					handler.imageView.setColorFilter(null);
					handler.noFoodTV.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Assigned by the MyFoodGridAdapter constructor, which runs in initView before any row is
	 * drawn.
	 */
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every row.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it lasts for the whole process and is shared by all screens;
		 * each URI fades in only once.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade on the first successful load of a URI; later loads of the same
					// URI appear without it.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
