/*
 * Shows the signed-in user's status-2 orders one per ViewPager page. Each page holds the pickup
 * code, pickup time, store name and first image, plus a link to that order's detail screen. The
 * host activity must implement HanderGetFoodListener. After each successful load it gets the order
 * count in preferences and a call with 0; the empty page's button calls it with 1. Loading starts
 * in onCreateView if the fragment is already visible, or in lazyLoad once the views exist. A
 * background task fetches and caches the list, or reads the cache offline, and showData then shows
 * either the pager or the empty layout.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.DoorOrderDetailActivity;
import com.valvavan.dailuobo.OrderDetialActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.OrderEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 取货页（MainActivity 第 4 个标签）：待取货订单（status 2）每单一页，显示取货码。
 * 由订单页打开时停在宿主 intent 中 orderID 对应的订单上。
 */
public class GetFoodFragment extends BaseFragment {
	private LinearLayout dataLayout, noDataLayout;
	private TextView countTV;
	private ViewPager viewPager;
	/**
	 * Shared by the pager adapter and showCount; each load replaces it with a new list rather than
	 * changing it in place, and it outlives a recreated view.
	 */
	private ArrayList<OrderEntity> arrayList = new ArrayList<OrderEntity>();
	private MyPagerAdapter adapter;
	private HanderGetFoodListener listener;
	/**
	 * Order number from the host's intent extras; stays null when the host was started without
	 * extras.
	 */
	private String orderID;
	/**
	 * Set only after initView, so lazyLoad does nothing while the views loadData and showData
	 * touch are still null.
	 */
	private boolean isPrepared = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 宿主必须实现 HanderGetFoodListener
		listener = (HanderGetFoodListener) activity;
		if (activity.getIntent().getExtras() != null) {
			orderID = activity.getIntent().getExtras().getString("orderID");
		}
	}

	@Override
	protected void lazyLoad() {
		if (isPrepared) {
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_getfood, null);
		initBar(view);
		initView(view);
		isPrepared = true;
		// 作为当前标签打开时（如从订单页"去取货"进入），setUserVisibleHint 先于视图创建，这里补加载
		if (getUserVisibleHint()) {
			loadData();
		}
		return view;
	}

	private void initBar(View view) {
		TextView titleTV = (TextView) ((RelativeLayout) view.findViewById(R.id.topbar)).findViewById(R.id.top_title);
		titleTV.setText("取货");
	}

	private void initView(View view) {
		dataLayout = (LinearLayout) view.findViewById(R.id.getfood_data_layout);
		noDataLayout = (LinearLayout) view.findViewById(R.id.getfood_nodata_layout);
		countTV = (TextView) view.findViewById(R.id.main_getfood_count);
		viewPager = (ViewPager) view.findViewById(R.id.main_getfood_vp);
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				showCount(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 去逛逛：回到首页
		view.findViewById(R.id.getfood_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFoodNum(1);
			}
		});
		// Shows whatever arrayList already holds: the empty page on first creation, or the last
		// loaded orders when the view is rebuilt.
		showData();
	}

	private void loadData() {
		if (ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)) {
			getListData();
		} else {
			// A signed-out user sees the empty page without any request.
			arrayList = new ArrayList<OrderEntity>();
			showData();
		}
	}

	private void getListData() {
		// Asks for the first page of status-2 orders only.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		map.put("status", "2");
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			// Captured when the task is built, so the background thread does not call getActivity
			// after the fragment detaches.
			private final Context context = getActivity();
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				// 有网络时取网络数据并缓存，无网络时用缓存，取货码离线也能出示
				if (param.isNetworkConnected(context)) {
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// Each network reply, even an empty one, overwrites the cache under the same
					// key the offline branch reads.
					SqlHander.getInstance(context).insertCach(MD5.getMD5("getOrderGoods.cgi?status=2"), response);
					SqlHander.getInstance(context).close();
				} else {
					response = SqlHander.getInstance(context).selectJSONString(MD5.getMD5("getOrderGoods.cgi?status=2"));
					SqlHander.getInstance(context).close();
				}
				// An empty body, from the network or a missing cache entry, is handled as no
				// answer.
				if (response == null || response.equals("")) {
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// Once the fragment is detached, getActivity and getResources below would have no
				// activity, so a late reply is dropped.
				if (!isAdded()) {
					return;
				}
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<OrderEntity>>() {
							}.getType();
							// The list sits as a JSON string under data.dataList. Gson builds a
							// new ArrayList, which becomes the adapter's data.
							arrayList = new Gson().fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), listType);
							showData();
							// Stored as text, e.g. "3" for three orders, before the host is told
							// with 0 to refresh its count.
							ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.foodNum, arrayList.size() + "");
							listener.showFoodNum(0);
						} else if (jsonObject.getString("code").equals("1001")
								|| jsonObject.getString("code").equals("1003")) {
							ViewUtil.showUserStatusDialog(getActivity(), jsonObject.getString("code"));
						} else {
							// A failed result whose code is neither 1001 nor 1003 only shows a
							// toast; the list on screen stays as it was.
							Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		}.execute(C.Url + "getOrderGoods.cgi", param.getMapByEntity(param, map));
	}

	// 有订单显示翻页，否则显示"去逛逛"
	private void showData() {
		// Runs before setCurrentItem so the pager already knows the new page count.
		adapter.notifyDataSetChanged();
		if (arrayList.size() > 0) {
			dataLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			int index = 0;
			// Picks the last order whose number equals orderID. With no match, or a null orderID,
			// it stays on page 0.
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).getOrderNo().equals(orderID)) {
					index = i;
				}
			}
			viewPager.setCurrentItem(index);
			// Called directly because setCurrentItem on the page already shown does not fire
			// onPageSelected.
			showCount(viewPager.getCurrentItem());
		} else {
			dataLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showCount(int position) {
		// Shows the page out of the total, e.g. position 0 of 3 orders gives "1/3".
		countTV.setText((position + 1) + "/" + arrayList.size());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 订单详情里退款等操作成功后返回 1，重新加载
		if (requestCode == 0 && resultCode == 1) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 数据变化后重建所有页
		@Override
		public int getItemPosition(Object object) {
			// With POSITION_NONE, notifyDataSetChanged drops every page and instantiateItem
			// rebuilds each one from the new list.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final OrderEntity entity = arrayList.get(position);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpage_item_getfood, null);
			TextView codeTV = (TextView) view.findViewById(R.id.viewpage_item_code);
			TextView timeTV = (TextView) view.findViewById(R.id.viewpage_item_time);
			TextView nameTV = (TextView) view.findViewById(R.id.viewpage_item_name);
			ImageView imageView = (ImageView) view.findViewById(R.id.viewpage_item_image);
			TextView clickTV = (TextView) view.findViewById(R.id.viewpage_item_click);
			codeTV.setText(entity.getPickupCode());
			timeTV.setText(entity.getPickupTime());
			nameTV.setText(entity.getStoreName());
			// orderImgUrl 为逗号分隔的图片地址，显示第一张
			ImageLoader.getInstance().displayImage(entity.getOrderImgUrl().split(",")[0], imageView);
			clickTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Order type "1" opens OrderDetialActivity; any other value, null included,
					// opens DoorOrderDetailActivity.
					if ("1".equals(entity.getOrderType())) {
						intent.setClass(getActivity(), OrderDetialActivity.class);
					} else {
						intent.setClass(getActivity(), DoorOrderDetailActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putInt("index", 2);
					bundle.putString("orderId", entity.getOrderNo());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface HanderGetFoodListener {
		// 0-刷新待取数目，1-回到首页
		void showFoodNum(int index);
	}
}
