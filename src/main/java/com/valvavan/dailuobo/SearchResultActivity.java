/*
 * Shows the product search results for a keyword passed in the launching intent and lets the user
 * add products to the cart with a flying-image animation. onCreate wires up the views and then
 * starts two independent background requests: one for the cart badge count and one for the search
 * list, which is read from a local cache when the device is offline. The foods list is shared by
 * the adapter, the row and item click handlers, and the refresh requests. Adding to the cart first
 * plays the animation, and only its end sends the request; isRuning stops a second add from
 * starting while an animation plays. A result coming back from the login, detail or cart screens
 * refreshes the per-item cart counts and the badge.
 */
package com.valvavan.dailuobo;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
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
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/***
 * 搜索列表
 */
public class SearchResultActivity extends SuperActivity {

	/**
	 * Holds the same list object as foods after each setListData call, so index checks on foods
	 * and adapter positions refer to the same rows.
	 */
	private MyListAdapter adapter;

	// 返回按钮、清除编辑框文本按钮、回到列表顶部按钮、购物车按钮
	private ImageView backIV, clearIV, goTopIV, carIV;
	// 取消按钮
	private TextView cancelTV;
	// 编辑框
	private EditText editText;
	// 点击搜索时的表头
	private View headView;
	// 自定义的列表
	private CustomListView listView;
	// 购物车数量
	private TextView numTV;
	// 购物车中的数量
	private int num;
	// 列表数据
	private ArrayList<FoodEntity> foods;

	// 加入购物车动画所在的图层
	private FrameLayout animation_viewGroup;
	// 输入的搜索关键字
	private String keywords = "";

	// 是否正在处理动画事件
	private boolean isRuning = false;
	// 是否没有搜索到相应的数据
	private boolean noData;
	// 当前点击项
	private int clickIndex;

	/**
	 * Order matters here: initData must set keywords before initBar puts it in the edit box, and
	 * initView must create listView and the adapter before getListData's callback uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_searchresult);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));

		initData();
		initBar();
		initView();
		setLinstener();

		// The two requests run concurrently; neither reads the other's result.
		getCarDataNum();
		getListData();

	}

	/**
	 * 初始化数据的方法
	 */
	private void initData() {
		// Without extras, keywords keeps its empty default and the search is sent with an empty
		// productName.
		if (getIntent().getExtras() != null) {
			keywords = getIntent().getExtras().getString("key");
		}
	}

