/*
 * Shows a pull-to-refresh list of residential areas (小区) fetched from getStoreResidence.cgi and
 * hands the tapped one back to the calling screen. onCreate builds the top bar and the list, then
 * getListData runs an AsyncTask that posts to the server when the device is online and caches the
 * reply, or reads the cached reply when it is offline. onPostExecute parses the JSON with Gson
 * into the arrayList field and passes it to MyListAdapter. The item click handler reads that same
 * field to put the area id and name into the result intent.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.AddressEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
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

//选择小区
public class SelectShopActivity extends SuperActivity{

	/**
	 * Pull-to-refresh list, configured in initView; setLinstener hooks its refresh to getListData.
	 */
	private CustomListView listView;
	/**
	 * Backing data for the rows, replaced by a new list on every completed load. The click handler
	 * reads whichever list is current when the tap happens.
	 */
	private ArrayList<AddressEntity> arrayList = new ArrayList<AddressEntity>();
	private MyListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selectshop);
		initData();
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
		initView();
		setLinstener();
	}
	private void initData(){
		
	}
	private void initBar(){
		RelativeLayout top = (RelativeLayout)findViewById(R.id.topbar);
		TextView titleTV = (TextView)top.findViewById(R.id.top_title);
		titleTV.setText("选择小区");
		LinearLayout backLL = (LinearLayout)top.findViewById(R.id.btn_back_layout);
		backLL.setVisibility(View.VISIBLE);
		TextView backTV = (TextView)top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		// The second setText overrides the first, so the back label ends up empty while the back
		// layout stays clickable.
		backTV.setText("");
		backLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView(){
		listView = (CustomListView)findViewById(R.id.selectshop_list);
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		// Pull-down refresh is enabled and load-more is disabled, so each reload fetches and
		// replaces the whole list rather than appending pages.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		// A zero-delay post queues the first load on the main thread, so it runs only after
		// onCreate and setLinstener have returned.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getListData();
			}
		}, 0);
	}
	private void setLinstener(){
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListData();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent it = new Intent();
				it.setClass(SelectShopActivity.this, AddAddressActivity.class);
				Bundle bd = new Bundle();
				// The click position is one ahead of the arrayList index: row position 1 reads
				// arrayList index 0.
				bd.putString("areaId", arrayList.get(position-1).getDoorAreaId());
				bd.putString("area", arrayList.get(position-1).getDoorArea());
				it.putExtras(bd);
				// Result code 1 carries the areaId and area extras back to the caller, and finish
				// closes this screen.
				setResult(1, it);
				finish();
			}
		});
	}
	/**
	 * Shows a progress dialog, fetches the area list off the main thread, then updates the adapter
	 * and ends the refresh on the main thread.
	 */
	private void getListData(){
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		// Nothing is put into this map, so the request body holds only what getMapByEntity builds
		// from param.
		Map<String,String> map = new HashMap<String, String>();
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				if(param.isNetworkConnected(SelectShopActivity.this)){//网络
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The reply is cached under the MD5 of the endpoint name, which is the same
					// key the offline branch reads below. An offline start can only show data
					// saved by an earlier online load.
					SqlHander.getInstance(SelectShopActivity.this).insertCach(MD5.getMD5("getStoreResidence.cgi"), response);
					SqlHander.getInstance(SelectShopActivity.this).close();
				}else{//本地
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(SelectShopActivity.this).selectJSONString(MD5.getMD5("getStoreResidence.cgi"));
					SqlHander.getInstance(SelectShopActivity.this).close();
				}
				// An empty reply is turned into null so that onPostExecute treats it the same as
				// no data and shows the error toast.
				if(response == null || response.equals("")){
					response = null;
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result == null){
					MyToast.showToastOffNet(SelectShopActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}else {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The list is reset before the result check, so a non-success reply ends
						// with an empty list.
						arrayList = new ArrayList<AddressEntity>();
						if(jsonObject.getString("result").equals("success")){
							Type dataType = new TypeToken<ArrayList<AddressEntity>>(){}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(jsonObject.getString("data"), dataType);
							adapter.setListData(arrayList);
						}else {
							Toast.makeText(SelectShopActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT).show();
							// On a non-success reply, a fresh adapter over the empty list is set,
							// which clears the rows.
							adapter = new MyListAdapter(SelectShopActivity.this, arrayList);
							listView.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// What shows here depends on where parsing failed. If the JSONObject
						// constructor throws, the previous list is kept. If a later step throws,
						// the empty list from the reset is shown.
						adapter.setListData(arrayList);
					}
				}
				// Runs on every path, so the refresh header is always released.
				listView.onRefreshComplete();
				// Any exception from dismissing the dialog is swallowed, so the rest of
				// onPostExecute still runs.
				try {dialog.dismiss();} catch (Exception e) {}
				super.onPostExecute(result);
			}
		};
		// params[0] is the full URL and params[1] is the encoded request body read by
		// doInBackground.
		task.execute(C.Url+"getStoreResidence.cgi",param.getMapByEntity(param, map));
	}
	/**
	 * Adapter that draws each AddressEntity as a single title row showing its door area.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<AddressEntity> mList = new ArrayList<AddressEntity>();
		
		public MyListAdapter(Context context,ArrayList<AddressEntity> list){
			mContext = context;
			mList = list;
		}
		/**
		 * Stores the given list itself, not a copy, and redraws the rows.
		 */
		public void setListData(ArrayList<AddressEntity> list){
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
			// Recycled rows are reused, and only the title is set, so nothing else needs
			// resetting.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_selectshop, null);
			}
			TextView titleTV = (TextView)convertView.findViewById(R.id.list_item_title);
			titleTV.setText(mList.get(position).getDoorArea());
			return convertView;
		}
	}
}
