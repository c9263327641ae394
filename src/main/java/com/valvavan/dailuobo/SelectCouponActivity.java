/*
 * Shows the user's coupons in a paged, pull-to-refresh list, and hands the chosen coupon back to
 * the screen that opened it. onCreate reads the order total from the launching intent, builds the
 * list, wires its listeners and loads page 1. Refresh goes through getListData, which replaces the
 * whole list. Load-more goes through getListMoreData, which appends to it. Both post currentPage
 * and money to the same endpoint and share the page, sumpage and arrayList fields, which they
 * rewrite from the server's answer. Tapping a coupon with status "1" ends the activity with result
 * code 1 and that coupon's details.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.CouponEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectCouponActivity extends SuperActivity  {

	private CustomListView listView;


	private MyListAdapter adapter;
	private ArrayList<CouponEntity> arrayList;


	/**
	 * Each successful response overwrites this with the server's currentPage, so the server
	 * decides which page was actually returned.
	 */
	private int page = 1;//page为变量的页数
	private int sumpage = 1;//总页数
	private String money = "";//总价格
	/**
	 * Read from the intent along with money; no request in this class sends it.
	 */
	private String couponID = "";//优惠券id

	private LinearLayout noDataLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selectcoupon);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		//获取上一个界面的数据
		initData();
		
		initBar();
		initView();
		setLinstener();
		getListData();

	}

	private void initData() {
		// Without extras, money and couponID keep their empty-string defaults, and an empty money
		// value is still posted.
		if (getIntent().getExtras()!=null) {
			money = getIntent().getExtras().getString("money");
			couponID = getIntent().getExtras().getString("couponID");
		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		((TextView) top.findViewById(R.id.top_title)).setText("选择优惠券");
		LinearLayout back = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView textView = (TextView)top.findViewById(R.id.btn_back_txt);
		textView.setText("买菜");
		textView.setText("");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code paired with result code 1 reloads the list from page 1; any other
		// result leaves the list as it is.
		if (requestCode == C.ResultCode&&resultCode==1) {
				page = 1;
				getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initView() {
		noDataLayout = (LinearLayout)findViewById(R.id.nodata_layout);
		listView = (CustomListView) findViewById(R.id.selectcoupon_list);
		arrayList = new ArrayList<>();
		// The adapter is given the same list object that arrayList points to, so the two stay
		// shared until one of them is reassigned.
		adapter = new MyListAdapter(this,arrayList);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		// 是否自动加载更多
		listView.setAutoLoadMore(true);
		// 设置是否在刷新后滚动到头
		listView.setMoveToFirstItemAfterRefresh(true);
		// 设置Footer为隐藏状态
		listView.setFooterViewInVisible();

		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 0);

	}

	private void setLinstener() {
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1, and getListData swaps in a fresh list
				// rather than appending.
				page = 1;
				getListData();
			}
		});

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is raised before the request so that it is posted as currentPage;
				// getListMoreData takes it back down when the response arrives.
				page = page + 1;
				getListMoreData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is reduced by one before indexing arrayList, so row
				// positions are one ahead of list indices; only status "1" coupons react to a tap.
				if (arrayList.get(position-1).getCouponStatus().equals("1")){
					Intent intent = new Intent();
					intent.setClass(SelectCouponActivity.this,OrderDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("coupon",arrayList.get(position-1).getCouponDesc());
					bundle.putString("value",arrayList.get(position-1).getCouponValue());
					bundle.putString("id",arrayList.get(position-1).getCouponId());
					intent.putExtras(bundle);
					// Result code 1 carries the coupon's description, value and id under the keys
					// "coupon", "value" and "id".
					setResult(1, intent);
					finish();

				}
			}
		});
	}

	/**
	 * Loads one page and replaces the list with it, showing a progress dialog until the response
	 * has been handled.
	 */
	private void getListData() {
		Dialog dlg = ViewUtil.showSendMsg(SelectCouponActivity.this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page+"");
		map.put("money",money);
		CommonParam commonParam = new CommonParam(SelectCouponActivity.this);
		AsyncTask<String, Void, String> JsStr = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String str = HttpHelper.sendRequestPost(params[0], params[1]);
				// Both a null and an empty response become null, so onPostExecute treats them the
				// same way, as a network error.
				if (str != null && !str.equals("")) {
				} else {
					str = null;
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						// The list is reset before parsing, so a failure reply leaves the adapter
						// with an empty list.
						arrayList = new ArrayList<CouponEntity>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							noDataLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
							Type arraylist1 = new TypeToken<ArrayList<CouponEntity>>(){}.getType();
							Gson gson1 = new Gson();
							arrayList = gson1.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), arraylist1);
							adapter.setListData(arrayList);
							listView.onRefreshComplete();
							// Example: pageCount 3 with currentPage 3 turns load-more off and
							// hides the footer; with currentPage 1 the footer stays visible and
							// more pages can load.
							if (page >= sumpage) {
								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();
							} else {
								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}

						} else {
							// On a non-success result the placeholder view replaces the list;
							// codes 1001 and 1003 also go to the user status dialog.
							noDataLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							adapter.setListData(arrayList);
							if (jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(SelectCouponActivity.this,jsonObject.getString("code"));
							}
						}
					} catch (Exception e) {
						// Parse errors are printed, the adapter is handed the list as parsing left it,
						// and the dialog below is still dismissed.
						e.printStackTrace();
						adapter.setListData(arrayList);
					}

				} else {
					MyToast.showToastOffNet(SelectCouponActivity.this,getResources().getString(R.string.error_visit),0);
				}

				// Runs on every path, including the error and exception paths, so the refresh
				// indicator always stops.
				listView.onRefreshComplete();
				try {
					// Any exception thrown by dismiss is swallowed, so super.onPostExecute still
					// runs.
					dlg.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		JsStr.execute(C.Url+"getUserCoupon.cgi",commonParam.getMapByEntity(commonParam, map));
	}

	/**
	 * Loads the page now held in page and appends its coupons to arrayList, keeping the rows
	 * already shown.
	 */
	private void getListMoreData() {
		Dialog dlg = ViewUtil.showSendMsg(SelectCouponActivity.this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page+"");
		map.put("money",money);
		CommonParam commonParam = new CommonParam(SelectCouponActivity.this);
		AsyncTask<String, Void, String> JsStr = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String str = HttpHelper.sendRequestPost(params[0], params[1]);
				if (str != null && !str.equals("")) {
				} else {
					str = null;
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				// Takes back the early increment. On success the server's currentPage replaces it.
				// On failure it stays lowered, so the next load-more asks for the same page again.
				// Example: page 2, a load-more sets it to 3, the request fails, page returns to 2,
				// and the next attempt requests 3 again.
				page--;
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							sumpage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data")).getInt("currentPage");
							ArrayList<CouponEntity> newArrayList = new ArrayList<CouponEntity>();
							Type arraylist1 = new TypeToken<ArrayList<CouponEntity>>(){}.getType();
							Gson gson1 = new Gson();
							newArrayList = gson1.fromJson(new JSONObject(jsonObject.getString("data")).getString("couponList"), arraylist1);
							for (CouponEntity info : newArrayList) {
								// Appends to the list from the last refresh, so items stay in
								// server page order.
								arrayList.add(info);
							}
							adapter.setListData(arrayList);

							listView.onLoadMoreComplete();
							if (page >= sumpage) {
								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();

							} else {
								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}
						} else {
							if (jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(SelectCouponActivity.this,jsonObject.getString("code"));
							}else {
								// Unlike getListData, a failure here shows a toast and keeps the
								// rows already loaded, without switching to the placeholder view.
								Toast.makeText(SelectCouponActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(SelectCouponActivity.this, "-_-! 访问数据出错啦，请稍后尝试！",0);
				}

				listView.onLoadMoreComplete();
				try {
					dlg.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		JsStr.execute(C.Url+"getUserCoupon.cgi",commonParam.getMapByEntity(commonParam, map));
	}



	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public TextView moneyTV;
		public TextView descTV;
		public TextView dateTV;
		public TextView typeTV;
		public ImageView imageView;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
	}
	class MyListAdapter extends BaseAdapter {
		/**
		 * This starting list is replaced by the constructor argument; later setListData calls swap
		 * the reference without copying.
		 */
		private ArrayList<CouponEntity> mList = new ArrayList<CouponEntity>();
		private Context mContext;

		public MyListAdapter(Context context, ArrayList<CouponEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		/**
		 * Stores the given list and notifies the ListView, which then reads its rows from that
		 * list.
		 */
		public void setListData(ArrayList<CouponEntity> list) {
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
		 * A new row is inflated only when convertView is null; recycled rows reuse their cached
		 * holder and are fully rebound below.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_coupon, null);
				holder.moneyTV = (TextView) convertView.findViewById(R.id.list_item_money);
				holder.descTV = (TextView) convertView.findViewById(R.id.list_item_desc);
				holder.dateTV = (TextView) convertView.findViewById(R.id.list_item_date);
				holder.typeTV = (TextView) convertView.findViewById(R.id.list_item_type);
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
				holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.list_item_left_layout);
				holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.list_item_right_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.moneyTV.setText(mList.get(position).getCouponValue());
			holder.descTV.setText(mList.get(position).getCouponDesc());
			holder.dateTV.setText(mList.get(position).getCouponDate());

			String status = mList.get(position).getCouponStatus();
			// Every branch resets image and type visibility, both backgrounds and the left
			// padding, so a recycled row never keeps styling from its previous coupon. Status "1"
			// uses the coloured backgrounds; "0" and any other value use the gray ones.
			if (status.equals("0")){
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_list_left_gray_bg);
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_gray_fu_bg);
				// The padding is converted from 20 dp to pixels for the current screen density
				// before it is applied.
				holder.leftLayout.setPadding(ToolUtil.dp2px(mContext,20),0,0,0);
			}else if(status.equals("1")){
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_list_left_bg);
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_fu_bg);
				holder.leftLayout.setPadding(ToolUtil.dp2px(mContext,20),0,0,0);
			}else{
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_list_left_gray_bg);
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_gray_fu_bg);
				holder.leftLayout.setPadding(ToolUtil.dp2px(mContext,20),0,0,0);
			}

			return convertView;
		}

	}
}
