/*
 * Shows the user's orders as a paged list fetched from getOrderGoods.cgi, filtered by an
 * order-status drop-down, with pull-to-refresh and automatic load-more. initData reads the filter
 * position and entry type from the launching Intent. setMenuData turns that position into the
 * status code sent with every list request. getListData replaces the list and resets paging, and
 * getListMoreData appends the next page; both update the shared fields page, sumPage and
 * arrayList, which the row adapter reads when drawing. Each row's look and action button follow
 * the order's numeric state, and the buttons lead to payment through goCashier.cgi, pickup,
 * evaluation, added services or detail screens.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.OrderEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.Anticlockwise;
import com.valvavan.dailuobo.view.CommonGridView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Activity for the order list. Its fields are read and written only on the main thread, from
 * lifecycle calls, list callbacks and AsyncTask onPostExecute, so the request callbacks and the
 * adapters can share them without locking.
 */
public class OrderListActivity extends SuperActivity {
	private RelativeLayout topLayout;
	private TextView topTV;
	private CustomListView listView;
	private LinearLayout noDataLayout; // 暂无数据
	/**
	 * Orders currently shown. getListData replaces this reference with a freshly parsed list and
	 * then hands it to the adapter with setListData. getListMoreData appends to it in place, which
	 * also grows the adapter's list because both refer to the same object.
	 */
	private ArrayList<OrderEntity> arrayList = new ArrayList<OrderEntity>();
	private MyListAdapter adapter;
	private MyDialogListAdapter dialogAdapter;

	/**
	 * Status filter pop-up. It is null when none has been created; a tap on the title dismisses
	 * any previous instance before building a new one.
	 */
	private PopupWindow downPopupWindow;
	/**
	 * Last page known to be loaded. A successful response overwrites it with the server's
	 * currentPage. onLoadMore increments it just before getListMoreData, which steps it back until
	 * a reply arrives.
	 */
	int page = 1;
	/**
	 * Page total from the server's pageCount. It stays 0 until the first successful response, so a
	 * failed first load compares page 1 >= 0 and the footer shows the no-more-data state.
	 */
	int sumPage = 0;
	/**
	 * Filled from the type value of the chosen menu entry and sent unchanged as the status request
	 * parameter.
	 */
	String status = ""; // 订单状态，空表示全部订单，1表示待付款，2表示待取货，3表示已取消，4表示待评价，5表示退款,6已完成，7表示售后,8已放弃,12待收货
	/**
	 * The ten filter entries, each a map with txt (label), type (status code) and selected ("1"
	 * for the current entry, otherwise "0"). setMenuData rebuilds it with new maps whenever it
	 * runs.
	 */
	private ArrayList<Map<String, String>> menus = new ArrayList<Map<String, String>>();
	/**
	 * Used directly as a position in menus, so it must lie between 0 and 9. A larger extra or URI
	 * value makes setMenuData throw IndexOutOfBoundsException.
	 */
	int index = 0; // 筛选菜单索引
	/**
	 * 0 sends back navigation to MainActivity, and any other value finishes with result code 1. 4
	 * changes the log code sent on row taps, and a launching URI forces 5.
	 */
	int type = 0; // 跳入来源类型

	private Timer timer;
	private TimerTask timerTask;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	private long sumSeconds = 0;
	/**
	 * Text of the order-number view that last opened the context menu. onContextItemSelected
	 * places it on the clipboard.
	 */
	private String copyText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters. initData must run before initBar and setMenuData, which read type
		// and index. initView must run before setMenuData, which writes to topTV.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_orderlist);
		StatusBarUtil.setStatusBarColors(this,
				getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setMenuData();
		setLinstener();
	}

	/**
	 * Extras are read first, then a data URI can override them. For example, a URI with query
	 * index=3 gives index 3 and type 5. With neither present, index and type keep their default 0,
	 * which selects the all-orders filter.
	 */
	private void initData() {
		// getExtras returns null when the Intent carries no extras. Bundle.getInt returns 0 for a
		// missing key.
		if (null != getIntent().getExtras()) {
			index = getIntent().getExtras().getInt("index");
			type = getIntent().getExtras().getInt("type");
		}
		if (getIntent() != null) {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			// An empty or absent index parameter keeps the previous index. A non-numeric value
			// makes Integer.parseInt throw NumberFormatException during onCreate.
			if (uri != null) {
				String indexs = uri.getQueryParameter("index");
				if (indexs != null && !indexs.equals("")) {
					index = Integer.parseInt(indexs);
				}
				type = 5;
			}
		}
	}

