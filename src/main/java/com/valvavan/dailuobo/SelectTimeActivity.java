/*
 * Lists pickup time slots from getTimeList.cgi for a given type and returns the slot the user
 * picks. initData reads the current time and the type from the intent extras. getListData fetches
 * the list in an AsyncTask, from the server when the device is online (caching the reply under an
 * MD5 key) or from the cache when offline. onPostExecute parses the reply with Gson and pre-marks
 * the slot whose time matches the current one. Tapping an open slot marks it alone, redraws the
 * list and returns its time and id with result code 1. MyListAdapter draws each slot, tagging full
 * slots (status "1") and showing the selection mark.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.TimeEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectTimeActivity extends SuperActivity{
	/**
	 * Selection state lives in each TimeEntity's selected flag, which the click handler sets and
	 * getView reads.
	 */
	private ArrayList<TimeEntity> arrayList = new ArrayList<TimeEntity>();
	private ListView listView;
	private MyListAdapter adapter;
	/**
	 * Time passed in as "time". After loading, any slot whose pickupTime equals it is pre-marked
	 * as selected.
	 */
	String timestr="";
	/**
	 * Sent as the request's "type" field. It stays "1" only when the intent carries no extras.
	 */
	String type="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selecttime);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		// The load starts directly from onCreate, after initView has created the adapter that
		// onPostExecute updates.
		getListData();
	}
	private void initData(){
		if(getIntent().getExtras()!=null){
			timestr = getIntent().getExtras().getString("time");
			type = getIntent().getExtras().getString("type");
		}
	}
	private void initBar(){
		RelativeLayout top = (RelativeLayout)findViewById(R.id.topbar);
		TextView titleTV = (TextView)top.findViewById(R.id.top_title);
		titleTV.setText("选择收货时间");
		LinearLayout backLL = (LinearLayout)top.findViewById(R.id.btn_back_layout);
		backLL.setVisibility(View.VISIBLE);
		TextView backTV = (TextView)top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		backLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView(){
		listView = (ListView)findViewById(R.id.selecttime_list);
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
	}
	private void setLinstener(){
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A slot with status "1" ignores the tap, and getView shows it as full.
				if(arrayList.get(position).getPickupStatus().equals("1")){
				}else {
					// Every flag is cleared before one is set, so only one slot shows as selected.
					// For example, tapping row 2 while row 0 was pre-marked leaves only row 2
					// marked.
					int all = arrayList.size();
					for(int i=0;i<all;i++){
						arrayList.get(i).setSelected(false);
					}
					arrayList.get(position).setSelected(true);
					adapter.setListData(arrayList);
					// The result is posted to run after this click handler returns, rather than
					// inline, so the adapter refresh is queued first.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent it = new Intent();
							it.setClass(SelectTimeActivity.this, OrderDetialActivity.class);
							Bundle bd = new Bundle();
							// Reads the arrayList field when the runnable runs, so it uses the
							// list that was current at that time.
							bd.putString("time", arrayList.get(position).getPickupTime());
							bd.putString("id", arrayList.get(position).getPickupId());
							it.putExtras(bd);
							setResult(1, it);
							finish();
						}
					}, 0);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request C.ResultCode with result code 1 triggers a reload of the slot list.
		if(requestCode==C.ResultCode){
			if(resultCode==1){
				getListData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getListData(){
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String,String> map = new HashMap<String, String>();
		map.put("type", type);
		final CommonParam param = new CommonParam(this);
		
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				if(param.isNetworkConnected(SelectTimeActivity.this)){//网络
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The reply is cached under the MD5 of the endpoint name, and offline loads
					// read back only that cached reply.
					SqlHander.getInstance(SelectTimeActivity.this).insertCach(MD5.getMD5("getTimeList.cgi"), response);
					SqlHander.getInstance(SelectTimeActivity.this).close();
				}else{//本地
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(SelectTimeActivity.this).selectJSONString(MD5.getMD5("getTimeList.cgi"));
					SqlHander.getInstance(SelectTimeActivity.this).close();
				}
				// An empty reply becomes null, so onPostExecute shows the error toast instead of
				// trying to parse it.
				if(response == null || response.equals("")){
					response = null;
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result == null){
					MyToast.showToastOffNet(SelectTimeActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}else {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The list is reset before the result check, so any non-success reply
						// leaves it empty.
						arrayList = new ArrayList<TimeEntity>();
						if(jsonObject.getString("result").equals("success")){
							Type dataType = new TypeToken<ArrayList<TimeEntity>>(){}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(jsonObject.getString("data"), dataType);
							int all = arrayList.size();
							for(int i=0;i<all;i++){
								// A slot matches only on an exact string match. If timestr is
								// "9:00" and the slots are "8:00" and "9:00", only the second one
								// is marked.
								if(arrayList.get(i).getPickupTime().equals(timestr)){
									arrayList.get(i).setSelected(true);
								}
							}
							adapter.setListData(arrayList);
						}else {
							// On a non-success reply, a new adapter over the empty list replaces
							// the old one, which clears the rows.
							adapter = new MyListAdapter(SelectTimeActivity.this, arrayList);
							listView.setAdapter(adapter);
							// Codes 1001 and 1003 go to ViewUtil's user status dialog, and any
							// other code shows the error_data toast.
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(SelectTimeActivity.this, jsonObject.getString("code"));
							}else {
								Toast.makeText(SelectTimeActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If the JSONObject constructor threw, the previous list stays. Otherwise
						// the empty or partly built list is shown.
						adapter.setListData(arrayList);
					}
				}
				// This list has no refresh header, so only the dialog needs closing. Dismiss
				// errors are ignored.
				try {dialog.dismiss();} catch (Exception e) {}
				super.onPostExecute(result);
			}
		};
		task.execute(C.Url+"getTimeList.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * Adapter that draws each TimeEntity with its pickup time, a full-slot note and a selection
	 * image.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<TimeEntity> mList = new ArrayList<TimeEntity>();
		
		public MyListAdapter(Context context,ArrayList<TimeEntity> list){
			mContext = context;
			mList = list;
		}
		public void setListData(ArrayList<TimeEntity> list){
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
			if(convertView==null){
				// Rows reuse the list_item_selectsex layout, which provides the title and
				// selection image views.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_selectsex, null);
			}
			TextView nameTV = (TextView)convertView.findViewById(R.id.list_item_title);
			ImageView selectIV = (ImageView)convertView.findViewById(R.id.list_item_select_image);
			nameTV.setText(mList.get(position).getPickupTime());
			// Both branches set the text color because a recycled row may keep the color of a slot
			// it showed before. setText above already resets the text.
			if(mList.get(position).getPickupStatus().equals("1")){
				nameTV.append("(预约满，请选择其他时间)");
				nameTV.setTextColor(getResources().getColor(R.color.time_selected));
			}else {
				nameTV.append("");
				nameTV.setTextColor(getResources().getColor(R.color.time_select));
			}
			// The selection image is set in both branches for the same reason, so a reused row
			// never keeps an earlier slot's mark.
			if(mList.get(position).isSelected()){
				selectIV.setBackgroundResource(R.drawable.list_selected_bg);
			}else {
				selectIV.setBackgroundResource(R.drawable.list_select_bg);
			}
			return convertView;
		}
	}
}
