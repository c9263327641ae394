/*
 * Shows a pull-to-refresh list of coupons loaded from getCouponList.cgi and lets the user claim
 * one through getCoupon.cgi. onCreate builds the title bar, the list and its refresh listener,
 * then getListData loads page 1. Each request runs on an AsyncTask whose onPostExecute, on the UI
 * thread, updates the shared arrayList and hands it to MyListAdapter. getListData receives coupons
 * grouped by expiry date, flattens the groups into one list, and flags the first coupon of each
 * group so the adapter draws a date header above it. Tapping a claimable row opens LoginActivity
 * when no token is stored, or else calls pickUp, whose success marks that row as claimed.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.CouponEntity;
import com.valvavan.dailuobo.entity.CouponListEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.CustomListView.OnRefreshListener;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PickUpCouponActivity extends SuperActivity { // 领券中心
	private CustomListView listView;
	private MyListAdapter adapter;
	/**
	 * Flat list of every coupon shown. getListData replaces it on each successful parse, while
	 * pickUp indexes into it by adapter position, so it must stay in the same order as the
	 * adapter's data.
	 */
	private ArrayList<CouponEntity> arrayList;

	private LinearLayout noDataLayout;

	/**
	 * Page number sent as currentPage. Every reload resets it to 1, and only getListMoreData
	 * overwrites it from the server reply.
	 */
	private int page = 1;
	/**
	 * Total page count from the server, compared with page to decide whether the footer allows
	 * loading more.
	 */
	private int sumpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_pickupcoupon);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(
				R.color.test));

		// Order matters: initView creates the list and adapter that setLinstener and getListData
		// use, so loading before it would reach null fields.
		initData();
		initBar();
		initView();
		setLinstener();
		getListData();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {

		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView titleTV = (TextView) top.findViewById(R.id.top_title);
		titleTV.setText("领券中心");

		// 返回按钮
		LinearLayout backLayout = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("买菜");
		backTV.setText("");
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code 1 is what the caller receives whether the user leaves through this
				// button or through the hardware back key.
				setResult(1, intent);
				PickUpCouponActivity.this.finish();
			}
		});
		// 右侧按钮
		LinearLayout rightLayout = (LinearLayout) top
				.findViewById(R.id.top_right_layout);
		TextView rightTV = (TextView) top.findViewById(R.id.top_right_txt);
		rightTV.setText("使用说明");
		rightTV.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PickUpCouponActivity.this,
						CouponUseInfoActivity.class);
				PickUpCouponActivity.this.startActivity(intent);
			}
		});
	}

	/** 返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result 1, the same as the title-bar button, and the event is
		// still passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			this.setResult(1, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload page 1 when the returning screen reports result 1. Request
		// code 0 is the one getView uses when it opens LoginActivity for a claim made without a
		// token.
		if (requestCode == C.ResultCode && resultCode == 1) {
			page = 1;
			getListData();
		}

		if (requestCode == 0 && resultCode == 1) { // 做过登录操作了
			page = 1;
			getListData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);

		listView = (CustomListView) findViewById(R.id.pickupcoupon_list);
		arrayList = new ArrayList<CouponEntity>();
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		// Only pull-to-refresh is enabled here. Load-more is turned on only by getListMoreData,
		// based on the pageCount in its reply.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);

		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 0);
	}

	private void setLinstener() {
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull always restarts at page 1, so the list is rebuilt rather than appended
				// to.
				page = 1;
				getListData();
			}
		});
	}

	/**
	 * 获取列表
	 */
	private void getListData() {
		// The progress dialog stays up for the whole request and is dismissed in onPostExecute
		// whatever the outcome.
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String, String> mapData = new HashMap<String, String>();
		// The page number is sent as a string. getMapByEntity turns the map into the second String
		// argument of execute, which doInBackground reads as params[1].
		mapData.put("currentPage", page + "");

		CommonParam commonParam = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			// 子线程中自动产生的线程，用于提交数据
			@Override
			protected String doInBackground(String... params) {
				String jsonString = HttpHelper.sendRequestPost(params[0],
						params[1]);
				// An empty body is treated the same as no reply, so onPostExecute needs a single
				// null check for a failed request.
				if (jsonString == null || jsonString.equals("")) {
					jsonString = null;
				}
				return jsonString;
			}

			protected void onPostExecute(String result) {

				if (result != null) {
					ViewUtil.showLog(result);
					try {
						// A fresh list is started before parsing. A failure reply therefore shows
						// no rows, and a parse exception shows only what was added before it was
						// thrown.
						arrayList = new ArrayList<CouponEntity>();

						JSONObject jobject = new JSONObject(result);
						if (jobject.getString("result").equals("success")) {
							noDataLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							ArrayList<CouponEntity> arrList = new ArrayList<CouponEntity>();
							// The data field is parsed as an array of CouponListEntity groups,
							// each with its own couponList and expiry date.
							Type listType = new TypeToken<ArrayList<CouponListEntity>>() {
							}.getType();

							ArrayList<CouponListEntity> temploList = gson
									.fromJson(jobject.getString("data"),
											listType);
							int size = temploList.size();
							for (int i = 0; i < size; i++) {
								// The first coupon of each non-empty group gets show=true plus the
								// group's expiry date, which getView draws as a header. Example:
								// group A with 2 coupons and group B with 1 become 3 rows, with
								// headers on rows 0 and 2.
								if (temploList.get(i).getCouponList().size() > 0) {
									temploList.get(i).getCouponList().get(0)
											.setShow(true);
									temploList
											.get(i)
											.getCouponList()
											.get(0)
											.setExpireDate(
													temploList.get(i)
															.getExpireDate());
								}
								for (CouponEntity entity : temploList.get(i)
										.getCouponList()) {
									arrayList.add(entity);

								}
							}

							adapter.setListData(arrayList);

							listView.onRefreshComplete();

						} else {
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							adapter.setListData(arrayList);
							// Codes 1001 and 1003 are passed to showUserStatusDialog. Any other
							// failure code only swaps the list for the no-data layout.
							if (jobject.getString("code").equals("1001")
									|| jobject.getString("code")
											.equals("1003")) { // 失效状态
								ViewUtil.showUserStatusDialog(
										PickUpCouponActivity.this,
										jobject.getString("code"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						adapter.setListData(arrayList);
					}

				} else {
					// A null result means no reply or an empty body. Only a toast is shown, and
					// the current rows stay.
					MyToast.showToastOffNet(
							PickUpCouponActivity.this,
							PickUpCouponActivity.this.getResources().getString(
									R.string.error_visit), 0);
				}
				// This runs on every path, so the pull-to-refresh header is always reset.
				listView.onRefreshComplete();
				try {
					// Any exception from dismiss is swallowed, so it cannot break the rest of the
					// callback.
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url + "getCouponList.cgi",
				commonParam.getMapByEntity(commonParam, mapData));
	}

	/**
	 * Fetches the page held in page and appends its coupons to arrayList, whereas getListData
	 * rebuilds the list. Here data is read as an object with pageCount, currentPage and a flat
	 * couponList, and no header flag or expiry date is set on the appended items.
	 */
	private void getListMoreData() {
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("currentPage", page + "");

		CommonParam commonParam = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			// 子线程中自动产生的线程，用于提交数据
			@Override
			protected String doInBackground(String... params) {
				String jsonString = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (jsonString == null || jsonString.equals("")) {
					jsonString = null;
				}
				return jsonString;
			}

			protected void onPostExecute(String result) {

				if (result != null) {
					ViewUtil.showLog(result);
					try {

						JSONObject jobject = new JSONObject(result);
						if (jobject.getString("result").equals("success")) {
							// page and sumpage are taken from the reply rather than the request,
							// so the next call continues from the page the server reports.
							sumpage = new JSONObject(jobject.getString("data"))
									.getInt("pageCount");
							page = new JSONObject(jobject.getString("data"))
									.getInt("currentPage");

							Gson gson = new Gson();
							ArrayList<CouponEntity> arrList = new ArrayList<CouponEntity>();
							Type listType = new TypeToken<ArrayList<CouponEntity>>() {
							}.getType();

							ArrayList<CouponEntity> templ = gson.fromJson(
									new JSONObject(jobject.getString("data"))
											.getString("couponList"), listType);

							for (CouponEntity temp : templ) {
								arrayList.add(temp);
							}

							adapter.setListData(arrayList);
							listView.onLoadMoreComplete();
							// Example: currentPage 3 with pageCount 3 disables load-more and hides
							// the footer, while 2 of 3 enables it and shows the footer.
							if (page >= sumpage) {
								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();
							} else {
								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}

						} else {
							if (jobject.getString("code").equals("1001")
									|| jobject.getString("code")
											.equals("1003")) { // 失效状态
								ViewUtil.showUserStatusDialog(
										PickUpCouponActivity.this,
										jobject.getString("code"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(
							PickUpCouponActivity.this,
							PickUpCouponActivity.this.getResources().getString(
									R.string.error_visit), 0);
				}
				// This is reached on every path, including after success, so the load-more footer
				// is always reset.
				listView.onLoadMoreComplete();
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url + "getCouponList.cgi",
				commonParam.getMapByEntity(commonParam, mapData));
	}

	/**
	 * 领取优惠券
	 */
	private void pickUp(final int position, String couponId) {
		// position must be this coupon's index in arrayList, because on success that row is marked
		// as claimed without reloading the list.
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("couponId", couponId);

		CommonParam commonParam = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			// 子线程中自动产生的线程，用于提交数据
			@Override
			protected String doInBackground(String... params) {
				String jsonString = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (jsonString == null || jsonString.equals("")) {
					jsonString = null;
				}
				return jsonString;
			}

			protected void onPostExecute(String result) {

				if (result != null) {
					ViewUtil.showLog(result);
					try {

						JSONObject jobject = new JSONObject(result);
						if (jobject.getString("result").equals("success")) {
							// Status "2" is the value getView draws as claimed, with the
							// right-side image, so the row updates locally after setListData.
							arrayList.get(position).setCouponStatus("2");
							adapter.setListData(arrayList);
							MyToast.showImageToast(
									PickUpCouponActivity.this,
									R.drawable.coupon_list_right_image,
									"领取成功", 0);
						} else {

							if (jobject.getString("code").equals("1001")
									|| jobject.getString("code")
											.equals("1003")) { // 失效状态
								ViewUtil.showUserStatusDialog(
										PickUpCouponActivity.this,
										jobject.getString("code"));
							} else if (jobject.getString("code").equals("2005")) {
								Toast.makeText(PickUpCouponActivity.this,
										jobject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PickUpCouponActivity.this,
										"领取失败", Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(
							PickUpCouponActivity.this,
							PickUpCouponActivity.this.getResources().getString(
									R.string.error_visit), 0);
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url + "getCoupon.cgi",
				commonParam.getMapByEntity(commonParam, mapData));
	}

	// 样式------------------------
	static class ViewHolder {
		public LinearLayout topLayout;
		public TextView topDateTV;

		public TextView moneyTV; // 金额
		public TextView descTV; // 描述

		public TextView dateTV; // 有效期

		public TextView typeTV; // 状态

		public ImageView imageView; // 右侧图标
	}

	/**
	 * Keeps a reference to the list it is given, so callers change rows by mutating that list and
	 * then calling setListData.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CouponEntity> mList = new ArrayList<CouponEntity>();

		public MyListAdapter(Context context, ArrayList<CouponEntity> mlist) {
			this.mContext = context;
			this.mList = mlist;
		}

		/**
		 * Replacing the reference and notifying is how every caller refreshes the rows. Passing
		 * the list that is already held just redraws it.
		 */
		public void setListData(ArrayList<CouponEntity> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int location) {
			return mList.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_pickupcoupon, null);

				holder.topLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_top_layout);
				holder.topDateTV = (TextView) convertView
						.findViewById(R.id.list_item_top_date);

				holder.moneyTV = (TextView) convertView
						.findViewById(R.id.list_item_money);
				holder.descTV = (TextView) convertView
						.findViewById(R.id.list_item_desc);

				holder.dateTV = (TextView) convertView
						.findViewById(R.id.list_item_date);

				holder.typeTV = (TextView) convertView
						.findViewById(R.id.list_item_type);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_item_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set visibility because a recycled row keeps the state of the row it
			// last showed.
			if (mList.get(position).isShow()) {
				holder.topLayout.setVisibility(View.VISIBLE);
			} else {
				holder.topLayout.setVisibility(View.GONE);
			}

			// The expiry date is set on every row, but it is visible only where show=true, which
			// getListData sets on the first coupon of each group.
			holder.topDateTV.setText(mList.get(position).getExpireDate());

			holder.moneyTV.setText(mList.get(position).getCouponValue());
			holder.descTV.setText(mList.get(position).getCouponDesc());

			holder.dateTV.setText(mList.get(position).getCouponDate()); // 有效期

			String couponStatus = mList.get(position).getCouponStatus(); // 优惠券状态  1 可领  2 已领 3 领完
			// Each status branch resets colour, size, bold and background, because a recycled row
			// may still carry another status's styling. Any status other than 1, 2 or 3 hides both
			// the label and the image, and a null status would throw here.
			if (couponStatus.equals("1")) {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.VISIBLE);
				holder.typeTV.setText("点击领取");
				holder.typeTV.setTextColor(PickUpCouponActivity.this
						.getResources().getColor(R.color.coupon_status_1_color));

				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.typeTV.getPaint().setFakeBoldText(false);

				holder.typeTV
						.setBackgroundDrawable(PickUpCouponActivity.this
								.getResources().getDrawable(
										R.drawable.coupon_btn_bg_style));
			} else if (couponStatus.equals("2")) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.typeTV.setVisibility(View.VISIBLE);
				holder.typeTV.setText("已领取");
				holder.typeTV.setTextColor(PickUpCouponActivity.this
						.getResources().getColor(R.color.white));

				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				holder.typeTV.getPaint().setFakeBoldText(true);

				holder.typeTV.setBackgroundDrawable(null);
			} else if (couponStatus.equals("3")) {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.VISIBLE);
				holder.typeTV.setText("抢完啦");
				holder.typeTV.setTextColor(PickUpCouponActivity.this
						.getResources().getColor(R.color.coupon_status_3_color));

				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				holder.typeTV.getPaint().setFakeBoldText(true);

				holder.typeTV.setBackgroundDrawable(null);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
			}

			// The listener is attached on every bind so that it captures the current position
			// rather than the one from when the view was first inflated.
			holder.typeTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ToolUtil.judgeNet(PickUpCouponActivity.this)) {
						Toast.makeText(PickUpCouponActivity.this,
								"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}
					// The status is read again at click time, so once a claim succeeds and the
					// status becomes "2", further taps do nothing.
					String tempStatus = mList.get(position).getCouponStatus(); // 优惠券状态
					if (tempStatus.equals("1")) { // 点击领取
						String token = ToolSharePerference.getStringData(
								mContext, C.fileconfig,
								C.TOKEN);
						// With no stored token the user is sent to LoginActivity with request code
						// 0, and onActivityResult reloads page 1 when login returns result 1.
						if (token.equals("")) {
							Intent intent = new Intent();
							intent.setClass(PickUpCouponActivity.this,
									LoginActivity.class);
							PickUpCouponActivity.this.startActivityForResult(
									intent, 0);
						} else {
							pickUp(position,
									mList.get(position).getCouponId());
						}
					}
				}
			});

			return convertView;
		}

	}
}
