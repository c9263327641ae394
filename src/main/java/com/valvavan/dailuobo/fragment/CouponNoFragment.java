/*
 * Shows the signed-in user's coupons as a paged list with pull-to-refresh and auto load-more,
 * fetched by POST from getUserCouponList.cgi with type "1". getListData resets to page 1 and
 * replaces the list, while getListMoreData requests the next page and appends it. Both update the
 * shared page and sumpage fields and the arrayList that the adapter shows. When the server answers
 * with code 1001 or 1003, a dialog clears the stored login flag and token and opens LoginActivity
 * for a result. A result code of 1 from that activity reloads the first page.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.CouponEntity;
import com.valvavan.dailuobo.util.HttpHelper;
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

public class CouponNoFragment extends BaseFragment {
	private CustomListView listView;
	private ArrayList<CouponEntity> arrayList;
	private MyListAdapter adapter;
	/**
	 * Page most recently confirmed by the server, or the page being requested while a load-more is
	 * in flight.
	 */
	private int page = 1;
	/**
	 * Total page count reported by the server; comparing it with page decides whether load-more
	 * stays enabled.
	 */
	private int sumpage = 1;
	private LinearLayout noDataLayout;
	private TextView noDataTV;
	/**
	 * Set once the view is built, so lazyLoad does nothing until initView has assigned listView
	 * and the adapter.
	 */
	private boolean isPrepared = false;

	@Override
	protected void lazyLoad() {
		// Without this guard an early lazyLoad would reach listView and the adapter before they
		// exist.
		if(isPrepared){
			getListData();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_coupon, null);
		initView(view);
		setLinstener();
		// The flag must be set before this first fetch so later lazyLoad calls also fetch.
		isPrepared = true;
		getListData();
		return view;
	}
	
	private void initView(View view) {
		noDataLayout = (LinearLayout) view.findViewById(R.id.nodata_layout);
		noDataTV = (TextView) view.findViewById(R.id.nodata_layout_txt);
		noDataTV.setText("无可使用优惠券");
		listView = (CustomListView) view.findViewById(R.id.coupon_list);
		arrayList = new ArrayList<CouponEntity>();
		adapter = new MyListAdapter(getActivity(), arrayList);
		listView.setAdapter(adapter);
		// Refresh and load-more are enabled here, but getListData later turns load-more off once
		// the last page is reached.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.setFooterViewInVisible();
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 0);
	}
	
	private void setLinstener(){
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				getListData();
			}});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				// The page is advanced before the request because getListMoreData sends the
				// current value of page as currentPage.
				page++;
				getListMoreData();
			}});
	}
	
	/**
	 * The code must parse as an int, and callers only pass "1001" or "1003". Any other value
	 * leaves the message text unset and the button without an action.
	 */
	public void showUserStatusDialog(String code) {
		final Dialog mDialog = new Dialog(getActivity(),
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_btn);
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
					// Codes 1001 and 1003 are handled the same way: logged-in flag false, token
					// emptied, then login is started with C.ResultCode so onActivityResult can
					// reload.
					ToolSharePerference.putBooleanData(getActivity(),
							C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(),
							C.fileconfig, C.TOKEN, "");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(getActivity(),
							C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(),
							C.fileconfig, C.TOKEN, "");
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent2, C.ResultCode);
					mDialog.dismiss();
					break;
				}
			}
		});
		mDialog.setContentView(mDialogContentView);
		// The dialog can't be dismissed by back or an outside tap, so its button is the only way
		// out.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == C.ResultCode) {
			// Only result code 1 triggers a reload; other results from LoginActivity leave the
			// list as it was.
			if (resultCode == 1) {
				getListData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getListData() {
		// Every full reload starts from page 1, whatever page load-more had reached.
		page = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page + "");
		map.put("type", "1");
		CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty response is turned into null so onPostExecute takes the network-error
				// toast branch.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The task may finish after the fragment is detached, when getActivity and
				// getResources are no longer usable.
				if (!isAdded()) {
					return;
				}
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						// A fresh list is made so that on a failure reply the adapter is handed an
						// empty list and shows nothing.
						arrayList = new ArrayList<CouponEntity>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							JSONObject mGson = new JSONObject(
									jsonObject.getString("data"));
							// The data object is parsed three times, once for each value read:
							// pageCount, currentPage and couponList.
							sumpage = mGson.getInt("pageCount");
							mGson = new JSONObject(jsonObject.getString("data"));
							page = mGson.getInt("currentPage");
							Type listType = new TypeToken<ArrayList<CouponEntity>>() {
							}.getType();
							Gson gson = new Gson();
							mGson = new JSONObject(jsonObject.getString("data"));
							arrayList = gson.fromJson(mGson
									.getString("couponList"), listType);
							// After this call the adapter holds the same list object as arrayList,
							// which getListMoreData relies on when it appends.
							adapter.setListData(arrayList);
							listView.onRefreshComplete();
							// For example, currentPage 2 with pageCount 2 turns load-more off and
							// hides the footer; currentPage 1 with pageCount 3 keeps it on.
							if (page >= sumpage) {
								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();
							} else {
								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}
						} else {
							// Any non-success reply hides the list and shows the "no usable
							// coupons" layout, even when a login dialog follows.
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							adapter.setListData(arrayList);
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code")
											.equals("1003")) {
								showUserStatusDialog(jsonObject
										.getString("code"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(getActivity(),
							getResources().getString(R.string.error_visit),
							0);
				}
				// The refresh header is closed on every path, including parse exceptions and
				// network failure.
				listView.onRefreshComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url + "getUserCouponList.cgi",
				param.getMapByEntity(param, map));
	}
	
	/**
	 * Sends the already-incremented page number; results are appended to arrayList instead of
	 * replacing it.
	 */
	private void getListMoreData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page + "");
		map.put("type", "1");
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
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				// Undoes the increment from onLoadMore, so after a failed or rejected request page
				// is back at the last loaded page and the next attempt asks for the same page
				// again. On success the server's currentPage overwrites it.
				page--;
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							JSONObject mGson = new JSONObject(
									jsonObject.getString("data"));
							sumpage = mGson.getInt("pageCount");
							mGson = new JSONObject(jsonObject.getString("data"));
							page = mGson.getInt("currentPage");
							ArrayList<CouponEntity> lstbank1 = new ArrayList<CouponEntity>();
							Type listType = new TypeToken<ArrayList<CouponEntity>>() {
							}.getType();
							Gson gson = new Gson();
							mGson = new JSONObject(jsonObject.getString("data"));
							lstbank1 = gson.fromJson(mGson
									.getString("couponList"), listType);

							// Appending in place works because arrayList and the adapter's list
							// are the same object after the last full load.
							for (CouponEntity e : lstbank1) {
								arrayList.add(e);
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
							// Unlike the full reload, a rejected page here keeps the list visible
							// and shows a data-error toast for codes other than 1001 and 1003.
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code")
											.equals("1003")) {
								showUserStatusDialog(jsonObject
										.getString("code"));
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.error_data),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(getActivity(),
							getResources().getString(R.string.error_visit),
							0);
				}
				// The load-more footer is released on every path so another load-more can fire.
				listView.onLoadMoreComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getUserCouponList.cgi",
				param.getMapByEntity(param, map));
	}
	
	/**
	 * The adapter keeps the reference it is given instead of copying it, so changes made to that
	 * list appear after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<CouponEntity> mList;
		private Context mContext;

		public MyListAdapter(Context context, ArrayList<CouponEntity> list) {
			mList = new ArrayList<CouponEntity>();
			mContext = context;
			mList = list;
		}

		/**
		 * Replaces the backing list and redraws; passing the same object again just forces a
		 * redraw.
		 */
		public void setListData(ArrayList<CouponEntity> list) {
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
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_coupon, null);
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
				holder.rightLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_right_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.moneyTV.setText(mList.get(position).getCouponValue());
			holder.descTV.setText(mList.get(position).getCouponDesc());
			holder.dateTV.setText(mList.get(position).getCouponDate());
			holder.rightLayout.setBackgroundResource(R.drawable.coupon_list_right_fu_bg);
			// Statuses "1", "2" and "3" each set their own label text, color, size and boldness;
			// any other status only hides the image and label. The status must be non-null because
			// equals is called on it.
			String status = mList.get(position).getCouponStatus();
			if (status.equals("1")) {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.typeTV.setText("点击领取");
				holder.typeTV.setTextColor(getResources().getColor(R.color.light_red_color));
				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				holder.typeTV.getPaint().setFakeBoldText(false); 
			} else if (status.equals("2")) {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.typeTV.setText("已领取");
				holder.typeTV.setTextColor(getResources().getColor(R.color.white));
				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				holder.typeTV.getPaint().setFakeBoldText(true);
			} else if (status.equals("3")) {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
				holder.typeTV.setText("抢完啦");
				holder.typeTV.setTextColor(getResources().getColor(R.color.light_red_color));
				holder.typeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				holder.typeTV.getPaint().setFakeBoldText(true);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.typeTV.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the child views of one row so getView can rebind a recycled row directly.
	 */
	static class ViewHolder {
		public TextView moneyTV;
		public TextView descTV;
		public TextView dateTV;
		public TextView typeTV;
		public ImageView imageView;
		public LinearLayout rightLayout;
	}
}