	private void initBar() {
		LinearLayout back = ((LinearLayout) findViewById(R.id.btn_back_layout));
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) findViewById(R.id.btn_back_txt);
		if (type == 0) {
			backTV.setText("购物车");
		} else if (type == 3) {
			backTV.setText("我的");
		} else if (type == 4) {
			backTV.setText("支付结果");
		} else {
			backTV.setText("返回");
		}
		backTV.setText("");
		// Same steps as the hardware back key in onKeyDown; keep the two in step when changing
		// either.
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Type 0 logs the exit, then restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
				// and extras index 2, type 1, test 200 and ctype copied from C.TYPE.
				if (type == 0) {
					new UpLoadLogTools(OrderListActivity.this).sendLogMsg("",
							"2001", "5002", "", "");
					Intent intent = new Intent();
					intent.setClass(OrderListActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 2);
					bundle.putInt("type", 1);
					bundle.putInt("test", 200);
					bundle.putInt("ctype", C.TYPE);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					// C.TYPE is reset only after its value has been copied into the bundle;
					// swapping these steps would pass -1.
					C.TYPE = -1;
					// Calls clearBitmapAll on both shared holders. MyGridListAdapter loads row
					// images through orderFDL.
					MyBaseApplication.appFDL.clearBitmapAll();
					MyBaseApplication.orderFDL.clearBitmapAll();
				} else {
					Intent intent = new Intent();
					// Any other entry type just finishes with result code 1 and an empty Intent.
					setResult(1, intent);
					finish();
					MyBaseApplication.orderFDL.clearBitmapAll();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same branch as the title-bar back button. The event is then still
		// passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 0) {
				new UpLoadLogTools(OrderListActivity.this).sendLogMsg("",
						"2001", "5002", "", "");
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 2);
				bundle.putInt("type", 1);
				bundle.putInt("test", 200);
				bundle.putInt("ctype", C.TYPE);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				C.TYPE = -1;
				MyBaseApplication.appFDL.clearBitmapAll();
				MyBaseApplication.orderFDL.clearBitmapAll();
			} else {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
				MyBaseApplication.orderFDL.clearBitmapAll();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.orderlist_top_layout);
		topTV = (TextView) findViewById(R.id.orderlist_top_txt);
		listView = (CustomListView) findViewById(R.id.orderlist_list);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		// The adapter starts out holding the same list object as arrayList.
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.setFooterViewInVisible();
		// A zero-delay post runs the first load after onCreate has returned, by which time
		// setMenuData has set status.
		listView.postDelayed(new Runnable() {
			public void run() {
				getListData();
			}
		}, 0);

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				sumSeconds = sumSeconds + 1;
				int size = arrayList.size();
				for (int i = 0; i < size; i++) {
					arrayList.get(i).setRemanderSecond(
							(int) (Long.parseLong(arrayList.get(i)
									.getRemanderSecond()) - sumSeconds) + "");
				}
			}
		};
	}

	/**
	 * Position in this list is the meaning of index, both in Intent extras and in the pop-up, and
	 * the type codes are not in position order. For example, index 3 selects 退款, so status becomes
	 * "5"; index 9 selects 待收货 with status "12".
	 */
	private void setMenuData() {
		menus = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("txt", "全部订单");
		map.put("type", "");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "待付款");
		map.put("type", "1");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "待取货");
		map.put("type", "2");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "退款");
		map.put("type", "5");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "售后");
		map.put("type", "7");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "待评价");
		map.put("type", "4");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "已完成");
		map.put("type", "6");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "已取消");
		map.put("type", "3");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "已放弃");
		map.put("type", "8");
		map.put("selected", "0");
		menus.add(map);

		map = new HashMap<String, String>();
		map.put("txt", "待收货");
		map.put("type", "12");
		map.put("selected", "0");
		menus.add(map);

		// The maps are new, so only the entry at index is marked; every other entry stays "0". The
		// title and status are set from the same entry.
		menus.get(index).put("selected", "1");
		topTV.setText(menus.get(index).get("txt"));
		status = menus.get(index).get("type");
	}

	private ArrayList<Map<String, String>> setGridData(int count) {
		ArrayList<Map<String, String>> menus = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("image", R.drawable.orderlist_more_bg + "");
		menus.add(map);
		int mCount = menus.size();
		ArrayList<Map<String, String>> temp = new ArrayList<Map<String, String>>();
		for (int i = 0; i < count + 1; i++) {
			temp.add(menus.get(i));
		}
		return temp;
	}

	private void setLinstener() {
		topTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dismissing and dropping the old pop-up first keeps at most one drop-down open.
				if (downPopupWindow != null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				showDownDialog(topLayout);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// 触发刷新事件
				page = 1;
				getListData();
			}
		});
		listView.setOnLoadListener(new OnLoadMoreListener() {
			public void onLoadMore() {
				// 触发加载更多事件
				page = page + 1;
				getListMoreData();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no network, a tap only shows a toast and nothing is opened or logged.
				if (!ToolUtil.judgeNet(OrderListActivity.this)) {
					Toast.makeText(OrderListActivity.this, "网络连接失败，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				} else {
					// Entry type 4 logs with code 200803 and all others with 5002; the other
					// arguments are the same.
					if (type == 4) {
						UpLoadLogTools tools = new UpLoadLogTools(
								OrderListActivity.this);
						tools.sendLogMsg(
								"",
								"5003",
								"200803",
								arrayList.get(position - 1).getOrderNo(),
								"4");
					} else {
						UpLoadLogTools tools = new UpLoadLogTools(
								OrderListActivity.this);
						tools.sendLogMsg(
								"",
								"5003",
								"5002",
								arrayList.get(position - 1).getOrderNo(),
								"4");
					}
					Intent intent = new Intent();
					// Order type "1" opens OrderDetialActivity; any other value, including "0",
					// opens DoorOrderDetailActivity.
					if ("1".equals(arrayList.get(position - 1).getOrderType())) {
						intent.setClass(OrderListActivity.this,
								OrderDetialActivity.class);
					} else {
						intent.setClass(OrderListActivity.this,
								DoorOrderDetailActivity.class);
					}
					// The global C.EVALUATE_READED_STATU is set from this order's alreadySee flag
					// before the detail screen starts. A null alreadySee would throw
					// NullPointerException here.
					if (arrayList.get(position - 1).getAlreadySee()
							.equals("1")) {
						C.EVALUATE_READED_STATU = 1;
					} else {
						C.EVALUATE_READED_STATU = 0;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					// The detail screen receives the order state as an int extra. A non-numeric
					// state throws NumberFormatException before anything is started.
					bundle.putInt("index",
							Integer.parseInt(arrayList.get(position - 1)
									.getOrderState()));
					bundle.putString("orderId", arrayList.get(position - 1)
							.getOrderNo());
					intent.putExtras(bundle);
					// Request code 0 means onActivityResult reloads page 1 if the detail screen
					// returns result code 1.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void startCount(long seconds) {
		sumSeconds = seconds;
		if (timer == null) {
			timer.schedule(timerTask, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from a screen started with request code 0 (detail, evaluation, added
		// service) or with C.ResultCode reloads the first page with the current filter.
		if (requestCode == 0 && resultCode == 1) {
			page = 1;
			getListData();
		}
		if (requestCode == C.ResultCode && resultCode == 1) {
			page = 1;
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The pop-up fills the whole screen below the anchor. A tap outside the inner list lands on
	 * menuView, whose click listener dismisses it.
	 */
	private void showDownDialog(View v) {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.dialog_item_orderlist, null, false);
		// This ListView belongs to the pop-up layout and hides the listView field within this
		// method.
		ListView listView = (ListView) menuView.findViewById(R.id.dialog_list);
		downPopupWindow = new PopupWindow(menuView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		downPopupWindow.setContentView(menuView);
		downPopupWindow.setFocusable(true);// 可聚集
		downPopupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
		// A ColorDrawable of 0 is fully transparent; the pop-up is given a background together
		// with setOutsideTouchable.
		downPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		downPopupWindow.showAsDropDown(topLayout);

		// Rebuilding the menus from index makes the tick mark show the filter currently applied.
		// It also rewrites the title and status with the same values.
		setMenuData();
		dialogAdapter = new MyDialogListAdapter(this, menus);
		listView.setAdapter(dialogAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = menus.size();
				for (int i = 0; i < size; i++) {
					menus.get(i).put("selected", "0");
				}
				// All flags are cleared first, so exactly one entry shows as selected.
				menus.get(position).put("selected", "1");
				dialogAdapter.setListData(menus);
				// Storing the position lets the next setMenuData call, when the pop-up opens
				// again, mark the same entry.
				index = position;

				topTV.setText(menus.get(position).get("txt"));
				status = menus.get(position).get("type");

				downPopupWindow.dismiss();
				// Reloads with the new status. page is not reset here, but getListData always asks
				// for page "1" and overwrites page from the reply.
				getListData();
			}
		});
		menuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Reuses a three-row dialog layout. The first row shows the message and only dismisses, the
	 * second row becomes the red 确定 confirm button and is the only one that calls deleteOrder, and
	 * the third row cancels. postion is the adapter row index, with no header offset.
	 */
	private void showDeleteDialog(String msg, final String orderID,
			final int postion) {
		final Dialog mDialog = new Dialog(this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.common_camera_dialog_item, null);
		TextView cameraTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_camera);
		TextView photoTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_photo);
		TextView cancelTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_cancel);
		cameraTV.setText(msg);
		cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));

		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		photoTV.setText("确定");
		photoTV.setTextColor(getResources().getColor(R.color.red));

		mDialog.setContentView(mDialogContentView);
		// Touching outside does not dismiss the dialog, so the user must pick one of its rows.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		cameraTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		photoTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				deleteOrder(orderID, postion);
			}
		});

		cancelTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Offered when picking up an order whose store differs from the stored shop. "Yes" saves the
	 * order's store as the current shop and returns to MainActivity; "No" only dismisses.
	 */
	private void showShopDialog(final String shopname, final String shopid) {
		final Dialog mDialog = new Dialog(this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.cancel_order_dialog_item, null);
		TextView cancelTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_cancel);
		TextView okTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_ok);

		TextView titleTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_title);
		TextView contentTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_content);
		titleTV.setText("温馨提示");
		contentTV.setText("是否需要切换到门店" + shopname + "去取菜");
		okTV.setText("是");
		cancelTV.setText("否");

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		okTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				// Saves the store ID and name to the C.fileconfig preferences under C.ShopID and
				// C.ShopName before MainActivity restarts at index 0.
				ToolSharePerference.putStringData(OrderListActivity.this,
						C.fileconfig, C.ShopID, shopid);
				ToolSharePerference.putStringData(OrderListActivity.this,
						C.fileconfig, C.ShopName, shopname);
				Intent intent2 = new Intent();
				intent2.setClass(OrderListActivity.this, MainActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("index", 0);
				bundle2.putInt("type", 1);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				finish();
				MyBaseApplication.appFDL.clearBitmapAll();
				MyBaseApplication.orderFDL.clearBitmapAll();
			}
		});

		cancelTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the whole list with page 1 for the current status. An empty response body is turned
	 * into null in the background, so onPostExecute has a single network-failure branch that only
	 * shows a toast and leaves the list as it was.
	 */
	private void getListData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		map.put("status", status);
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (null != result) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);

							// The data field is read as a string and parsed again as an object;
							// with org.json, getString on a nested object returns its JSON text.
							// page and sumPage come from it before the list is parsed.
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							sumPage = new JSONObject(
									jsonObject.getString("data")).getInt(
									"pageCount");
							Type listType = new TypeToken<ArrayList<OrderEntity>>() {
							}.getType();
							Gson gson = new Gson();
							// Gson builds a new list, so the adapter must be given the new
							// reference below. The old list object is no longer shown.
							arrayList = gson.fromJson(new JSONObject(
									jsonObject.getString("data"))
									.getString("dataList"), listType);

							if (arrayList.size() > 0) {
								for (int i = 0; i < arrayList.size(); i++) {
									// Every loaded order's remanderSecond is overwritten with the
									// string "600", whatever the server sent.
									arrayList.get(i).setRemanderSecond("600");
								}
							}

							adapter.setListData(arrayList);
							startCount(1);
						} else {
							// On a non-success result the list is hidden, the no-data view shown,
							// and a new empty list with a new adapter installed. Load-more is
							// turned off.
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							arrayList = new ArrayList<OrderEntity>();
							adapter = new MyListAdapter(OrderListActivity.this,
									arrayList);
							listView.setAdapter(adapter);
							listView.setCanLoadMore(false);
							listView.setFooterViewInVisible();

							// Codes 1001 and 1003 also open the user-status dialog from ViewUtil;
							// other codes only show the empty state.
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										OrderListActivity.this, jsonObject
												.getString("code"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(OrderListActivity.this, getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// The refresh indicator is closed on every outcome. For example, currentPage 1
				// with pageCount 3 re-enables load-more with a has-data footer, while pageCount 1
				// shows the no-more-data footer.
				listView.onRefreshComplete();
				// 可刷新更新数据，表示全部加载完毕
				if (page >= sumPage) {
					listView.setFooterViewNoData();
				} else {
					listView.setCanLoadMore(true);
					listView.setFooterViewHasData();
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getOrderGoods.cgi",
				param.getMapByEntity(param, map));
	}

	/**
	 * Appends the next page in place. onLoadMore has already increased page, and the server's
	 * currentPage overwrites it on success. On failure it returns to the last loaded page.
	 */
	private void getListMoreData() {
		Map<String, String> map = new HashMap<String, String>();
		// The requested page is put into the map before page is stepped back. Example: page 1,
		// load more sets 2, the request asks for "2", and page returns to 1 until a success sets
		// it to the server's currentPage.
		map.put("page", page + "");
		page = page - 1;
		map.put("status", status);
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (null != result) {
					ViewUtil.showLog(result);
					try {
						ArrayList<OrderEntity> temp = new ArrayList<OrderEntity>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							sumPage = new JSONObject(
									jsonObject.getString("data")).getInt(
									"pageCount");
							Type listType = new TypeToken<ArrayList<OrderEntity>>() {
							}.getType();
							Gson gson = new Gson();
							temp = gson.fromJson(new JSONObject(
									jsonObject.getString("data"))
									.getString("dataList"), listType);

							// Appends in place to arrayList. Unlike getListData, appended orders
							// keep remanderSecond as parsed.
							for (OrderEntity noticeEntity : temp) {
								arrayList.add(noticeEntity);
							}
							adapter.setListData(arrayList);
						} else {
							// A failed page keeps the rows already shown, unlike getListData, and
							// only shows a dialog for 1001/1003 or a data-error toast.
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										OrderListActivity.this, jsonObject
												.getString("code"));
							} else {
								Toast.makeText(
										OrderListActivity.this,
										getResources().getString(
												R.string.error_data),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(OrderListActivity.this, getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// The footer is updated on every outcome. After a failure page still holds the
				// last loaded page, so the same page is asked for again on the next load-more.
				listView.onLoadMoreComplete();
				// 可刷新更新数据，表示全部加载完毕
				if (page >= sumPage) {
					listView.setFooterViewNoData();
				} else {
					listView.setCanLoadMore(true);
					listView.setFooterViewVisible();
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getOrderGoods.cgi",
				param.getMapByEntity(param, map));
	}

	// 删除订单
	private void deleteOrder(String orderId, final int postion) {
		final CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (null != result) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							arrayList.remove(postion);
							adapter.setListData(arrayList);
						} else {
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										OrderListActivity.this, jsonObject
												.getString("code"));
							} else {
								Toast.makeText(
										OrderListActivity.this,
										getResources().getString(
												R.string.error_submit),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(OrderListActivity.this, getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "delOrder.cgi",
				param.getMapByEntity(param, map));
	}

	/**
	 * Posts the order number and its order type as the type parameter to goCashier.cgi. On success
	 * it logs the returned order number and opens SurePayActivity with that number and the
	 * returned actualPrice as money. The parameter type hides the activity field of the same name
	 * inside this method.
	 */
	private void getNewMoney(String orderId, final String type) {
		final CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		map.put("type", type);
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (null != result) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							UpLoadLogTools tools = new UpLoadLogTools(
									OrderListActivity.this);
							tools.sendLogMsg("", "2006", "5002", new JSONObject(
									jsonObject.getString("data"))
									.getString("orderNo"), "4");
							Intent intent = new Intent();
							intent.setClass(OrderListActivity.this,
									SurePayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							bundle.putString("money", new JSONObject(
									jsonObject.getString("data"))
									.getString("actualPrice"));
							bundle.putString("orderId", new JSONObject(
									jsonObject.getString("data"))
									.getString("orderNo"));
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// Codes 1001/1003 open the user-status dialog. 2007 reports the order
							// auto-cancelled for not being paid within 20 minutes, 2008 reports it
							// cannot be paid and points to customer service, and any other code
							// shows a generic payment failure.
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								ViewUtil.showUserStatusDialog(
										OrderListActivity.this, jsonObject
												.getString("code"));
							} else if (jsonObject.getString("code").equals(
									"2007")) {
								Toast.makeText(
										OrderListActivity.this,
										"抱歉，该订单因为20分钟内没有完成付款，已自动取消",
										Toast.LENGTH_LONG).show();
							} else if (jsonObject.getString("code").equals(
									"2008")) {
								Toast.makeText(OrderListActivity.this,
										"抱歉，您的订单处于不可支付状态，请联系客服处理",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										OrderListActivity.this,
										"支付失败，稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(OrderListActivity.this, getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "goCashier.cgi",
				param.getMapByEntity(param, map));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Only the order-number TextViews are registered for this menu in getView, so the cast
		// holds. The menu gets one 复制 (copy) item with ID 0, titled with the same text that is
		// stored in copyText.
		TextView textView = (TextView) v;
		menu.setHeaderTitle(textView.getText()).add(0, 0, 0, "复制");
		copyText = textView.getText().toString();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any selected item copies copyText as plain text with a null label. Returning true marks
		// the selection as handled.
		ClipboardManager cm = (ClipboardManager) OrderListActivity.this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setPrimaryClip(ClipData.newPlainText(null, copyText));
		return true;
	}

	/**
	 * Holds one order row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static final class ViewHandler {
		public TextView orderTV; // 订单号
		public TextView typeTV; // 类型
		public TextView moneyTV; // 钱
		public TextView oprationTV; // 操作
		public TextView serviceTV; // 服务
		public CommonGridView gridView; // 图片
		public LinearLayout deleteLayout; // 删除
		public ImageView okIV; // 完成,取消,退款共用一个地方
		public ImageView gridViewMoreIV;
		public ImageView point;
		public ImageView topImageIV;
		public LinearLayout topLayout;
		public Anticlockwise secondAn;
	}

	/**
	 * Holds the single image view of one picture cell in the order row's grid.
	 */
	static final class GridViewHandler {
		public RoundImageView image;
	}

	/**
	 * Draws one order row. The row's state decides its label, button, badge image and which price
	 * field is shown, and the row's buttons call back into the activity's request and navigation
	 * methods.
	 */
	public class MyListAdapter extends BaseAdapter {
		private int seconds;
		private ArrayList<OrderEntity> mList = new ArrayList<OrderEntity>();
		private Context mContext;

		public MyListAdapter(Context context, ArrayList<OrderEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		/**
		 * Swaps the list reference and redraws. Callers pass arrayList, so adapter and activity
		 * share the same object afterwards.
		 */
		public void setListData(ArrayList<OrderEntity> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHandler handler;
			// Only a new row is inflated and has its views looked up; a recycled row takes its
			// holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_orderlist, null);
				handler = new ViewHandler();
				handler.orderTV = (TextView) convertView
						.findViewById(R.id.list_item_order);
				handler.typeTV = (TextView) convertView
						.findViewById(R.id.list_item_type);
				handler.moneyTV = (TextView) convertView
						.findViewById(R.id.list_item_money);
				handler.oprationTV = (TextView) convertView
						.findViewById(R.id.list_item_operation);
				handler.serviceTV = (TextView) convertView
						.findViewById(R.id.list_item_service);
				handler.gridView = (CommonGridView) convertView
						.findViewById(R.id.list_item_grid);
				handler.deleteLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_delete_layout);
				handler.okIV = (ImageView) convertView
						.findViewById(R.id.list_item_ok);
				handler.gridViewMoreIV = (ImageView) convertView
						.findViewById(R.id.list_item_grid_more);
				handler.point = (ImageView) convertView
						.findViewById(R.id.img_point);
				handler.topImageIV = (ImageView) convertView
						.findViewById(R.id.list_item_top_image);
				handler.topLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_top_layout);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}

			// Order types "0" and "1" get the first type icon and no header background. Any other
			// type, including null, gets the second icon and a background image.
			if ("0".equals(mList.get(position).getOrderType())
					|| "1".equals(mList.get(position).getOrderType())) {
				handler.topImageIV
						.setImageDrawable(getResources().getDrawable(
								R.drawable.img_orderlist_type1));
				handler.topLayout.setBackgroundDrawable(null);
			} else {
				handler.topImageIV
						.setImageDrawable(getResources().getDrawable(
								R.drawable.img_orderlist_type2));
				handler.topLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.img_orderlist_bg));
			}

			handler.orderTV.setText(mList.get(position).getOrderNo());

			// Registering the order-number view enables the copy context menu on it.
			registerForContextMenu(handler.orderTV);

			ArrayList<String> lists = new ArrayList<String>();
			// 多张图片以逗号分隔
			if (mList.get(position).getOrderImgUrl().contains(",")) {
				String[] ss = mList.get(position).getOrderImgUrl().split(",");
				int length = ss.length;
				// 超过五个显示点点点图标
				if (length > 5) {
					handler.gridViewMoreIV.setVisibility(View.VISIBLE);
				} else {
					handler.gridViewMoreIV.setVisibility(View.GONE);
				}
				if (length > 5) {
					length = 5;
				}
				for (int i = 0; i < length; i++) {
					lists.add(ss[i]);
				}
			} else {
				// A value without a comma is shown as a single picture. An empty string still adds
				// one cell, which the image options draw with the placeholder used for an empty
				// URI.
				lists.add(mList.get(position).getOrderImgUrl());
				handler.gridViewMoreIV.setVisibility(View.GONE);
			}
			// Each bind creates a fresh grid adapter for this row's URLs.
			MyGridListAdapter adapter = new MyGridListAdapter(mContext, lists);
			handler.gridView.setAdapter(adapter);
			final int indextype;
			handler.serviceTV.setVisibility(View.GONE);
			// The state is parsed once and kept final so the click listeners below can use it. A
			// non-numeric state throws NumberFormatException while the row is drawn.
			indextype = Integer
					.parseInt(arrayList.get(position).getOrderState());
			// Each branch sets the visibility of the views it uses, because a recycled row still
			// carries the settings of the last order it showed. A state outside 1 to 12 matches no
			// case, so only the views set before the switch change.
			switch (indextype) {
			// 待付款
			case 1:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				handler.typeTV.setText("待付款");

				handler.oprationTV.setVisibility(View.VISIBLE);
				handler.oprationTV.setText("去付款");
				handler.oprationTV
						.setBackgroundResource(R.drawable.orderlist_stroke_red_style);
				handler.oprationTV.setTextColor(getResources().getColor(
						R.color.orderlist_red_color));

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);

				// Amounts use pattern ##0.00 with no grouping. For example "12.5" becomes 12.50,
				// "1234.5" becomes 1234.50 and "0.456" becomes 0.46. States 1 and 3 show totalFee,
				// states 4, 6, 9 and 10 actualPrice, and the rest perPrice. A non-numeric amount
				// throws NumberFormatException.
				handler.moneyTV.setText("预付款：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getTotalFee())));
				break;
			// 待取货
			case 2:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				handler.typeTV.setText("待取货");

				handler.oprationTV.setVisibility(View.VISIBLE);
				handler.oprationTV
						.setBackgroundResource(R.drawable.orderlist_stroke_red_style);
				handler.oprationTV.setTextColor(getResources().getColor(
						R.color.orderlist_red_color));
				handler.oprationTV.setText("去取货");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			// 已取消
			case 3:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.GONE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				handler.typeTV.setText("已取消");

				handler.oprationTV.setVisibility(View.GONE);

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.VISIBLE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_cancel_bg);

				handler.moneyTV.setText("预付款：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getTotalFee())));
				break;
			// 待评价
			case 4:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				handler.typeTV.setText("待评价");

				handler.oprationTV.setText("去评价");
				handler.oprationTV.setVisibility(View.VISIBLE);
				handler.oprationTV
						.setBackgroundResource(R.drawable.orderlist_stroke_red_style);
				handler.oprationTV.setTextColor(getResources().getColor(
						R.color.orderlist_red_color));

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.serviceTV.setVisibility(View.VISIBLE);

				handler.moneyTV.setText("实付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position)
										.getActualPrice())));
				break;
			// 退款
			case 5:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				// The refund label depends on childStatus: "0" shows 退款中, "1" shows 已退款, and null
				// or any other value hides the label.
				if (mList.get(position).getChildStatus() != null
						&& mList.get(position).getChildStatus().equals("0")) {
					handler.typeTV.setText("退款中");
				} else if (mList.get(position).getChildStatus() != null
						&& mList.get(position).getChildStatus().equals("1")) {
					handler.typeTV.setText("已退款");
				} else {
					handler.typeTV.setVisibility(View.GONE);
				}

				handler.oprationTV.setVisibility(View.GONE);

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			// 已完成
			case 6:
				// The dot appears when alreadySee is "1"; the same flag makes the 查看评价 button call
				// getRead.
				if (mList.get(position).getAlreadySee().equals("1")) {
					handler.point.setVisibility(View.VISIBLE);
				} else {
					handler.point.setVisibility(View.GONE);
				}
				handler.typeTV.setVisibility(View.GONE);
				handler.oprationTV.setText("查看评价");
				handler.oprationTV
						.setBackgroundResource(R.drawable.orderlist_stroke_green_style);
				handler.oprationTV.setTextColor(getResources().getColor(
						R.color.test));
				handler.oprationTV.setVisibility(View.VISIBLE);

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.VISIBLE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_ok_bg);
				handler.serviceTV.setVisibility(View.VISIBLE);

				handler.moneyTV.setText("实付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position)
										.getActualPrice())));
				break;
			// 售后
			case 7:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);

				handler.typeTV.setText("退款中");

				handler.oprationTV.setVisibility(View.GONE);
				// In states 7 to 12 the button text is set, but the button stays hidden, so its
				// click does nothing visible.
				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_ok_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			// 已退款
			case 8:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				handler.typeTV.setText("已退款");

				handler.oprationTV.setVisibility(View.GONE);
				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_ok_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			// 处理中
			case 9:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				handler.typeTV.setText("处理中");

				handler.oprationTV.setVisibility(View.GONE);
				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_ok_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("实付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position)
										.getActualPrice())));
				break;
			// 已处理
			case 10:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				handler.typeTV.setText("已处理");

				handler.oprationTV.setVisibility(View.GONE);
				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_ok_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("实付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position)
										.getActualPrice())));
				break;
			// 已放弃
			case 11:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.GONE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				handler.typeTV.setText("已放弃");

				handler.oprationTV.setVisibility(View.GONE);
				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.VISIBLE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_giveup_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			// 待收货
			case 12:
				handler.point.setVisibility(View.GONE);
				handler.typeTV.setVisibility(View.VISIBLE);
				handler.typeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);

				handler.typeTV.setText("待收货");

				handler.oprationTV.setVisibility(View.GONE);

				handler.oprationTV.setText("再次购买");

				handler.deleteLayout.setVisibility(View.GONE);
				handler.okIV.setVisibility(View.GONE);
				handler.okIV.setBackgroundResource(R.drawable.orderdetial_giveup_bg);

				handler.serviceTV.setVisibility(View.GONE);

				handler.moneyTV.setText("预付总额：￥"
						+ new DecimalFormat("##0.00").format(Double
								.parseDouble(mList.get(position).getPerPrice())));
				break;
			}
			// The service link is visible only in states 4 and 6. Request code 0 lets a result
			// code 1 from AddServiceActivity reload the list.
			handler.serviceTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListActivity.this,
							AddServiceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNo", mList.get(position).getOrderNo());
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			handler.oprationTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the state captured when the row was drawn. Only states 1, 2, 4 and 6
					// have an action.
					switch (indextype) {
					// 去付款
					case 1:
						if (!ToolUtil.judgeNet(OrderListActivity.this)) {
							Toast.makeText(OrderListActivity.this,
									"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT)
									.show();
						} else {
							// The order's type is sent as the cashier request's type parameter.
							getNewMoney(mList.get(position).getOrderNo(),
									mList.get(position).getOrderType());
						}
						break;
					// 去取货
					case 2:
						// 若没有切换门店，则弹出对话框
						if (!ToolSharePerference.getStringData(
								mContext,
								C.fileconfig,
								C.ShopID).equals(
								arrayList.get(position).getStoreId())) {
							showShopDialog(arrayList.get(position)
									.getStoreName(), arrayList.get(position)
									.getStoreId());
						} else {
							// When the shops match, MainActivity restarts at index 3 with test 100
							// and the order number, and this screen finishes.
							Intent intent2 = new Intent();
							intent2.setClass(OrderListActivity.this,
									MainActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle2 = new Bundle();
							bundle2.putInt("index", 3);
							bundle2.putInt("type", 1);
							bundle2.putInt("test", 100);
							bundle2.putString("orderID",
									mList.get(position).getOrderNo());
							intent2.putExtras(bundle2);
							startActivity(intent2);
							finish();
							MyBaseApplication.appFDL.clearBitmapAll();
							MyBaseApplication.orderFDL.clearBitmapAll();
						}
						break;
					// 去评价
					case 4:
						Intent intent = new Intent();
						intent.setClass(OrderListActivity.this,
								EvaluateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderID", mList.get(position)
								.getOrderNo());
						bundle.putString("type", "1");
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						break;
					// 查看评价
					case 6:
						// The read request is sent in the background and the evaluation screen
						// opens at once, without waiting for its reply.
						if (arrayList.get(position).getAlreadySee().equals("1")) {
							getRead(mList.get(position).getOrderNo());
						}
						Intent intent6 = new Intent();
						intent6.setClass(OrderListActivity.this,
								EvaluateDetailActivity.class);
						Bundle bundle6 = new Bundle();
						bundle6.putString("orderID", mList.get(position)
								.getOrderNo());
						bundle6.putString("orderType", mList.get(position)
								.getOrderType());
						bundle6.putString("Type", "1");
						intent6.putExtras(bundle6);
						startActivityForResult(intent6, 0);
						break;
					}
				}
			});

			handler.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete confirmation receives the adapter position, which has no header
					// offset, unlike the row-tap handler.
					if (!ToolUtil.judgeNet(OrderListActivity.this)) {
						Toast.makeText(OrderListActivity.this,
								"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					} else {
						showDeleteDialog("确认删除这条订单记录？", mList.get(position)
								.getOrderNo(), position);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Draws the filter entries of the pop-up. Any selected value other than "0" shows the ticked
	 * background.
	 */
	class MyDialogListAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		private Context mContext;

		public MyDialogListAdapter(Context context,
				ArrayList<Map<String, String>> list) {
			this.mContext = context;
			this.mList = list;
		}

		public void setListData(ArrayList<Map<String, String>> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * No holder is used, so both child views are looked up on every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_list_item_orderlist, null);
			}

			TextView titleTV = (TextView) convertView
					.findViewById(R.id.dialog_item_title);
			ImageView selectIV = (ImageView) convertView
					.findViewById(R.id.dialog_item_select);
			titleTV.setText(mList.get(position).get("txt"));
			if (mList.get(position).get("selected").equals("0")) {
				selectIV.setBackgroundResource(R.drawable.list_select_bg);
			} else {
				selectIV.setBackgroundResource(R.drawable.list_selected_bg);
			}
			return convertView;
		}
	}

	/**
	 * Draws up to five order pictures per row through ImageLoaderUtils.
	 */
	class MyGridListAdapter extends BaseAdapter {
		private ArrayList<String> mList = new ArrayList<String>();
		private Context mContext;
		private DisplayImageOptions options;

		public MyGridListAdapter(Context context, ArrayList<String> list) {
			this.mContext = context;
			this.mList = list;
			// The same placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes
			// per pixel instead of 4 for ARGB_8888. resetViewBeforeLoading clears a recycled cell
			// before its new picture loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.orderlist_image_temp)
					.showImageForEmptyUri(R.drawable.orderlist_image_temp)
					.showImageOnFail(R.drawable.orderlist_image_temp)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build(); // 构建完成
		}

		public void setListData(ArrayList<String> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHandler handler;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_orderlist, null);
				handler = new GridViewHandler();
				handler.image = (RoundImageView) convertView
						.findViewById(R.id.grid_item_image);
				convertView.setTag(handler);
			} else {
				handler = (GridViewHandler) convertView.getTag();
			}

			// Clicking, the pressed state and the enabled state of the grid itself are turned off
			// on each bind.
			parent.setClickable(false);
			parent.setPressed(false);
			parent.setEnabled(false);

			handler.image.setRectAdius(12); // 设置四个角的半径
			handler.image.setTag(mList.get(position).toString());

			// Every cell takes the fixed width and height supplied by the ImageSizeUtil singleton.
			int bw = ImageSizeUtil.getInstance(OrderListActivity.this)
					.getOrderlist_img_w();
			int bh = ImageSizeUtil.getInstance(OrderListActivity.this)
					.getOrderlist_img_h();

			ViewGroup.LayoutParams mLayoutParams = handler.image
					.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			handler.image.setLayoutParams(mLayoutParams);

			// Loads through the orderFDL holder, the same one whose bitmaps are cleared when this
			// screen is left.
			ImageLoaderUtils.displayImage(mList.get(position)
					.toString(), handler.image, options,
					MyBaseApplication.orderFDL);

			return convertView;
		}
	}

	/**
	 * Posts the order number to seeAlreadyReplyOrder.cgi. The reply is only logged and parsed,
	 * with nothing updated on screen, and a network failure shows the usual toast.
	 */
	private void getRead(final String orderNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo);
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (null != result) {
					ViewUtil.showLog(result);
					try {
						ArrayList<OrderEntity> temp = new ArrayList<OrderEntity>();
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getString("result").equals("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(OrderListActivity.this, getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "seeAlreadyReplyOrder.cgi",
				param.getMapByEntity(param, map));
	}
}
