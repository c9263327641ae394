/*
 * Lets the user pick a city from a list fetched from the server and returns it to the caller.
 * onCreate binds the list to an empty arrayList and starts getListData. Its AsyncTask posts the
 * common request body, parses the reply, and swaps the new list into both the field and the
 * adapter. A tap reads the city at that position from arrayList and finishes with result 1 and the
 * extras address and id. The back area finishes with no result set.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CityEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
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

//选择地区：列表来自 getCityList.cgi，返回结果 1，带 address（城市名）和 id（城市 id）
public class SelectHomeActivity extends SuperActivity {
	private ListView listView;
	/**
	 * Starts empty so the adapter shows zero rows until the request returns; on success it is
	 * replaced, not filled.
	 */
	private ArrayList<CityEntity> arrayList = new ArrayList<CityEntity>();
	private MyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selecthome);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
		initView();
		getListData();
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText("选择地区");
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.selecthome_list);
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("address", arrayList.get(position).getCityName());
				bundle.putString("id", arrayList.get(position).getCityId());
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}

	private void getListData() {
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		// No request-specific fields are sent: the empty map becomes the data member of the JSON
		// body that getMapByEntity builds.
		Map<String, String> map = new HashMap<String, String>();
		CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// params[0] is the URL and params[1] is the JSON body, in the order they are
				// passed to execute.
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty reply is turned into null, so onPostExecute treats it like a failed
				// request and shows the network error.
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
						// A reply whose result is not "success" falls through to the code checks.
						// Codes 1001 and 1003 open the user status dialog, and any other code
						// shows a data error toast.
						if (jsonObject.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<CityEntity>>(){}.getType();
							// 点击按 arrayList 取数据，列表和适配器须是同一个对象
							arrayList = new Gson().fromJson(jsonObject.getString("data"), listType);
							adapter.setListData(arrayList);
						} else if (jsonObject.getString("code").equals("1001")
								|| jsonObject.getString("code").equals("1003")) {
							ViewUtil.showUserStatusDialog(SelectHomeActivity.this, jsonObject.getString("code"));
						} else {
							Toast.makeText(SelectHomeActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A parse failure, or a missing result, code or data key, only prints the
						// stack trace, and the list stays as it was.
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SelectHomeActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// dismiss is wrapped because it can throw if the activity's window is already gone
				// when the task finishes.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}
		}.execute(C.Url + "getCityList.cgi", param.getMapByEntity(param, map));
	}

	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CityEntity> mList;

		public MyListAdapter(Context context, ArrayList<CityEntity> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<CityEntity> list) {
			// Keeps the given list reference rather than a copy, then redraws the ListView. The
			// list must not be null, because getCount calls size on it.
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
			// Inflates a row only when no recycled view is given; otherwise only the title is
			// rebound for the position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_selecthome, null);
			}
			TextView titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
			titleTV.setText(mList.get(position).getCityName());
			return convertView;
		}
	}
}
