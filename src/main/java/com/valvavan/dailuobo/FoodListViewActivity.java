/*
 * Shows a paged product list for one category, lets the user add items to the cart with a
 * flying-image animation, and keeps a cart-count badge in step with the server. onCreate reads the
 * category from the intent and builds the views. It then posts getListData for page 1 and asks
 * getShopCount.cgi for the badge count. Pull-to-refresh reloads page 1, and load-more appends the
 * next page through getListMoreData. The foods list is shared with MyListAdapter, whose add button
 * runs setAnim; the animation's end callback calls addFoodToCarData, so the cart request starts
 * only after the image lands on the cart icon. Coming back from the login, detail or cart screen
 * with result 1 refreshes the badge and the cart counts of purchase-limited products through
 * getListDataNoRefresh.
 */
package com.valvavan.dailuobo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.BezierEvaluator;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ScaleEvaluator;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.CustomListView.OnLoadMoreListener;
import com.valvavan.dailuobo.view.CustomListView.OnRefreshListener;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FoodListViewActivity extends SuperActivity {
	private ImageView goTopIV;
	private LinearLayout noDataLayout;
	private CustomListView listView;
	private MyListAdapter adapter;
	private ImageView carIV;
	private TextView numTV;
	private FrameLayout animation_viewGroup;
	/**
	 * Current product rows. The adapter is built on this same list, and every setListData call in
	 * this class passes foods back in, so an index here and a position in the adapter name the
	 * same product.
	 */
	private ArrayList<FoodEntity> foods=new ArrayList<FoodEntity>();
	/**
	 * Cart item count shown in the badge numTV. getCarDataNum sets it from the server, and each
	 * successful add increments it by one.
	 */
	private int num;
	/**
	 * Title text, replaced by the intent's type extra when extras exist.
	 */
	private String type="商品列表";
	/**
	 * Category and id, sent as request parameters and also folded into the cache key of each page.
	 */
	private String typeID="";
	private String id="";
	/**
	 * page is the page last requested or loaded, and sumpage is the page count reported by the
	 * server. When page >= sumpage, the footer switches to its no-more-data state.
	 */
	private int page=1;
	private int sumpage=1;
	/**
	 * True while a fly-to-cart animation plays. The add button ignores taps while it is set, so
	 * only one animation runs at a time.
	 */
	private boolean isRuning=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_foodlistview);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		// initData runs first because initBar puts the type value into the title. initView then
		// starts the first list load, and getCarDataNum fills the badge.
		initData();
		initBar();
		initView();
		setLinstener();
		getCarDataNum();
	}

	/**
	 * 获取头部数据
	 */
	private void initData() {
		// The three values are read only when extras exist. A key missing from a present bundle
		// gives null from getString.
		if(getIntent().getExtras()!=null){
			type=getIntent().getExtras().getString("type");
			typeID=getIntent().getExtras().getString("typeID");
			id=getIntent().getExtras().getString("ID");
		}	
	}
	
	/**
	 * 头部
	 */
	private void initBar(){
		RelativeLayout top=(RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle=(TextView) top.findViewById(R.id.top_title);
		ImageView topRightImg=(ImageView) top.findViewById(R.id.img_select);
		topTitle.setText(type);
		topRightImg.setVisibility(View.VISIBLE);
		LinearLayout back=(LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV=(TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("买菜");
		backTV.setText("");
		// The top-bar back button finishes with result 1, the same as the hardware back key in
		// onKeyDown.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				setResult(1, intent);
				finish();
			}
		});
		topRightImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(FoodListViewActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result 1 and consumes the event by returning true. Every
		// other key goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			setResult(1, intent);
			finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the login or product detail screen, and request 1 is the cart. Coming back
		// from either with result 1 refreshes the badge and the cart counts of limited items
		// without reloading the list.
		if(requestCode==0 && resultCode==1)
		{
			getCarDataNum();
			getListDataNoRefresh();
		}
		if(requestCode==1 && resultCode==1)
		{
			getCarDataNum();
			getListDataNoRefresh();
		}
		// C.ResultCode with result 1 reloads the whole list from page 1, replacing the current
		// rows.
		if(requestCode==C.ResultCode && resultCode==1)
		{
			page=1;
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		goTopIV=(ImageView) findViewById(R.id.foodlistview_gotop);
		noDataLayout=(LinearLayout) findViewById(R.id.nodata_layout);
		listView=(CustomListView) findViewById(R.id.foodlistview_list);
		// The adapter wraps foods itself, not a copy, so later additions to foods are seen by the
		// adapter once it is notified.
		adapter = new MyListAdapter(this,foods );
		listView.setAdapter(adapter);
		carIV=(ImageView) findViewById(R.id.foodlistview_car);
		numTV=(TextView) findViewById(R.id.foodlistview_car_num);
		numTV.setVisibility(View.GONE);
		// The animation layer is created once here and reused for every fly-to-cart animation.
		// Each animation clears its children when it ends.
		animation_viewGroup=createAnimLayout();
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.setFooterViewInVisible();
		// The first load is posted to the list's message queue instead of being called directly,
		// so it runs after onCreate has returned. getListData then fills the list and sets the
		// footer state.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getListData();
			}
		}, 0);
	}
	
	/**
	 * 设置监听
	 */
	private void setLinstener(){
		goTopIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumping to the top hides the button at once. The scroll listener shows it again
				// when the first visible item index goes above 6.
				goTopIV.setVisibility(View.GONE);
				listView.setSelection(0);
			}
		});
		
		carIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, this opens login with request code 0, whose result 1
				// refreshes the badge in onActivityResult. When logged in, it opens the cart with
				// flag 1 and request code 1.
				if(!ToolSharePerference.getBooleanData(FoodListViewActivity.this, C.fileconfig,C.Logined )){
					Intent intent=new Intent();
					intent.setClass(FoodListViewActivity.this, LoginActivity.class);
					startActivityForResult(intent, 0);
				}else{
					Intent intent=new Intent();
					intent.setClass(FoodListViewActivity.this, CarActivity.class);
					Bundle bundle=new Bundle(); 
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always restarts at page 1, and getListData replaces foods rather
				// than appending to it.
				page=1;
				getListData();
	        }
		}); 
		
		listView.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is advanced before the request, so getListMoreData asks for the next page.
				// Its post-execute step first steps page back and, on success, takes the server's
				// currentPage. Example: from page 2, load-more requests page 3. On failure page
				// returns to 2; on success it becomes the returned currentPage.
				page++;
				getListMoreData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The clicked position is one ahead of the foods index, so position 1 opens
				// foods[0]. Status "0" only shows a toast. Any other status sends a view log and
				// opens the detail screen with request code 0.
				if(foods.get(position-1).getProductStatus().equals("0")){
					Toast.makeText(FoodListViewActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
				}else{
					UpLoadLogTools tools=new UpLoadLogTools(FoodListViewActivity.this);
					tools.sendLogMsg("", "100801", "1007", foods.get(position-1).getId(), "3");
					Intent intent=new Intent();
					intent.setClass(FoodListViewActivity.this, FoodDetialActivity.class);
					Bundle bundle=new Bundle(); 
					bundle.putInt("index", 1);
					bundle.putString("name", foods.get(position-1).getName());
					bundle.putString("foodID", foods.get(position-1).getId());
					bundle.putString("status", foods.get(position-1).getProductStatus());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
		
        listView.setOnScollerListener(new CustomListView.OnScollerListener() {
			@Override
			public void onScoller(int firstVisiableItem) {
				// The go-to-top button is visible only from first visible item 7 onward.
				if(firstVisiableItem>6){
					goTopIV.setVisibility(View.VISIBLE);
				}else{
					goTopIV.setVisibility(View.GONE);
				}
			}
        });
	}
	
	
	/**
	 * 创建动画层
	 * @return
	 */
	private FrameLayout createAnimLayout() {
        // The layer is a transparent FrameLayout filling the decor view, so a moving image can
        // cross the list and reach the cart icon. Coordinates from getLocationInWindow map
        // directly onto its margins.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);  
        return animLayout;
    }
	
	/**
	 * 将view添加到动画层上 并 处理好view参数
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addView2AnimLayout(ViewGroup vg, View view, int[] location) {
        // location holds the window x and y of the start view. The image is fixed at 30dp square
        // with 5px padding, and its margins put its top-left corner on that point before any
        // animation moves it.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        LayoutParams lp = new LayoutParams(ToolUtil.dp2px(this, 30),ToolUtil.dp2px(this, 30));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }
	
	/**
	 * 设置动画
	 * @param drawable
	 * @param position
	 * @param image
	 */
	private void setAnim(Drawable drawable, final int position,ImageView image) {
        // Both ends are taken in window coordinates. The start is the tapped add button, and the
        // end is the cart icon shifted 10px right and 10px down.
        int[] begin=new int[2];
        int[] mid=new int[2];
        int[] end = new int[2];
        image.getLocationInWindow(begin);
        carIV.getLocationInWindow(end);
        
        int bx=begin[0];
        int by=begin[1];
        int ex=end[0]+10;
        int ey=end[1]+10;
        // The control point sits halfway across in x and a tenth of the vertical distance below
        // the start in y, so the path dips before rising to the cart. Example: start (100,500) and
        // cart icon (300,50) give end (310,60), mx = 310 + (100-310)/2 = 205 and my = 500 + 440/10
        // = 544.
        int mx=ex+(bx-ex)/2;
        mid[0]=mx;
        int my=by+(Math.abs(ey-by))/10;
        mid[1]=my;
        float[][] fs={{0+bx,by+0},{0+ex,ey+0},{0+mx,my}};
        ViewUtil.showLog("points:"+"("+bx+","+by+")|"+"("+mx+","+my+")|"+"("+ex+","+ey+")");
    	// A rounded copy of the row's product drawable is the view that moves. It is placed in the
    	// animation layer at the start point.
    	final RoundImageView iview = new RoundImageView(this);
        iview.setImageDrawable(drawable);
        iview.setDrawCircleNoBround();
        final View view = addView2AnimLayout(animation_viewGroup, iview, begin);
        
        PointF sPointF=new PointF(bx,by);
        PointF ePointF=new PointF(ex,ey);
        PointF midPointF=new PointF(mx,my);
        // The evaluator takes the midpoint as its control point. The value animator then moves the
        // view from the start point to the end point along that curve over 800ms.
        BezierEvaluator evaluator=new BezierEvaluator(midPointF);
        //平移动画
        ValueAnimator animator = ValueAnimator.ofObject(evaluator,sPointF,ePointF);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setX(((PointF)pointF).x);  
                view.setY(((PointF)pointF).y);
            }
        });
        
        //缩放动画
        ValueAnimator animator2 = ValueAnimator.ofObject(new ScaleEvaluator(),0f,3f);
        animator2.setDuration(500);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
               Float scale = (Float) animation.getAnimatedValue();
               view.setScaleX(scale);
               view.setScaleY(scale);
            }
        });
        
        ValueAnimator animator3 = ValueAnimator.ofObject(new ScaleEvaluator(),3f,0f);
        animator3.setDuration(300);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
               Float scale = (Float) animation.getAnimatedValue();
               view.setScaleX(scale);
               view.setScaleY(scale);  
            }
        });
        
        //和动画
        AnimatorSet scealAnim = new AnimatorSet();
        // scealAnim plays the grow and shrink stages in sequence. animatorSet plays that sequence
        // together with the move.
        scealAnim.play(animator2).before(animator3);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(scealAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				isRuning=true;
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// On landing, the flying image is removed and only then is the cart request sent
				// for this row. isRuning is cleared at once, while that request is still in
				// flight.
				animation_viewGroup.removeAllViews(); 
				addFoodToCarData(foods.get(position).getSpecId(),foods.get(position).getId(),position);
				isRuning=false;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
        animatorSet.start(); 
    }
	
	/**
	 * 更新listview
	 */
	private void getListData(){
		// Requests the page held in page, with the category and id. With a network, the response
		// is stored in the local cache under the MD5 of a key built from type, page and id.
		// Without one, the same key reads the cached response, so offline browsing shows only
		// pages fetched earlier.
		Map<String, String> map = new HashMap<String,String>();
		map.put("type", typeID);
		map.put("currentPage", page+"");
		map.put("id", id);
		final CommonParam param=new CommonParam(this);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			/**
			 * 后台处理方法(子线程)
			 */
			@Override
			protected String doInBackground(String... params) {
				String result;
				if(param.isNetworkConnected(FoodListViewActivity.this)){
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(FoodListViewActivity.this).insertCach(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id), result);
					SqlHander.getInstance(FoodListViewActivity.this).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(FoodListViewActivity.this).selectJSONString(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id));
					SqlHander.getInstance(FoodListViewActivity.this).close();
				}
				// An empty response becomes null, so onPostExecute treats it the same as a failed
				// request.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}
	
			/**
			 * 数据加载完成时方法
			 */
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						// foods is replaced by a new empty list before parsing. If parsing fails,
						// the catch block hands this empty list to the adapter.
						foods=new ArrayList<FoodEntity>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							// data carries pageCount, currentPage and dataList. page takes the
							// server's currentPage, not the requested value.
							sumpage=new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							page=new JSONObject(jsonObject.getString("data")).getInt("currentPage");
							Type listType = new TypeToken<ArrayList<FoodEntity>>(){}.getType();
							Gson gson = new Gson();
							foods=gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType); 
							adapter.setListData(foods);
							// An empty dataList hides the list and shows the no-data layout.
							if(foods.size()>0){
								listView.setVisibility(View.VISIBLE);
								noDataLayout.setVisibility(View.GONE);
							}else{
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}else{
							// A non-success result empties the list. Codes 1001 and 1003 also open
							// the user status dialog.
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							adapter.setListData(foods);
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(FoodListViewActivity.this, jsonObject.getString("code"));
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						adapter.setListData(foods);
					}
				}else{
					MyToast.showToastOffNet(FoodListViewActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// The refresh indicator is stopped on every outcome. Example: pageCount 3 and
				// currentPage 1 keep load-more on with the has-data footer; at page 3 the footer
				// shows no more data.
				listView.onRefreshComplete();
				if(page>=sumpage){
					listView.setFooterViewNoData();
				}else{
					listView.setCanLoadMore(true);
					listView.setFooterViewHasData();
				}
				super.onPostExecute(result);
			}
	
			/**
			 * 主线程方法
			 */
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		asyncTask.execute(C.Url+"getProductsList.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 更新listview
	 */
	private void getListMoreData(){
		// Uses the same request and cache path as getListData, for the page already advanced by
		// the load-more listener, and appends the results instead of replacing them.
		Map<String, String> map = new HashMap<String,String>();
		map.put("type", typeID);
		map.put("currentPage", page+"");
		map.put("id", id);
		final CommonParam param=new CommonParam(this);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			/**
			 * 后台处理方法(子线程)
			 */
			@Override
			protected String doInBackground(String... params) {
				String result;
				if(param.isNetworkConnected(FoodListViewActivity.this)){
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(FoodListViewActivity.this).insertCach(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id), result);
					SqlHander.getInstance(FoodListViewActivity.this).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(FoodListViewActivity.this).selectJSONString(MD5.getMD5("getProductsList.cgi?type="+typeID+"&Page="+page+"&id="+id));
					SqlHander.getInstance(FoodListViewActivity.this).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}
	
			/**
			 * 数据加载完成时方法
			 */
			@Override
			protected void onPostExecute(String result) {
				// The advance made in onLoadMore is undone first, so every failure path leaves
				// page at the last loaded page.
				page--;
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							sumpage=new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							ArrayList<FoodEntity> temp=new ArrayList<FoodEntity>();
							Type listType = new TypeToken<ArrayList<FoodEntity>>(){}.getType();
							Gson gson = new Gson();
							temp=gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType); 
							// New rows are added to the existing foods list, which the adapter
							// already holds, and the adapter is then told to redraw.
							for(FoodEntity f:temp){
								foods.add(f);
							}
							page=new JSONObject(jsonObject.getString("data")).getInt("currentPage");
							adapter.setListData(foods);
						}else{
							// Codes 1001 and 1003 open the user status dialog. Any other
							// non-success result shows the data error toast.
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(FoodListViewActivity.this, jsonObject.getString("code"));
							}else{
								Toast.makeText(FoodListViewActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(FoodListViewActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				listView.onLoadMoreComplete();
				// Unlike getListData, this does not set the has-data footer again; it only
				// re-enables load-more.
				if(page>=sumpage){
					listView.setFooterViewNoData();
				}else{
					listView.setCanLoadMore(true);
				}
				super.onPostExecute(result);
			}
	
			/**
			 * 主线程方法
			 */
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		asyncTask.execute(C.Url+"getProductsList.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 更新listview
	 */
	private void getListDataNoRefresh(){
		// Collects the products that have a purchase limit (threshold above 0) and asks
		// getLimitedCartProducts.cgi for their current cart counts. Example: limits at indices 0
		// and 2 with ids a and c give indexs [0,2] and ids "a,c", with types joined in the same
		// order.
		StringBuffer ids=new StringBuffer();
		StringBuffer types=new StringBuffer();
		int sum=foods.size();
		final ArrayList<Integer> indexs=new ArrayList<Integer>();
		for(int i=0;i<sum;i++){
			if(foods.get(i).getThreshold()>0){
				indexs.add(i);
				if(ids.length()==0){
					ids.append(foods.get(i).getId());
					types.append(foods.get(i).getProductType());
				}else{
					ids.append(","+foods.get(i).getId());
					types.append(","+foods.get(i).getProductType());
				}
			}
		}
		
		// When no product has a limit, nothing is sent.
		if(!"".equals(ids.toString())){
			Map<String, String> map = new HashMap<String,String>();
			map.put("prodIds", ids.toString());
			map.put("type", types.toString());
			final CommonParam param=new CommonParam(this);
			AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				/**
				 * 后台处理方法(子线程)
				 */
				@Override
				protected String doInBackground(String... params) {
					// This call has no cache fallback and always goes to the network.
					String result = HttpHelper.sendRequestPost(params[0], params[1]);
					if (result == null || result.equals("")) {
						result = null;
					}
					return result;
				}
		
				/**
				 * 数据加载完成时方法
				 */
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						ViewUtil.showLog(result);
						try {
							ArrayList<FoodEntity> tempfoods=new ArrayList<FoodEntity>();
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("success")) {
								Type listType = new TypeToken<ArrayList<FoodEntity>>(){}.getType();
								Gson gson = new Gson();
								tempfoods=gson.fromJson(jsonObject.getString("data"), listType);
								if(tempfoods.size()>0){
									int size=indexs.size();
									int len=tempfoods.size();
									// Reply entries are matched to foods by order: the i-th
									// entry's cart count goes to foods at indexs[i]. A reply
									// shorter than indexs throws inside the loop and is caught
									// below, and the updates already made stay in place.
									for(int i=0;i<size;i++){
										foods.get(indexs.get(i)).setProdCartNum(tempfoods.get(i).getProdCartNum());
									}
								}
							}else{
								if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
									ViewUtil.showUserStatusDialog(FoodListViewActivity.this, jsonObject.getString("code"));
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodListViewActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
					}
					super.onPostExecute(result);
				}
		
				/**
				 * 主线程方法
				 */
				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			};
			asyncTask.execute(C.Url+"getLimitedCartProducts.cgi",param.getMapByEntity(param, map));
		}
	}
	
	
	/**
	 * 添加菜到车
	 * @param specid
	 * @param foodid
	 */
	private void addFoodToCarData(String specid,String foodid,final int position){
		// Sends the spec id, product id and the row's product type to addGoodsFromList.cgi.
		// position is used again in the reply handler to update that row.
		Map<String, String> map = new HashMap<String,String>();
		map.put("specId", specid);
		map.put("cityProductId", foodid);
		map.put("type",foods.get(position).getProductType());
		final CommonParam param=new CommonParam(this);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			/**
			 * 后台处理方法(子线程)
			 */
			@Override
			protected String doInBackground(String... params) {
				ViewUtil.showLog("从网络获取数据");
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}
	
			/**
			 * 数据加载完成时方法
			 */
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							// Success adds one to the row's cart count, which the adapter's limit
							// check reads. It also adds one to the badge count, which is saved as
							// text under C.carNum.
							foods.get(position).setProdCartNum(foods.get(position).getProdCartNum()+1);
							num+=1;
							if(num>0){
								numTV.setText(num+"");
								numTV.setVisibility(View.VISIBLE);
							}else{
								numTV.setVisibility(View.GONE);
							}
							ToolSharePerference.putStringData(FoodListViewActivity.this, C.fileconfig, C.carNum, num+"");
						}else{
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(FoodListViewActivity.this, jsonObject.getString("code"));
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(FoodListViewActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// isRuning is cleared again once the reply has been handled.
				isRuning=false;
				super.onPostExecute(result);
			}
	
			/**
			 * 主线程方法
			 */
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		asyncTask.execute(C.Url+"addGoodsFromList.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 获取车中数量数据
	 */
	private void getCarDataNum(){
		// Runs only when logged in. An empty map is passed through CommonParam.getMapByEntity, so
		// only that helper's parameters are sent.
		if(ToolSharePerference.getBooleanData(this, C.fileconfig,C.Logined )){
			Map<String, String> map = new HashMap<String,String>();
			final CommonParam param=new CommonParam(this);
			AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					ViewUtil.showLog("从网络获取数据");
					String result = HttpHelper.sendRequestPost(params[0], params[1]);
					if (result == null || result.equals("")) {
						result = null;
					}
					return result;
				}
		
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						ViewUtil.showLog(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("success")) {
								// The badge count is the sum of productCountAuto and
								// productCountDoor. Example: 2 + 3 shows 5, while 0 hides the
								// badge. The value is also saved as text under C.carNum.
								num=new JSONObject(jsonObject.getString("data")).getInt("productCountAuto")+new JSONObject(jsonObject.getString("data")).getInt("productCountDoor");
								if(num>0){
									numTV.setText(num+"");
									numTV.setVisibility(View.VISIBLE);
								}else{
									numTV.setVisibility(View.GONE);
								}
								ToolSharePerference.putStringData(FoodListViewActivity.this, C.fileconfig, C.carNum, num+"");
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(FoodListViewActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
					}
					super.onPostExecute(result);
				}
		
				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			};
			asyncTask.execute(C.Url+"getShopCount.cgi",param.getMapByEntity(param, map));
		}
	}
	
	/**
	 * 商品列表适配器
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
	    private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();
	    private DisplayImageOptions options;
	    public MyListAdapter(Context mContext,ArrayList<FoodEntity> list) {
	    	this.mContext = mContext;
	    	this.mList=list;
	    	// Images show the same placeholder while loading, for empty URLs and on failure. They
	    	// are cached in memory and on disk and decoded as RGB_565. Each view is reset before
	    	// loading, so a recycled row does not keep its old picture.
	    	this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.foodlist_image_temp).showImageForEmptyUri(R.drawable.foodlist_image_temp)
					.showImageOnFail(R.drawable.foodlist_image_temp).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
	    }
	    
	    /**
	     * Replaces the backing list and redraws. The list is held as given, not copied.
	     */
	    public void setListData(ArrayList<FoodEntity> list){
	    	mList=list;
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
	        final ViewHolder holder;
	        // A row view is inflated and its children are looked up only when no recycled view is
	        // passed in. Otherwise the holder is read back from the view's tag.
	        if (convertView == null) {
	        	holder  = new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_foodlistview, null);
	            holder.imageView = (RoundImageView) convertView.findViewById(R.id.list_item_image);
	            holder.nofoodTV=(TextView) convertView.findViewById(R.id.list_item_nofood);
	            holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
	            holder.price1TV = (TextView) convertView.findViewById(R.id.list_item_price1);
	            holder.price2TV = (TextView) convertView.findViewById(R.id.list_item_price2);
	            holder.limitTV=(TextView) convertView.findViewById(R.id.list_item_limit);
	            holder.tipTV=(TextView) convertView.findViewById(R.id.list_item_remark);
	            holder.subTitleTV=(TextView) convertView.findViewById(R.id.list_item_subtitle);
	    	    holder.addShopIV=(ImageView) convertView.findViewById(R.id.list_item_addshop);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // The size comes from ImageSizeUtil on each bind, so every row image gets the same
	        // width and height.
	        holder.imageView.setRectAdius(12);
	        int bw=ImageSizeUtil.getInstance(FoodListViewActivity.this).getFoodlist_img_w();
	        int bh=ImageSizeUtil.getInstance(FoodListViewActivity.this).getFoodlist_img_h();
			ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
			mLayoutParams.width =  bw;  
			mLayoutParams.height = bh;  
			holder.imageView.setLayoutParams(mLayoutParams);
	        ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(), holder.imageView, options, MyBaseApplication.listFDL);
	        holder.titleTV.setText(mList.get(position).getName());
	        holder.subTitleTV.setText(mList.get(position).getSubTitle());
	        // An empty tip string hides the tip label. Otherwise the label is shown with that
	        // text.
	        if("".equals(mList.get(position).getIconTips())){
	        	holder.tipTV.setVisibility(View.GONE);
	        }else{
	        	holder.tipTV.setVisibility(View.VISIBLE);
	        	holder.tipTV.setText(mList.get(position).getIconTips());
	        }
	        // Status "0" greys the image and hides both the sold-out label and the add button.
	        // Status "2" shows the sold-out label and hides the add button. Any other status shows
	        // the add button.
	        if(mList.get(position).getProductStatus().equals("0")){
	        	ColorMatrix matrix = new ColorMatrix();
	        	matrix.setSaturation(0);
	        	ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        	holder.imageView.setColorFilter(filter);
	        	holder.nofoodTV.setVisibility(View.GONE);
	        	holder.addShopIV.setVisibility(View.GONE);
	    	}else if(mList.get(position).getProductStatus().equals("2")){
	        	// Recycled rows may still carry the grey filter from an off-shelf item, so every
	        	// other status clears it.
	        	holder.imageView.setColorFilter(null);
	        	holder.nofoodTV.setVisibility(View.VISIBLE);
	        	holder.addShopIV.setVisibility(View.GONE);
	    	}else{
	        	holder.imageView.setColorFilter(null);
	        	holder.nofoodTV.setVisibility(View.GONE);
	        	holder.addShopIV.setVisibility(View.VISIBLE);
	    	}
	        // The display price is shown as given. The original price is parsed and printed with
	        // two decimals: for example, "12.5" shows ￥12.50 and "0.5" shows ￥0.50.
	        holder.price1TV.setText("￥"+mList.get(position).getDisplayPrice());
	        holder.price2TV.setText("￥"+new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getOriginalPrice())));
	        // setFlags replaces all paint flags with the strike-through flag, so anti-aliasing is
	        // turned back on right after.
	        holder.price2TV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
			holder.price2TV.getPaint().setAntiAlias(true);// 抗锯齿
			
			// A threshold of 0 means no limit and hides the label. A threshold of 3 shows 限购3份.
			if(mList.get(position).getThreshold()==0){
				holder.limitTV.setVisibility(View.GONE);
			}else{
				holder.limitTV.setVisibility(View.VISIBLE);
				holder.limitTV.setText("限购"+mList.get(position).getThreshold()+"份");
			}
			
			// A new listener is attached on each bind so that it captures this row's position and
			// holder.
			holder.addShopIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ToolSharePerference.getBooleanData(FoodListViewActivity.this, C.fileconfig,C.Logined )){
						Intent intent=new Intent();
						intent.setClass(FoodListViewActivity.this, LoginActivity.class);
						startActivityForResult(intent, 0);
					}else{
						// Adding is refused once the row's cart count has reached a non-zero
						// limit. Example: threshold 3 with cart count 3 shows the limit toast,
						// while cart count 2 allows the add.
						if(foods.get(position).getThreshold()!=0 && foods.get(position).getProdCartNum()>=foods.get(position).getThreshold())
						{
							Toast.makeText(FoodListViewActivity.this, "对不起，该商品今日限购"+foods.get(position).getThreshold()+"份，您已购买"+foods.get(position).getProdCartNum()+"份，请重新选择！", Toast.LENGTH_SHORT).show();
						}else{
							// Taps are ignored while an animation is playing, so a second flying
							// image is never started over the first.
							if(!isRuning){
								setAnim(holder.imageView.getDrawable(), position,holder.addShopIV);
							}
						}
						
					}
				}
			});
	        return convertView;
	    }
	    
	    //优化类
	    final class ViewHolder{
	        public RoundImageView imageView;
	        public TextView titleTV;
	        public TextView price1TV;
	        public TextView price2TV;
	        public TextView nofoodTV;
	        public TextView limitTV;
	        public TextView tipTV;
	        public TextView subTitleTV;
	        public ImageView addShopIV;
	    }  
	} 
}
