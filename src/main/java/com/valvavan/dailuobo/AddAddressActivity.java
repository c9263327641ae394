/*
 * Shows a form for adding or editing a delivery address and submits it to the server. initData
 * reads the intent extras to pick add or edit mode and the prefill values, initBar and initView
 * use them to set the title and fill the widgets, and setLinstener wires the clicks. The area is
 * chosen in SelectShopActivity and comes back through onActivityResult. On submit the fields are
 * checked in order, then addData or updateData posts them on an AsyncTask. On success the activity
 * finishes with result code 1, and when index is not 1 the saved fields ride back in the result
 * intent.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.ContainsEmojiEditText;
import com.valvavan.dailuobo.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddAddressActivity extends SuperActivity {
	private LinearLayout selectshopLayout, defaultLayout, topTipLayout;
	private ImageView topTipDelIV;
	private TextView cityTV, shopTV,areaTV;
	private EditText phoneET, addressET;
	private ContainsEmojiEditText nameET;
	private ToggleButton defaultTBtn;
	private Button submitBtn;
	private boolean isAdd;
	/**
	 * In edit mode these defaults are overwritten from the extras. In add mode areaID stays empty
	 * until the area picker returns, and an empty areaID blocks submission.
	 */
	private String id = "", shop = "", areaID="", address = "", isdefault = "0",name = "",phone = "",city = "",area = "";
	/**
	 * Only 1 takes the plain return path after a save; any other value makes the button read "save
	 * and use" when it is 2 and sends the saved address fields back in the result.
	 */
	private int index = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_addaddress);
		// 设置状态栏颜色
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		// initData must run first, because initBar and initView read isAdd, index and the prefill
		// fields it sets.
		initData();
		initBar();
		initView();
		setLinstener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			// Bundle.getInt gives 0 for a missing key, and 0 takes the same non-1 paths as 2
			// except for the button label.
			index = getIntent().getExtras().getInt("index");
			// Any type other than "add" puts the screen in edit mode and loads the existing door's
			// fields below.
			if (getIntent().getExtras().getString("type").equals("add")) {
				isAdd = true;
			} else {
				isAdd = false;
			}
			if (!isAdd) {
				id = getIntent().getExtras().getString("id");
				shop = getIntent().getExtras().getString("storename");
				address = getIntent().getExtras().getString("address");
				isdefault = getIntent().getExtras().getString("isdefault");

				name = getIntent().getExtras().getString("name");
				city = getIntent().getExtras().getString("city");
				area = getIntent().getExtras().getString("area");
				areaID = getIntent().getExtras().getString("areaId");
				phone = getIntent().getExtras().getString("phone");
			}
		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		if (isAdd) {
			topTitle.setText("添加收货地址");
		} else {
			topTitle.setText("修改收货地址");
		}
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTv = (TextView) top.findViewById(R.id.btn_back_txt);
		backTv.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void initView() {
		topTipLayout = (LinearLayout) findViewById(R.id.addaddress_top_tip_layout);
		topTipDelIV = (ImageView) findViewById(R.id.addaddress_top_del_image);
		selectshopLayout = (LinearLayout) findViewById(R.id.addaddress_selectshop_layout);
		defaultLayout = (LinearLayout) findViewById(R.id.addaddress_default_layout);

		shopTV = (TextView) findViewById(R.id.addaddress_shop);
		areaTV = (TextView) findViewById(R.id.addaddress_area);
		nameET = (ContainsEmojiEditText) findViewById(R.id.addaddress_name);
		phoneET = (EditText) findViewById(R.id.addaddress_tel);
		addressET = (EditText) findViewById(R.id.addaddress_address);

		cityTV = (TextView) findViewById(R.id.addaddress_city);
		defaultTBtn = (ToggleButton) findViewById(R.id.addaddress_togbtn);
		submitBtn = (Button) findViewById(R.id.addaddress_btn);
		// Only "1" checks the toggle here, but in add mode it is forced on again further down.
		if (isdefault.equals("1")) {
			defaultTBtn.setChecked(true);
		} else {
			defaultTBtn.setChecked(false);
		}
		nameET.setText(name);
		Editable etext = nameET.getText();
		// Puts the cursor after the prefilled name.
		Selection.setSelection(etext, etext.length());
		// The field is cleared before append, so only the passed address remains.
		addressET.setText("");
		addressET.append(address);
		phoneET.setText("");
		phoneET.append(phone);
		// In add mode phone, shop and city come from the stored shared preferences under
		// C.fileconfig, and the area label is left blank so the user must pick one.
		if (isAdd) {
			defaultTBtn.setChecked(true);
			phoneET.setText(ToolSharePerference.getStringData(this, C.fileconfig, C.MOB_NUM));
			shopTV.setText(ToolSharePerference.getStringData(this, C.fileconfig, C.ShopName));
			cityTV.setText(ToolSharePerference.getStringData(this, C.fileconfig, C.CityName));
			defaultLayout.setVisibility(View.VISIBLE);
		} else {
			shopTV.setText(shop);
			cityTV.setText(city);
			areaTV.setText(area);
			defaultLayout.setVisibility(View.VISIBLE);
		}
		if (index == 2){
			submitBtn.setText("保存并使用");
		}else{
			submitBtn.setText("保存");
		}
	}

	private void setLinstener() {
		topTipDelIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				topTipLayout.setVisibility(View.GONE);
			}
		});
		// Tapping anywhere on the default row flips the toggle.
		defaultLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				defaultTBtn.setChecked(!defaultTBtn.isChecked());
			}
		});
		selectshopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddAddressActivity.this, SelectShopActivity.class);
				// Request code 0 is the one onActivityResult handles.
				startActivityForResult(intent, 0);
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order and the first failure shows a toast and stops. The name
				// must be 1 to 10 characters, so an 11-character name is rejected. The phone
				// length must be exactly 11, so a 10-digit number fails and nothing else about its
				// content is checked. The lengths are checked on untrimmed text, while the values
				// sent are trimmed.
				if ("".equals(nameET.getText().toString())) {
					Toast.makeText(AddAddressActivity.this, "请输入收件人名称", Toast.LENGTH_SHORT).show();
				} else if (!nameET.getText().toString().equals("") && nameET.getText().toString().length() > 10) {
					Toast.makeText(AddAddressActivity.this, "请输入少于10个字的收件人名称", Toast.LENGTH_SHORT).show();
				} else if ("".equals(phoneET.getText().toString())) {
					Toast.makeText(AddAddressActivity.this, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
				} else if (!phoneET.getText().toString().equals("") && phoneET.getText().toString().length() != 11) {
					Toast.makeText(AddAddressActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}  else if ("".equals(areaID)) {
					Toast.makeText(AddAddressActivity.this, "请选择小区", Toast.LENGTH_SHORT).show();
				} else if ("".equals(addressET.getText().toString())) {
					Toast.makeText(AddAddressActivity.this, "请输入具体地址", Toast.LENGTH_SHORT).show();
				} else {
					if (isAdd) {
						addData();
					} else {
						updateData();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// Only result code 1 from the picker updates the area. Both the id sent to the
				// server and the label shown change together.
				if (resultCode == 1) {
					areaID = data.getExtras().getString("areaId");
					areaTV.setText(data.getExtras().getString("area"));
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addData() {
		// The progress dialog is shown before the request and dismissed in onPostExecute on every
		// branch.
		final Dialog dialog = ViewUtil.showSendMsg(this, "提交数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("doorName", nameET.getText().toString().trim());
		map.put("doorPhone", phoneET.getText().toString().trim());
		map.put("doorArea", areaTV.getText().toString().trim());

		map.put("doorAreaId", areaID);

		map.put("doorAddress", addressET.getText().toString().trim());
		map.put("cityName", cityTV.getText().toString().trim());
		map.put("storeName", shopTV.getText().toString().trim());
		// The server flag is "1" for default and "2" for not. On load, only "1" is read as
		// default.
		if (defaultTBtn.isChecked()) {
			map.put("isDefault", "1");
		} else {
			map.put("isDefault", "2");
		}
		// getMapByEntity returns the request body string, which doInBackground posts as params[1]
		// to the URL in params[0].
		CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty body is turned into null, so onPostExecute treats it the same as a
				// failed request.
				if (response == null || response.equals("")) {
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						JSONObject jObject = new JSONObject(response);
						// On "success" the server's msg field is taken as the new door id.
						// Otherwise msg is shown to the user as the error text.
						if (jObject.getString("result").equals("success")) {
							Intent intent = new Intent();
							if (index == 1){
								// With index 1 the intent carries no extras. The caller only gets
								// result code 1.
								intent.setClass(AddAddressActivity.this, AddressActivity.class);
							}else{
								intent.setClass(AddAddressActivity.this, SelectAddressActivity.class);
								Bundle bundle = new Bundle();
								// With index not 1, doorId comes from the server reply. The
								// isdefault value follows the same "1"/"2" rule as the request.
								bundle.putString("doorId", jObject.getString("msg"));
								bundle.putString("shop", shopTV.getText().toString());
								bundle.putString("name", nameET.getText().toString());
								bundle.putString("phone", phoneET.getText().toString());
								bundle.putString("area", areaTV.getText().toString());
								bundle.putString("city", cityTV.getText().toString());
								bundle.putString("address", addressET.getText().toString().trim());
								if (defaultTBtn.isChecked()){
									bundle.putString("isdefault","1");
								}else{
									bundle.putString("isdefault","2");
								}
								intent.putExtras(bundle);
							}
							// setResult only hands this intent back to the caller. The class set
							// on it is not started from here.
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(AddAddressActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						// A reply that is not valid JSON, or that lacks result or msg, ends here
						// with no message to the user. The dialog is still dismissed below.
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(AddAddressActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				try {
					// Any exception from dismissing is swallowed, so onPostExecute still
					// completes.
					dialog.dismiss();
				} catch (Exception e) {

				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "addDoor.cgi", param.getMapByEntity(param, map));
	}

	/**
	 * Works like addData with three differences. The request carries doorId, it leaves out
	 * cityName and storeName, and it posts to updateDoor.cgi.
	 */
	private void updateData() {
		final Dialog dialog = ViewUtil.showSendMsg(this, "提交数据中...");
		Map<String, String> map = new HashMap<String, String>();
		// id is set only in edit mode from the "id" extra. The submit handler routes here only
		// when isAdd is false.
		map.put("doorId", id);
		map.put("doorName", nameET.getText().toString().trim());
		map.put("doorPhone", phoneET.getText().toString().trim());
		map.put("doorArea", areaTV.getText().toString().trim());

		map.put("doorAreaId", areaID);

		map.put("doorAddress", addressET.getText().toString().trim());
		if (defaultTBtn.isChecked()) {
			map.put("isDefault", "1");
		} else {
			map.put("isDefault", "2");
		}
		CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				if (response == null || response.equals("")) {
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						JSONObject jObject = new JSONObject(response);
						// The result intent is built the same way as in addData. The one
						// difference is that doorId is the existing id, not the server's msg.
						if (jObject.getString("result").equals("success")) {
							Intent intent = new Intent();
							if (index == 1){
								intent.setClass(AddAddressActivity.this, AddressActivity.class);
							}else{
								intent.setClass(AddAddressActivity.this, SelectAddressActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("doorId", id);
								bundle.putString("shop", shopTV.getText().toString());
								bundle.putString("name", nameET.getText().toString());
								bundle.putString("phone", phoneET.getText().toString());
								bundle.putString("area", areaTV.getText().toString());
								bundle.putString("city", cityTV.getText().toString());
								bundle.putString("address", addressET.getText().toString().trim());
								if (defaultTBtn.isChecked()){
									bundle.putString("isdefault","1");
								}else{
									bundle.putString("isdefault","2");
								}
								intent.putExtras(bundle);
							}
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(AddAddressActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null response, either no reply or an empty body, shows the shared network
					// error string.
					MyToast.showToastOffNet(AddAddressActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);

				}
				try {
					dialog.dismiss();
				} catch (Exception e) {

				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "updateDoor.cgi", param.getMapByEntity(param, map));
	}
}