	/**
	 * 初始化顶部工具界面的方法
	 */
	private void initBar() {
		backIV = (ImageView) findViewById(R.id.searchresult_top_back);
		cancelTV = (TextView) findViewById(R.id.searchresult_top_cancel);
		editText = (EditText) findViewById(R.id.searchresult_top_edit);
		clearIV = (ImageView) findViewById(R.id.search_top_clear);
		// 进入时
		editText.setText(keywords);
		// Moves the caret to the end of the prefilled keyword so that typing appends to it.
		Editable etable = editText.getText();
		Selection.setSelection(etable, etable.length());
		// 按下回车键时
		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only on key-up so that one Enter press searches once, not on both down
				// and up; returning false still lets the edit box handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					// Trimming makes whitespace-only input count as empty, which gives the toast
					// instead of a request.
					keywords = editText.getText().toString().trim();
					if ("".equals(keywords)) {
						Toast.makeText(SearchResultActivity.this, "请输入要搜索的关键字", Toast.LENGTH_SHORT).show();
					} else {
						ToolUtil.saveOrder(SearchResultActivity.this, keywords);
						// getListData reads the keywords field, so the field must be assigned
						// before this call.
						getListData();
					}
				}
				return false;
			}
		});

		// 点击编辑框时返回结果并关闭
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tapping the box does not edit in place; it finishes with result code 2, distinct
				// from cancel's code 1 and from back, which sets no result.
				setResult(2, intent);
				// 返回数据
				finish();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is attached after the initial setText, so the clear button's first
				// visibility comes from the layout; only later edits toggle it.
				if ("".equals(s.toString())) {
					clearIV.setVisibility(View.GONE);
				} else {
					clearIV.setVisibility(View.VISIBLE);
				}
			}
		});

		backIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				// No setResult here, so the caller receives the default cancelled result.
				finish();
			}
		});

		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		});

		clearIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the clear button.
				editText.setText("");
			}
		});
	}

	/***
	 * 初始化较小控件的方法
	 */
	private void initView() {
		goTopIV = (ImageView) findViewById(R.id.searchresult_gotop);
		carIV = (ImageView) findViewById(R.id.searchresult_car);
		numTV = (TextView) findViewById(R.id.searchresult_car_num);
		// The badge stays hidden until getCarDataNum or an add reports a count above zero.
		numTV.setVisibility(View.GONE);
		// Builds the overlay the add-to-cart animation draws in; it must exist before any row's
		// add button can be tapped.
		animation_viewGroup = createAnimLayout();
		listView = (CustomListView) findViewById(R.id.searchresult_list);
		// Inflated with no parent; it is attached only when a search answers with code 3333.
		headView = LayoutInflater.from(this).inflate(R.layout.list_head_item_searchresult, null);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);

		// The adapter starts out sharing this empty list; getListData later replaces both
		// references with the parsed result.
		foods = new ArrayList<FoodEntity>();
		adapter = new MyListAdapter(SearchResultActivity.this, foods);
		listView.setAdapter(adapter);

	}

	/***
	 * 设置控件监听的方法
	 */
	private void setLinstener() {
		goTopIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goTopIV.setVisibility(View.GONE);
				// Hides the button at once rather than waiting for the scroll listener to hide it.
				listView.setSelection(0);
			}
		});

		carIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 is used for login and 1 for the cart; onActivityResult refreshes
				// on both when the result code is 1.
				boolean isLogin = ToolSharePerference.getBooleanData(SearchResultActivity.this, C.fileconfig, C.Logined);
				if (!isLogin) {
					Intent intent = new Intent();
					intent.setClass(SearchResultActivity.this, LoginActivity.class);
					startActivityForResult(intent, 0);

				} else {
					Intent intent = new Intent();
					intent.setClass(SearchResultActivity.this, CarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}

			}
		});

		listView.setOnScollerListener(new CustomListView.OnScollerListener() {

			@Override
			public void onScoller(int firstVisiableItem) {
				// The button appears once the first visible row index passes 6, for example at 7,
				// and hides again at 6 or less.
				if (firstVisiableItem > 6) {
					goTopIV.setVisibility(View.VISIBLE);
				} else {
					goTopIV.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header rows. The code assumes one header before the
				// data normally and two once the no-result head view is added. Example: with
				// noData, position 3 maps to foods index 1, and positions 0 and 1 are ignored.
				int i;
				if (noData) {
					if (position < 2) {
						return;
					} else {
						i = position - 2;
					}
				} else {
					i = position - 1;
				}
				// Status "0" marks an item taken off the shelves; it shows a toast instead of
				// opening the detail screen.
				if ("0".equals(foods.get(i).getProductStatus())) {
					Toast.makeText(SearchResultActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
				} else {
					clickIndex = i;
					UpLoadLogTools tools = new UpLoadLogTools(SearchResultActivity.this);
					tools.sendLogMsg("", "100801", "1007", foods.get(i).getProductId(), "3");
					Intent intent = new Intent();
					intent.setClass(SearchResultActivity.this, FoodDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 1);
					bundle.putString("name", foods.get(i).getName());
					bundle.putString("foodID", foods.get(i).getProductId());
					bundle.putString("status", foods.get(i).getProductStatus());
					intent.putExtras(bundle);
					// Request code 0 makes a result code of 1 from the detail screen refresh the
					// limited items and the badge.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/***
	 * 从其他界面跳转回来要执行的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither branch re-runs the search; they only update cart counts of limited items and the
		// badge number.
		if (requestCode == 0 && resultCode == 1) {
			getListDataNoRefresh();
			getCarDataNum();
		}
		if (requestCode == 1 && resultCode == 1) {
			getListDataNoRefresh();
			getCarDataNum();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 从网络或本地缓存获取列表数据
	 */
	private void getListData() {
		// The keyword is the only request field added here; CommonParam turns the map into the
		// POST body passed as params[1].
		Map<String, String> map = new HashMap<String, String>();
		map.put("productName", keywords);
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result;
				// Online results are cached under the MD5 of the request path plus the keyword;
				// the offline branch reads the same key, so a keyword searched before can be shown
				// without a network connection.
				if (param.isNetworkConnected(SearchResultActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(SearchResultActivity.this).insertCach(MD5.getMD5("getSearchContent.cgi?productName=" + keywords), result);
					SqlHander.getInstance(SearchResultActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(SearchResultActivity.this).selectJSONString(MD5.getMD5("getSearchContent.cgi?productName=" + keywords));
					SqlHander.getInstance(SearchResultActivity.this).close();
				}
				// An empty or missing result becomes null, which makes onPostExecute show the
				// network error toast and leave the list unchanged.
				if (result == null || result.equals("")) {
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						// foods is reset first, so if parsing throws before the list is replaced,
						// the catch shows an empty list.
						foods = new ArrayList<FoodEntity>();
						JSONObject jsonObject = new JSONObject(response);
						// getString throws when a key is absent; such responses fall to the catch
						// below.
						if (jsonObject.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<FoodEntity>>() {
							}.getType();
							Gson gson = new Gson();
							foods = gson.fromJson(jsonObject.getString("data"), listType);

							// Code 3333 still shows whatever came in data but adds the no-result
							// head view. The view is removed before being added again so that
							// repeated searches don't stack it, and noData drives the position
							// offset in the item click handler.
							if ("3333".equals(jsonObject.getString("code"))){

								// 如果没有搜索到数据，添加提示视图
								UpLoadLogTools tools = new UpLoadLogTools(SearchResultActivity.this);
								tools.sendLogMsg("", "6007", "6007", "", "", "keywards=" + keywords + "&&code=3333");
								noData = true;
								if (listView.getHeaderViewsCount() > 0) {
									listView.removeHeaderView(headView);
								}
								listView.addHeaderView(headView);
							}else{
								noData = false;
								if (listView.getHeaderViewsCount() > 0) {
									listView.removeHeaderView(headView);
								}
							}
							// Points the adapter at the newly parsed list, so foods and the
							// adapter share one object again.
							adapter.setListData(foods);
						} else {
							adapter.setListData(foods);
							// Codes 1001 and 1003 open a user status dialog; other failure codes
							// only clear the list.
							if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(SearchResultActivity.this, jsonObject.getString("code"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						adapter.setListData(foods);
					}
				} else {
					MyToast.showToastOffNet(SearchResultActivity.this, getResources().getString(R.string.error_visit), 0);
				}
				// Runs after every outcome, success, failure or no response, to end the list's
				// loading state.
				listView.onRefreshComplete();
				listView.setFooterViewNoData();
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(new String[] { C.Url + "getSearchContent.cgi", param.getMapByEntity(param, map) });
	}

	/***
	 * 获取列表限购商品的方法
	 */
	private void getListDataNoRefresh() {
		// Collects only items with a purchase limit above zero. Ids and types are comma-joined in
		// the same order, and indexs records where each one sits in foods. Example: thresholds
		// [0,2,0,5] give indexs [1,3] and ids "idB,idD".
		StringBuffer ids = new StringBuffer();
		StringBuffer types = new StringBuffer();
		int sum = foods.size();
		final ArrayList<Integer> indexs = new ArrayList<Integer>();
		for (int i = 0; i < sum; i++) {
			if (foods.get(i).getThreshold() > 0) {
				indexs.add(i);
				if (ids.length() == 0) {
					ids.append(foods.get(i).getProductId());
					types.append(foods.get(i).getProductType());
				} else {
					ids.append("," + foods.get(i).getProductId());
					types.append("," + foods.get(i).getProductType());
				}
			}
		}
		// When no item has a limit, no request is sent.
		if (!"".equals(ids.toString())) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("prodIds", ids.toString());
			map.put("type", types.toString());
			final CommonParam param = new CommonParam(this);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String result = HttpHelper.sendRequestPost(params[0], params[1]);

					if (result == null || result.equals("")) {
						return null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String response) {
					if (response != null) {
						ViewUtil.showLog(response);
						try {

							ArrayList<FoodEntity> tempfoods = new ArrayList<FoodEntity>();
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("result").equals("success")) {
								Type listType = new TypeToken<ArrayList<FoodEntity>>() {
								}.getType();
								Gson gson = new Gson();
								tempfoods = gson.fromJson(jsonObject.getString("data"), listType);
								int size = 0;
								// Pairs the i-th returned entry with the i-th recorded index,
								// relying on the server keeping request order. No redraw follows
								// because prodCartNum is read only by the limit check on the add
								// button.
								if (tempfoods.size() > 0) {
									size = indexs.size();
									for (int i = 0; i < size; i++) {
										foods.get(indexs.get(i)).setProdCartNum(tempfoods.get(i).getProdCartNum());
									}
								}
							} else {
								if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
									ViewUtil.showUserStatusDialog(SearchResultActivity.this, jsonObject.getString("code"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MyToast.showToastOffNet(SearchResultActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					super.onPostExecute(response);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}

			}.execute(new String[] { C.Url + "getLimitedCartProducts.cgi", param.getMapByEntity(param, map) });
		}

	}

	/***
	 * 点击添加商品按钮的方法
	 */
	private void addFoodToCarData(String specid, String foodid, final int position) {
		// The product type is read from foods at the tapped position, so position must still be
		// valid in the current list.
		Map<String, String> map = new HashMap<String, String>();
		map.put("specId", specid);
		map.put("cityProductId", foodid);
		map.put("type", foods.get(position).getProductType());
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				ViewUtil.showLog("从网络获取数据");

				String result = HttpHelper.sendRequestPost(params[0], params[1]);

				if (result == null || result.equals("")) {
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {

							// The local count rises only on success, so the next tap's limit check
							// sees the new quantity without another request.
							foods.get(position).setProdCartNum(foods.get(position).getProdCartNum() + 1);

							// The badge is advanced locally instead of being fetched again, and
							// the new total is saved under C.carNum.
							num = num + 1;
							if (num > 0) {
								numTV.setText("" + num);
								numTV.setVisibility(View.VISIBLE);
							} else {
								numTV.setVisibility(View.GONE);
							}
							ToolSharePerference.putStringData(SearchResultActivity.this, C.fileconfig, C.carNum, "" + num);
						} else {
							if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(SearchResultActivity.this, jsonObject.getString("code"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SearchResultActivity.this, getResources().getString(R.string.error_visit), 0);
				}
				// isRuning is already cleared when the animation ends, so a new add can begin
				// while this request is still pending.
				isRuning = false;
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(new String[] { C.Url + "addGoodsFromList.cgi", param.getMapByEntity(param, map) });
	}

	/***
	 * 获取购物车商品数量的方法
	 */
	private void getCarDataNum() {
		// When not logged in, no request is made and the badge stays hidden.
		boolean isLogin = ToolSharePerference.getBooleanData(this, C.fileconfig, C.Logined);

		if (isLogin) {
			Map<String, String> map = new HashMap<String, String>();
			final CommonParam param = new CommonParam(this);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					ViewUtil.showLog("从网络获取数据");

					String result = HttpHelper.sendRequestPost(params[0], params[1]);

					if (result == null || result.equals("")) {
						return null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String response) {
					if (response != null) {
						ViewUtil.showLog(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("result").equals("success")) {
								// The badge total adds two counts from the data string. Example:
								// productCountAuto 2 and productCountDoor 3 show 5.
								num = new JSONObject(jsonObject.getString("data")).getInt("productCountAuto") + new JSONObject(jsonObject.getString("data")).getInt("productCountDoor");
								if (num > 0) {
									numTV.setText("" + num);
									numTV.setVisibility(View.VISIBLE);
								} else {
									numTV.setVisibility(View.GONE);
								}
								ToolSharePerference.putStringData(SearchResultActivity.this, C.fileconfig, C.carNum, "" + num);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						MyToast.showToastOffNet(SearchResultActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					super.onPostExecute(response);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}

			}.execute(new String[] { C.Url + "getShopCount.cgi", param.getMapByEntity(param, map) });
		}
	}

	/**
	 * @Description 动画层
	 */
	private FrameLayout createAnimLayout() {
		// A full-size transparent layer is added to the window's decor view so that the flying
		// image can cross the whole screen instead of being clipped by the list row.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);

		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description 添加视图
	 */
	private View addView2AnimLayout(ViewGroup vg, View view, int[] location) {
		// Places the view as a 30dp square whose top-left margin is the given window location; the
		// 5-pixel padding is in raw pixels, not dp.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ToolUtil.dp2px(this, 30), ToolUtil.dp2px(this, 30));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);

		return view;
	}

	/***
	 * 动画效果
	 */
	private void setAnim(Drawable drawable, final int position, ImageView image) {
		// Start is the add button's window position, end is the cart icon shifted 10px. The
		// curve's middle point sits halfway across and a tenth of the vertical gap below the
		// start. Example: start (600,800) and cart (40,1500) give end (50,1510), mx=50+550/2=325,
		// my=800+710/10=871.
		int[] begin = new int[2];
		int[] mid = new int[2];
		int[] end = new int[2];

		image.getLocationInWindow(begin);
		carIV.getLocationInWindow(end);
		int bx = begin[0];
		int by = begin[1];
		int ex = end[0] + 10;
		int ey = end[1] + 10;
		int mx = ex + ((bx - ex) / 2);
		mid[0] = mx;
		int my = by + Math.abs(ey - by) / 10;
		mid[1] = my;

		float[][] fs = { { bx, by }, { ex, ey }, { mx, my } };
		ViewUtil.showLog("points:(" + bx + "," + by + ")|(" + mx + "," + my + ")|(" + ex + "," + ey + ")");

		RoundImageView iview = new RoundImageView(this);

		iview.setImageDrawable(drawable);
		iview.setDrawCircleNoBround();
		// The margins put the view at the start point, so the first setX/setY calls leave it in
		// place.
		final View view = addView2AnimLayout(animation_viewGroup, iview, begin);
		PointF sPointF = new PointF(bx, by);
		PointF ePointF = new PointF(ex, ey);
		PointF midPointF = new PointF(mx, my);
		BezierEvaluator evaluator = new BezierEvaluator(midPointF);
		// BezierEvaluator receives midPointF as its extra point and produces PointF positions
		// between the start and end points over 800ms.
		ValueAnimator animator = ValueAnimator.ofObject(evaluator, sPointF, ePointF);
		animator.setDuration(800);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF pointF = (PointF) animation.getAnimatedValue();
				view.setX(pointF.x);
				view.setY(pointF.y);
			}
		});

		// The scale grows from 0 to 3 over 500ms and then shrinks to 0 over 300ms; the two parts
		// total 800ms, matching the movement, so the image disappears as it reaches the cart.
		ValueAnimator animator2 = ValueAnimator.ofObject(new ScaleEvaluator(), 0f, 3.0f);
		animator2.setDuration(500);
		animator2.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float scale = (Float) animation.getAnimatedValue();
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		});
		ValueAnimator animator3 = ValueAnimator.ofObject(new ScaleEvaluator(), 3.0f, 0f);
		animator3.setDuration(300);
		animator3.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float scale = (Float) animation.getAnimatedValue();
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		});
		AnimatorSet scealAnim = new AnimatorSet();
		scealAnim.play(animator2).before(animator3);

		AnimatorSet animatorSet = new AnimatorSet();
		// Plays the movement together with the two-step scale sequence.
		animatorSet.play(animator).with(scealAnim);

		animatorSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

				// Set here and checked by the add button, so taps during the flight are dropped.
				isRuning = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// Clears the overlay before the request; the cart request is sent only after the
				// animation has finished.
				animation_viewGroup.removeAllViews();
				addFoodToCarData(foods.get(position).getSpecId(), foods.get(position).getProductId(), position);
				isRuning = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.start();
	}

	/**
	 * 要用到的控件
	 * 
	 */
	final static class ViewHolder {
		// 商品主题
		public TextView titleTV;
		// 图片
		public RoundImageView imageView;
		// 描述信息
		public TextView subTitleTV;
		// 售价
		public TextView price1TV;
		// 原始价格
		public TextView price2TV;
		// 限购信息
		public TextView limitTV;
		// 售罄信息
		public TextView nofoodTV;
		// 添加商品
		public ImageView addShopIV;
		// 商品提示信息
		public TextView tipTV;
	}

	/**
	 * 
	 * 适配器
	 * 
	 * 
	 */
	class MyListAdapter extends BaseAdapter {

		/**
		 * mList is whatever list setListData last received.
		 */
		private Context mContext;
		private ArrayList<FoodEntity> mList = new ArrayList<FoodEntity>();
		private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类

		public MyListAdapter(Context context, ArrayList<FoodEntity> list) {
			mContext = context;
			mList = list;
			// The same placeholder shows while loading, for an empty URI and on failure. RGB_565
			// uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.foodlist_image_temp) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.foodlist_image_temp) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.foodlist_image_temp) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
					.displayer(new SimpleBitmapDisplayer()) // 直接显示图片
					.build(); // 构建完成

		}

		/**
		 * Replaces the reference rather than copying it, and then redraws the rows.
		 */
		public void setListData(ArrayList<FoodEntity> list) {
			this.mList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts only data rows; the ListView accounts for header rows itself, which is why
			// click positions are offset.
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
			ViewHolder holder = null;
			// Inflates and looks up child views only for new rows; recycled rows take their holder
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_foodlistview, null);
				holder.imageView = (RoundImageView) convertView.findViewById(R.id.list_item_image);
				holder.nofoodTV = (TextView) convertView.findViewById(R.id.list_item_nofood);
				holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.price1TV = (TextView) convertView.findViewById(R.id.list_item_price1);
				holder.price2TV = (TextView) convertView.findViewById(R.id.list_item_price2);
				holder.limitTV = (TextView) convertView.findViewById(R.id.list_item_limit);
				holder.tipTV = (TextView) convertView.findViewById(R.id.list_item_remark);
				holder.subTitleTV = (TextView) convertView.findViewById(R.id.list_item_subtitle);
				holder.addShopIV = (ImageView) convertView.findViewById(R.id.list_item_addshop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image size is set on every bind, so recycled rows always match the size
			// ImageSizeUtil gives.
			holder.imageView.setRectAdius(12);
			int bw = ImageSizeUtil.getInstance(SearchResultActivity.this).getFoodlist_img_w();
			int bh = ImageSizeUtil.getInstance(SearchResultActivity.this).getFoodlist_img_h();
			ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			holder.imageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getImgUrl(), holder.imageView, options, MyBaseApplication.listFDL);

			holder.titleTV.setText(mList.get(position).getName());
			holder.subTitleTV.setText(mList.get(position).getSubTitle());
			if ("".equals(mList.get(position).getIconTips())) {
				holder.tipTV.setVisibility(View.GONE);
			} else {
				holder.tipTV.setVisibility(View.VISIBLE);
				holder.tipTV.setText(mList.get(position).getIconTips());
			}
			// 是否售罄的显示
			if ("0".equals(mList.get(position).getProductStatus())) {
				// Each branch sets the color filter and both visibilities, because a recycled row
				// may carry an earlier item's state. Status "0" is greyed out by zero saturation
				// with no add button, "2" shows the sold-out label, and any other status shows the
				// add button.
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				holder.imageView.setColorFilter(filter);
				holder.nofoodTV.setVisibility(View.GONE);
				holder.addShopIV.setVisibility(View.GONE);
			} else if ("2".equals(mList.get(position).getProductStatus())) {
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.VISIBLE);
				holder.addShopIV.setVisibility(View.GONE);
			} else {
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.GONE);
				holder.addShopIV.setVisibility(View.VISIBLE);
			}
			holder.price1TV.setText("￥" + mList.get(position).getDisplayPrice());
			// Always shows two decimals, for example "12.5" becomes "12.50"; Double.parseDouble
			// throws on null or non-numeric text.
			holder.price2TV.setText("￥" + new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getOriginalPrice())));
			// setFlags replaces every paint flag with strike-through, which is why antialiasing is
			// turned back on right after.
			holder.price2TV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.price2TV.getPaint().setAntiAlias(true);// 抗锯齿
			// A threshold of 0 means no limit and hides the label; a threshold of 3 shows "限购3份".
			if (mList.get(position).getThreshold() == 0) {
				holder.limitTV.setVisibility(View.GONE);
			} else {
				holder.limitTV.setVisibility(View.VISIBLE);
				holder.limitTV.setText("限购" + mList.get(position).getThreshold() + "份");
			}

			final ViewHolder itemHolder = holder;

			// The listener is set again on every bind so that it captures this row's current
			// position rather than that of the recycled row.
			holder.addShopIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isLogin = ToolSharePerference.getBooleanData(SearchResultActivity.this, C.fileconfig, C.Logined);
					if (!isLogin) {
						Intent intent = new Intent();
						intent.setClass(SearchResultActivity.this, LoginActivity.class);
						startActivityForResult(intent, 0);
					} else {
						// Blocks the add once the cart already holds the daily limit. Example:
						// threshold 2 and prodCartNum 2 show the toast; prodCartNum 1 lets the
						// animation run.
						if (foods.get(position).getThreshold() != 0 && foods.get(position).getProdCartNum() >= foods.get(position).getThreshold()) {
							Toast.makeText(SearchResultActivity.this, "对不起，该商品今日限购" + foods.get(position).getThreshold() + "份，您已购买" + foods.get(position).getProdCartNum() + "份，请重新选择！", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (!isRuning) {
								// The add button gives the animation its start location, and the
								// row image's current drawable becomes the flying image.
								setAnim(itemHolder.imageView.getDrawable(), position, itemHolder.addShopIV);
							}
						}

					}
				}
			});
			return convertView;
		}
	}
}
