/*
 * Shows a paged list of service records that are fetched from serviceList.cgi and displayed in a
 * CustomListView with pull-to-refresh and automatic load-more. getListData requests page 1 and
 * replaces the list. getListMoreData requests the page after the current one and appends to it.
 * Both share arrayList, page, sumPage and adapter, and both update the list footer from page and
 * sumPage when a response arrives. The item-click and top-right handlers both start their
 * activities with request code 0, and a result code of 1 from either one reloads page 1.
 */
package com.valvavan.dailuobo;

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
import com.valvavan.dailuobo.entity.ServiceEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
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

public class ServiceActivity extends SuperActivity {
	private CustomListView listView;
	private LinearLayout noDataLayout;
	private MyListAdapter adapter;
	/**
	 * Shared with the adapter by reference. getListData swaps in a new list on success, and
	 * getListMoreData appends to whichever list is current, so the adapter sees appended rows
	 * after the next notify.
	 */
	private ArrayList<ServiceEntity> arrayList = new ArrayList<ServiceEntity>();
	/**
	 * page holds the server's currentPage and sumPage holds its pageCount. They start at 1 and 0,
	 * so if the first load fails, page>=sumPage holds and the footer shows the no-data state.
	 */
	private int page = 1;
	private int sumPage = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_service);
		StatusBarUtil.setStatusBarColors(ServiceActivity.this,getResources().getColor(R.color.test));
		initData();
		initBar();
		// Runs after initView, since the listeners attach to listView, which initView assigns.
		initView();
		setLinstener();
	}
	
	private void initData(){
		
	}
	
	@SuppressWarnings("deprecation")
	private void initBar(){
		RelativeLayout bar = (RelativeLayout)this.findViewById(R.id.topbar);
		TextView titleTV = (TextView) bar.findViewById(R.id.top_title);
		titleTV.setText("售后服务");
		LinearLayout backLayout = (LinearLayout) bar.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) bar.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout editLayout = (LinearLayout) bar.findViewById(R.id.top_right_layout);
		View.OnClickListener editlinster = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServiceActivity.this, OrderListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index",5);
				bundle.putInt("type",4);
				intent.putExtras(bundle);
				// Uses request code 0, which onActivityResult checks before reloading.
				startActivityForResult(intent,0);
	        }
		};
		ImageView editIV = (ImageView) bar.findViewById(R.id.top_right_image);
		editIV.setImageDrawable(getResources().getDrawable(R.drawable.top_addservice_click_style));
		editIV.setVisibility(View.VISIBLE);
		editLayout.setOnClickListener(editlinster);
	}
	private void initView(){
		listView = (CustomListView) this.findViewById(R.id.service_list);
		noDataLayout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		// Both views stay hidden until the first response decides whether the list or the empty
		// layout appears.
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		adapter = new MyListAdapter(ServiceActivity.this,arrayList);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		// Posting with zero delay defers the first load to a later main-thread message, so it runs
		// after onCreate has finished, including setLinstener.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getListData();
			}
		},0);
	}
	private void setLinstener(){
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListData();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getListMoreData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ServiceActivity.this, ServiceDetailActivity.class);
				Bundle bundle = new Bundle();
				// The list reports positions one higher than arrayList indices, so position 1
				// reads arrayList.get(0).
				bundle.putString("serviceNo",arrayList.get(position - 1).getServiceNo());
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both activities started from here use request code 0, and a result code of 1 from either
		// one refreshes the list from page 1.
		if(requestCode == 0 && resultCode == 1){
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Always requests page 1 and replaces the current data rather than appending. A parse
	 * exception is printed and skipped, and control still reaches the footer update below.
	 */
	private void getListData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		CommonParam common = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				// arg0[0] is the URL and arg0[1] is the encoded parameters passed to execute. An
				// empty body is turned into null so that onPostExecute needs a single check.
				String result =HttpHelper.sendRequestPost(arg0[0], arg0[1]);
				if(result==null||result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							JSONObject item = new JSONObject(jsonObject.getString("data"));
							page = item.getInt("currentPage");
							// page and sumPage both come from the same "data" object. For example,
							// currentPage 1 with pageCount 3 leaves load-more enabled below.
							sumPage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							Type type = new TypeToken<ArrayList<ServiceEntity>>(){}.getType();
						    Gson gson = new Gson();
						    // Rebinds the field to the freshly parsed list, so the adapter and
						    // later appends from getListMoreData work on the same list object.
						    arrayList= gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), type);
							adapter.setListData(arrayList);
							listView.onRefreshComplete();
						}else{
							listView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							// On a non-success result, a new empty list and adapter replace the
							// old ones, and load-more is switched off before the footer logic
							// runs.
							arrayList = new ArrayList<ServiceEntity>();
							adapter = new MyListAdapter(ServiceActivity.this,arrayList);
							listView.setAdapter(adapter);
							listView.setCanLoadMore(false);
							listView.setFooterViewInVisible();
							// Only these two codes are passed to showUserStatusDialog; any other
							// code just leaves the empty layout showing.
							if(jsonObject.getString("code").equals("1001")
									||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(ServiceActivity.this, jsonObject.getString("code"));
							}
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(ServiceActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				listView.onRefreshComplete();
				// Compares the values from the last successful response. Page 3 of 3 gives the
				// no-data footer, while page 2 of 3 re-enables loading.
				if(page>=sumPage){
					listView.setFooterViewNoData();
				}else{
					listView.setCanLoadMore(true);
					listView.setFooterViewHasData();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"serviceList.cgi",common.getMapByEntity(common, params));
	}
	
	private void getListMoreData(){
		 // Asks for the next page without advancing page. A successful response then sets it
		 // to the server's currentPage.
		Map<String, String> params = new HashMap<String, String>();
		// For example, if page is 2, this asks for page 3. A failed load leaves page unchanged, so
		// the next load-more asks for page 3 again.
		params.put("page", (page+1)+"");
		CommonParam common = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				String result =HttpHelper.sendRequestPost(arg0[0], arg0[1]);
				if(result==null||result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							JSONObject item = new JSONObject(jsonObject.getString("data"));
							sumPage = new JSONObject(jsonObject.getString("data")).getInt("pageCount");
							Type type = new TypeToken<ArrayList<ServiceEntity>>(){}.getType();
						    Gson gson = new Gson();
						    list= gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("dataList"), type);
							// page is advanced only here, after dataList has parsed, so a response
							// that throws earlier leaves page untouched.
							page = item.getInt("currentPage");
						    for (ServiceEntity noticeEntity : list) {
								arrayList.add(noticeEntity);
							}
							// Passes the same list that was just appended to, so this call serves
							// only to trigger notifyDataSetChanged.
							adapter.setListData(arrayList);
							listView.onLoadMoreComplete();
						}else if(jsonObject.getString("code").equals("1001")
									||jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(ServiceActivity.this, jsonObject.getString("code"));
						}else{
							Toast.makeText(ServiceActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(ServiceActivity.this,getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				listView.onLoadMoreComplete();
				// Same page/sumPage rule as in getListData, but a remaining page shows the visible
				// footer rather than the has-data footer.
				if(page>=sumPage){
					listView.setFooterViewNoData();
				}else{
					listView.setCanLoadMore(true);
					listView.setFooterViewVisible();
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"serviceList.cgi",common.getMapByEntity(common, params));
	}
	
	/**
	 * Keeps the list reference it is given rather than a copy, so changes made to that list appear
	 * after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<ServiceEntity> mList = new ArrayList<ServiceEntity>();
		private Context mContext;

		public MyListAdapter(Context context,ArrayList<ServiceEntity> list) {
			mContext = context;
			this.mList = list;
		}
		/**
		 * Swaps the backing list and redraws. It is also called with the list already held, only
		 * to force a redraw.
		 */
		public void setListData(ArrayList<ServiceEntity> list) {
			this.mList = list;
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
			// Rows have no stable identifiers, so each row's position is used as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler viewholder;
			// Inflates and caches the row's text views only for new rows. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_servicelist, null);
				viewholder = new ViewHandler();
				viewholder.serviceNoTV = (TextView) convertView.findViewById(R.id.list_item_no);
				viewholder.statusTV = (TextView) convertView.findViewById(R.id.list_item_status);
				viewholder.dateTV = (TextView) convertView.findViewById(R.id.list_item_time);
				viewholder.contentTV = (TextView) convertView.findViewById(R.id.list_item_content);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHandler) convertView.getTag();
			}
			viewholder.serviceNoTV.setText("服务单号："+mList.get(position).getServiceNo());
			viewholder.dateTV.setText("申请时间："+mList.get(position).getApplyTime());
			viewholder.contentTV.setText(mList.get(position).getContent());
			// A status of "1" gets the in-progress label and color. Any other value gets the other
			// label and color.
			if(mList.get(position).getStatus().equals("1")){
				viewholder.statusTV.setText("处理中");
				viewholder.statusTV.setTextColor(getResources().getColor(R.color.service_ing_color));
			}else{
				viewholder.statusTV.setText("已处理");
				viewholder.statusTV.setTextColor(getResources().getColor(R.color.service_ok_color));
			}
			return convertView;
		}

	}
	/**
	 * Holds the four text views of one row, stored as that row's tag, so getView avoids repeated
	 * findViewById calls.
	 */
	final static class ViewHandler {
		public TextView serviceNoTV;
		public TextView statusTV;
		public TextView dateTV;
		public TextView contentTV;
	}

}
