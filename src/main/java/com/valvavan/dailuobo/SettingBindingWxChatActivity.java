/*
 * Shows and removes the account's WeChat binding on a settings screen. onCreate builds the top bar
 * and fills the views from values kept in ToolSharePerference under C.fileconfig. The right-hand
 * top-bar text opens a confirmation dialog only while the BINDING_PHONE flag is true. From that
 * dialog, unBinding posts a removal request on an AsyncTask. On success it clears the flag, resets
 * the views, broadcasts an "exit" action and closes the screen.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.ConfirmSelectDialog;
import com.valvavan.dailuobo.view.MyToast;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingBindingWxChatActivity extends SuperActivity {
	private UMShareAPI mShareAPI;
	private ImageView imgWxLock;
	private TextView phone,wxNicknam,bandingStatu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay ahead of the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_binding_wx_chat);
		StatusBarUtil.setStatusBarColors(this, this.getResources().getColor(R.color.test));
		mShareAPI = UMShareAPI.get(this);
		initBar();
		initView();
	}

	private void initView() {
		imgWxLock= (ImageView)findViewById(R.id.img_wx_lock);
		phone= (TextView)findViewById(R.id.tv_phone);
		wxNicknam=(TextView)findViewById(R.id.tv_wx_nickname);
		bandingStatu= (TextView)findViewById(R.id.tv_banding);
		// Phone and WeChat nickname are shown only while the logged-in flag is set; otherwise both
		// are blanked so no stale values remain.
		if (ToolSharePerference.getBooleanData(this, C.fileconfig, C.Logined)){
			phone.setText(ToolSharePerference.getStringData(this,C.fileconfig,C.MOB_NUM));
			wxNicknam.setText(ToolSharePerference.getStringData(this,C.fileconfig,C.wxLoginName));
		}else{
			phone.setText("");
			wxNicknam.setText("");
		}
		// The BINDING_PHONE flag chooses both the status text and the lock icon; unBinding later
		// writes false to the same flag and applies the same unbound pair by hand.
		if(ToolSharePerference.getBooleanData(this,C.fileconfig,C.BINDING_PHONE)){
			bandingStatu.setText("绑定");
			imgWxLock.setBackgroundResource(R.drawable.icon_wxlock);
		}else{
			bandingStatu.setText("未绑定");
			imgWxLock.setBackgroundResource(R.drawable.icon_wxunlock);
		}
	}

	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		TextView rightTitle = (TextView) view.findViewById(R.id.top_right_txt);
		rightTitle.setVisibility(View.VISIBLE);
		topTitle.setText("绑定手机");
		rightTitle.setText("解除绑定");
		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time rather than cached from initView, so an unbinding
				// that already succeeded stops the dialog from opening again.
				if(ToolSharePerference.getBooleanData(SettingBindingWxChatActivity.this,C.fileconfig,C.BINDING_PHONE)){
					showWxUnBindingDialog();
				}else{
					Toast.makeText(SettingBindingWxChatActivity.this, "暂未绑定微信号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts platformName "weixin" and the stored phone number to removeBindingThirdPlatform.cgi
	 * off the UI thread, while a progress dialog is shown. The URL and the encoded parameters
	 * arrive as params[0] and params[1].
	 */
	private void unBinding(){
		final Dialog dialog = ViewUtil.showSendMsg(SettingBindingWxChatActivity.this, "解除中...");
		final Map<String, String> map = new HashMap<String, String>();
		map.put("platformName", "weixin");
		map.put("phoneNumber", ToolSharePerference.getStringData(this,C.fileconfig,C.Phone));
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty body is folded into null, so onPostExecute shows the network-error
				// toast for both cases.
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
						JSONObject object = new JSONObject(response);
						// Only a "result" of "success" changes state. Any other value shows a
						// failure toast. A malformed body, or one without "result", throws and is
						// only printed, but the dialog is still dismissed below.
						if (object.getString("result").equals("success")) {
							Toast.makeText(SettingBindingWxChatActivity.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
							ToolSharePerference.putBooleanData(SettingBindingWxChatActivity.this,C.fileconfig,C.BINDING_PHONE,false);
							bandingStatu.setText("未绑定");
							imgWxLock.setBackgroundResource(R.drawable.icon_wxunlock);
							wxNicknam.setText("");

							/*发送退出广播*/
							Intent intent = new Intent();
							intent.setAction("exit");
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(SettingBindingWxChatActivity.this, "解除绑定失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SettingBindingWxChatActivity.this,getResources().getString(R.string.error_visit),0);
				}
				// Any exception from dismiss is swallowed, so super.onPostExecute still runs.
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
		}.execute(new String[] { C.Url + "removeBindingThirdPlatform.cgi",param.getMapByEntity(param, map) });
	}
	/**
	 * doCancel runs unBinding and then closes the dialog; doConfirm only closes it.
	 */
	private void showWxUnBindingDialog(){
		final ConfirmSelectDialog confirmDialog = new ConfirmSelectDialog(SettingBindingWxChatActivity.this,"确定解除绑定微信号？", "取消", "确定");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmSelectDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
			}
			@Override
			public void doCancel() {
				unBinding();
				confirmDialog.dismiss();
			}
		});
	}
}
