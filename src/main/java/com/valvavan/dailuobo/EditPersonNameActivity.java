/*
 * Lets the user change their nickname and submit it to the server. The current name arrives in the
 * launching intent's "name" extra and is prefilled with the cursor at the end. A text watcher
 * removes spaces as the user types. Saving checks the network, checks for an empty name and checks
 * a 10-character limit, then posts the trimmed text on an AsyncTask. On success it stores the
 * nickname in shared preferences and returns it to the caller with result code 1. onCreate's order
 * matters: initData fills name before initView shows it, and initView creates imm, nameET and
 * saveBtn before setLinstener and the back handlers use them.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPersonNameActivity extends SuperActivity {

	/**
	 * Stays "" when the intent carries no extras.
	 */
	String name = "";
	
	private EditText nameET;
	private InputMethodManager imm;
	private Button saveBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_editpersonname);
		//更改状态栏颜色
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if(intent.getExtras() != null){
			Bundle bundle = intent.getExtras();
			name = bundle.getString("name");
		}
		
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView top_title = (TextView) top.findViewById(R.id.top_title);
		top_title.setText("修改昵称");

		LinearLayout btn_back_layout = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		btn_back_layout.setVisibility(View.VISIBLE);
		TextView btn_back_txt = (TextView) top.findViewById(R.id.btn_back_txt);
		btn_back_txt.setText("");
		btn_back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard using the field's window token before leaving, so it does not
				// stay on screen over the previous activity.
				imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
				finish();
			}
		});
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key hides the keyboard and finishes here, then the event still goes on
		// to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		nameET = (EditText) findViewById(R.id.editname_name);
		saveBtn = (Button) findViewById(R.id.editname_btn);
		nameET.setText(name);
		// Moves the cursor to the end of the prefilled text, so "abc" puts it at index 3.
		Editable etable = nameET.getText();
		Selection.setSelection(etable, etable.length());
	}
	
	private void setLinstener(){
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ToolUtil.judgeNet(EditPersonNameActivity.this)){
					Toast.makeText(EditPersonNameActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}else if(nameET.getText().toString().equals("")){
					Toast.makeText(EditPersonNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}else if(nameET.getText().toString().length()>10){
					Toast.makeText(EditPersonNameActivity.this, "请输入少于10个字符的昵称", Toast.LENGTH_SHORT).show();
				}else{
					// The number 1 is sent as the request's "type" field.
					uploadPersonInfoData(1, nameET.getText().toString().trim());
				}
			}
		});
		nameET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// strip spaces from the nickname and keep the cursor at the end
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// setText triggers afterTextChanged again, but the second pass finds no space, so
				// the recursion stops after one extra call.
				if (str.contains(" ")) {
					str = str.replace(" ", "");
					nameET.setText(str);
					Editable etable = nameET.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
	}
	
	
	/**
	 * 更新信息
	 */
	private void uploadPersonInfoData(final int type,final String content){
		// The progress dialog stays open until onPostExecute dismisses it, on every outcome.
		final Dialog dialog = ViewUtil.showSendMsg(EditPersonNameActivity.this, "提交数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type+"");
		map.put("content", content);
		CommonParam param = new CommonParam(EditPersonNameActivity.this);
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				// A blank reply is turned into null, so onPostExecute handles "no reply" and
				// "empty reply" in the same offline branch.
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result != null){
					if(result.equals("")){
						result = null;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply without a "result" key makes getString throw; the catch below
						// only prints the trace, with no toast.
						if(jsonObject.getString("result").equals("success")){
							imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
							// The preference file name is the value saved under C.HXName in
							// C.fileconfig, so the nickname is kept per stored account name.
							ToolSharePerference.putStringData(EditPersonNameActivity.this,
									ToolSharePerference.getStringData(EditPersonNameActivity.this, C.fileconfig, C.HXName),
									C.NICKNAME, nameET.getText().toString());
							Intent intent = new Intent();
							intent.setClass(EditPersonNameActivity.this, PersonInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", nameET.getText().toString());
							intent.putExtras(bundle);
							// The caller receives result code 1 and the new name in the "name"
							// extra.
							setResult(1,intent);
							finish();
						}else if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(EditPersonNameActivity.this, jsonObject.getString("code"));
                          }else{
							Toast.makeText(EditPersonNameActivity.this,
									getResources().getString(R.string.error_submit),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(EditPersonNameActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				// Any exception from dismissing the dialog is swallowed, so it cannot crash the
				// callback.
				try{
					dialog.dismiss();
				}catch(Exception e){
					
				}
				super.onPostExecute(result);
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		// params[0] is the endpoint URL and params[1] is the POST body built by CommonParam from
		// the common fields plus map.
		task.execute(new String[] { C.Url + "updatePersonInfo.cgi",
				param.getMapByEntity(param, map) });
	}
	
}
