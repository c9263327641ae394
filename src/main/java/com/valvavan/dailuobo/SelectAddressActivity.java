/*
 * Shows the user's delivery addresses from the getDoorList.cgi endpoint, lets them pick one to
 * send back to the calling screen, and lets them add or edit an address. onCreate reads the
 * caller's doorId, builds the top bar and list, attaches listeners, then starts an AsyncTask. The
 * task posts to the network when connected and caches the raw reply under an MD5 key, or reads
 * that cache when offline; onPostExecute parses the reply with Gson and pre-marks the row whose id
 * equals doorId. Picking a row returns its fields with result code 1 after 100 ms. Add and edit
 * open AddAddressActivity with request code 0, and a result code 1 from it is passed straight on
 * to this screen's caller.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.AddressEntity;
import com.valvavan.dailuobo.entity.CommonParam;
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

public class SelectAddressActivity extends SuperActivity {

	private Button addBtn;
	private ListView listView;
	/**
	 * Rows shown in the list; it is replaced on every load, and the click handlers index into this
	 * field rather than the adapter's copy, so setListData is always handed this same reference to
	 * keep the two in step.
	 */
	private ArrayList<AddressEntity> arrayList = new ArrayList<AddressEntity>();
	private String ids = "";
	/**
	 * Id of the address the caller already chose; stays empty when no extras arrive, so no row is
	 * pre-marked.
	 */
	private String doorId = "";
	private MyListAdapter adapter;
	private LinearLayout nodataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before getListData because onPostExecute reads doorId, and initView
		// must run before setLinstener because the listeners attach to listView and addBtn.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selectaddress);
		StatusBarUtil.setStatusBarColors(SelectAddressActivity.this,
				getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		getListData();
	}

	private void initData() {
		if (this.getIntent().getExtras() != null) {
			doorId = this.getIntent().getExtras().getString("doorId");
		}
	}

	private void initBar() {
		// 初始化顶部导航栏
		RelativeLayout top_bar = (RelativeLayout) this
				.findViewById(R.id.topbar);
		TextView top_title = (TextView) top_bar.findViewById(R.id.top_title);
		top_title.setText("选择收货地址");
		LinearLayout backLayout = (LinearLayout) top_bar
				.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView backTxt = (TextView) top_bar
				.findViewById(R.id.btn_back_txt);
		backTxt.setText("返回");
		backTxt.setText("");
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		nodataLayout = (LinearLayout) findViewById(R.id.address_nodata_layout);
		listView = (ListView) findViewById(R.id.selectaddress_list);
		// A fresh empty list gives the adapter a count of 0 until the load finishes.
		arrayList = new ArrayList<AddressEntity>();
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		addBtn = (Button) findViewById(R.id.selectaddress_btn);
	}

	private void setLinstener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					final int position, long id) {
				// Every flag is cleared first so exactly the tapped row ends up marked, even if
				// the pre-marking set several.
				int len = arrayList.size();
				for (int j = 0; j < len; j++) {
					arrayList.get(j).setSelect(false);
				}
				arrayList.get(position).setSelect(true);
				// setListData calls notifyDataSetChanged, which redraws the selection mark before
				// the delayed return.
				adapter.setListData(arrayList);
				// short delay so the selection mark is shown before returning
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// position was fixed at tap time but arrayList is read 100 ms later, so
						// the extras come from whatever list the field holds then.
						Intent intent = new Intent(SelectAddressActivity.this, DoorOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						
						bundle.putString("doorId", arrayList.get(position)
								.getDoorId());
						bundle.putString("shop", arrayList.get(position)
								.getStoreName());
						bundle.putString("name", arrayList.get(position)
								.getDoorName());
						bundle.putString("phone", arrayList.get(position)
								.getDoorPhone());
						bundle.putString("area", arrayList.get(position)
								.getAreaName());
						bundle.putString("city", arrayList.get(position)
								.getCityName());
						bundle.putString("address", arrayList.get(position)
								.getDoorAddress());
						bundle.putString("isdefault", arrayList.get(position)
								.getIsDefault());
						intent.putExtras(bundle);
						// Result code 1 is the same code this screen checks for from
						// AddAddressActivity and forwards to its own caller.
						setResult(1, intent);
						finish();
					}
				}, 100);
				
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// Request code 0 below is the only code onActivityResult reacts to.
				bundle.putString("type", "add");
				bundle.putInt("index", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Add and edit both use request code 0, so any result code 1 from either closes this
		// screen and copies AddAddressActivity's extras unchanged into this screen's result; other
		// codes leave the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			Intent intent1 = new Intent();
			intent1.setClass(this, OrderDetialActivity.class);
			intent1.putExtras(intent.getExtras());
			setResult(1, intent1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void getListData() {
		// The progress dialog opens before the task and is dismissed in onPostExecute on every
		// path.
		final Dialog dialog = ViewUtil.showSendMsg(SelectAddressActivity.this,
				"获取数据中...");
		Map<String, String> params = new HashMap<String, String>();
		// param builds the POST body through getMapByEntity from itself and the empty params map,
		// and also supplies the connectivity check.
		final CommonParam param = new CommonParam(SelectAddressActivity.this);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... urls) {
				String result;
				boolean isNetConnected = param
						.isNetworkConnected(SelectAddressActivity.this);
				if (isNetConnected) {
					ViewUtil.showLog("从网络获取数据");
					// urls[0] is the endpoint address and urls[1] the body, matching the order of
					// the execute arguments.
					result = HttpHelper.sendRequestPost(urls[0], urls[1]);
					// The raw reply is cached under the MD5 of the endpoint name, the same key the
					// offline branch reads.
					SqlHander.getInstance(SelectAddressActivity.this)
							.insertCach(MD5.getMD5("getDoorList.cgi"), result);
					SqlHander.getInstance(SelectAddressActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(SelectAddressActivity.this).selectJSONString(MD5.getMD5("getDoorList.cgi"));
					SqlHander.getInstance(SelectAddressActivity.this).close();
				}
				// An empty string is turned into null so onPostExecute has one no-data check.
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
						JSONObject jo = new JSONObject(result);
						// Reset first so a non-success reply, or a parse failure after this point,
						// leaves an empty list.
						arrayList = new ArrayList<AddressEntity>();
						if (jo.getString("result").equals("success")) {
							Type type = new TypeToken<ArrayList<AddressEntity>>() {
							}.getType();
							Gson gson = new Gson();
							// The data field is parsed again as a JSON object and its dataList
							// text is handed to Gson; for a reply like
							// {"result":"success","data":{"dataList":[...]}} the array becomes the
							// address list.
							arrayList = gson
									.fromJson(
											new JSONObject(jo.getString("data"))
													.getString("dataList"),
											type);
							int len = arrayList.size();
							for (int i = 0; i < len; i++) {
								// Each entry whose id equals doorId is marked; with no match
								// nothing is.
								if (arrayList.get(i).getDoorId().equals(doorId)) {
									arrayList.get(i).setSelect(true);
								}
							}

							adapter.setListData(arrayList);
							if (arrayList.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								nodataLayout.setVisibility(View.GONE);
							}else {
								listView.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// A new adapter over the empty list replaces the old one rather than
							// calling setListData.
							adapter = new MyListAdapter(SelectAddressActivity.this, arrayList);
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						adapter.setListData(arrayList);
					}

				} else {
					listView.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
					MyToast.showToastOffNet(SelectAddressActivity.this,
							getResources().getString(R.string.error_visit), 0);
				}
				// Errors from dismiss are swallowed so the task can finish even if the dialog's
				// window is already gone.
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

		};
		asyncTask.execute(C.Url + "getDoorList.cgi",
				param.getMapByEntity(param, params));
	}

	/**
	 * Inner class, so its click handlers read and change the activity's arrayList and adapter
	 * fields directly.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<AddressEntity> mList = new ArrayList<AddressEntity>();
		private Context mContext;

		public MyListAdapter(Context context, ArrayList<AddressEntity> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<AddressEntity> list) {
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
			// Row ids are just positions, so they shift when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_selectaddress, null);
			}
			LinearLayout selectLayout = (LinearLayout) convertView
					.findViewById(R.id.list_item_select_layout);
			ImageView selectImage = (ImageView) convertView
					.findViewById(R.id.list_item_select_image);
			TextView titleTxt = (TextView) convertView
					.findViewById(R.id.list_item_title);
			TextView shopTxt = (TextView) convertView
					.findViewById(R.id.list_item_shop);
			TextView addressTxt = (TextView) convertView
					.findViewById(R.id.list_item_address);
			LinearLayout editLayout = (LinearLayout) convertView
					.findViewById(R.id.list_item_edit_layout);
			TextView defaultTxt = (TextView) convertView
					.findViewById(R.id.list_item_default);
			titleTxt.setText(mList.get(position).getStoreName());
			shopTxt.setText(mList.get(position).getDoorName() + " "
					+ mList.get(position).getDoorPhone());
			// Parts are joined without separators; city "A", area "B" and address "C" show as
			// "AB(小区)C".
			addressTxt.setText(mList.get(position).getCityName()
					+ mList.get(position).getAreaName() + "(小区)"
					+ mList.get(position).getDoorAddress());
			// Only the string "1" marks the default address; a null value shows no tag.
			if ("1".equals(mList.get(position).getIsDefault())) {
				defaultTxt.setVisibility(View.VISIBLE);
			} else {
				defaultTxt.setVisibility(View.GONE);
			}
			// Both branches set a background because a recycled row keeps the previous row's
			// image.
			if (mList.get(position).isSelect()) {
				selectImage.setBackgroundResource(R.drawable.list_selected_bg);
			} else {
				selectImage.setBackgroundResource(R.drawable.list_select_bg);
			}
			selectLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same steps as the list's item click: clear all marks, mark this row, redraw,
					// then return its fields after 100 ms.
					int len = arrayList.size();
					for (int j = 0; j < len; j++) {
						arrayList.get(j).setSelect(false);
					}
					arrayList.get(position).setSelect(true);
					adapter.setListData(arrayList);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(SelectAddressActivity.this, DoorOrderDetailActivity.class);
							Bundle bundle = new Bundle();

							bundle.putString("doorId", arrayList.get(position)
									.getDoorId());
							bundle.putString("shop", arrayList.get(position)
									.getStoreName());
							bundle.putString("name", arrayList.get(position)
									.getDoorName());
							bundle.putString("phone", arrayList.get(position)
									.getDoorPhone());
							bundle.putString("area", arrayList.get(position)
									.getAreaName());
							bundle.putString("city", arrayList.get(position)
									.getCityName());
							bundle.putString("address", arrayList.get(position)
									.getDoorAddress());
							bundle.putString("isdefault", arrayList.get(position)
									.getIsDefault());
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
					}, 100);
				}
			});
			// Edit passes the row's fields, including areaId, with type "edit" and the row's
			// doorId as "id", using request code 0 as adding does.
			editLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelectAddressActivity.this,
							AddAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "edit");
					bundle.putInt("index", 2);
					bundle.putString("id", arrayList.get(position)
							.getDoorId());
					bundle.putString("name", arrayList.get(position)
							.getDoorName());
					bundle.putString("storename", arrayList.get(position)
							.getStoreName());
					bundle.putString("address", arrayList.get(position)
							.getDoorAddress());
					bundle.putString("phone", arrayList.get(position)
							.getDoorPhone());
					bundle.putString("area", arrayList.get(position)
							.getAreaName());
					bundle.putString("areaId", arrayList.get(position)
							.getAreaId());
					bundle.putString("city", arrayList.get(position)
							.getCityName());
					bundle.putString("isdefault", arrayList.get(position)
							.getIsDefault());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}
}
