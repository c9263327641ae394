/*
 * Drives the settings screen: it shows the app version, cache size, the signed-in phone number and
 * whether a WeChat account is bound, and lets the user clear the cache, sign out or bind WeChat.
 * Binding runs as a chain: a confirm dialog starts WeChat OAuth, its listener stores the openid
 * and asks for the profile, and the profile listener stores nickname, photo and sex before
 * bandingWxChat posts them to the server. Bind state lives in the shared-preference flag
 * C.BINDING_PHONE, which every screen update here reads or writes. An "exit" broadcast is sent
 * before the screen closes, and MyReceiver, registered in initData, repaints the bind status
 * whenever one arrives.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.PersonInfoEntity;
import com.valvavan.dailuobo.util.DataCleanManager;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToastHelper;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.ConfirmSelectDialog;
import com.valvavan.dailuobo.view.ConfirmSelectTitleDialog;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends SuperActivity {
	private LinearLayout aboutUs;
	private LinearLayout clearCache;
	private TextView version;
	private TextView cacheSize;
	private LinearLayout llPhone;
	private Button submitExit;
	private TextView phone;
	private TextView bandingStatu;
	private ImageView imgWxLock;
	private LinearLayout llBindingWx;
	/**
	 * Starts empty so that, if reading the cache size fails, initData leaves the layout's own
	 * cache text untouched.
	 */
	private String dataSize = "";
	/**
	 * Registered in initData and unregistered in onDestroy; both calls must stay paired on the
	 * same instance.
	 */
	private MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ExitApp, and requestWindowFeature must come before
		// setContentView. mShareAPI is assigned before initListener, whose bind click calls
		// isInstall on it.
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		StatusBarUtil.setStatusBarColors(this,getResources().getColor(R.color.test));
		mShareAPI = UMShareAPI.get(this);
		initBar();
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		try {
			// getTotalCacheSize may throw; the catch keeps dataSize at "" so the check below skips
			// the update.
			dataSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		version.setText("V" + ToolUtil.getApkVersion(SettingActivity.this));

		if (!dataSize.isEmpty()) {
			cacheSize.setText(dataSize);
		}
		// 注册广播监听器
		IntentFilter intentFilter = new IntentFilter();
		// The same action string is sent by the back button, sign-out and a finished bind, so this
		// screen also receives its own broadcasts.
		intentFilter.addAction("exit");
		myReceiver = new MyReceiver();
		registerReceiver(myReceiver, intentFilter);
	}

	/**
	 * Re-reads C.BINDING_PHONE on each "exit" broadcast and sets the label and lock icon to match;
	 * it ignores the intent's contents.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ToolSharePerference.getBooleanData(SettingActivity.this, C.fileconfig, C.BINDING_PHONE)) {
				bandingStatu.setText("绑定");
				imgWxLock.setBackgroundResource(R.drawable.icon_wxlock);
			} else {
				bandingStatu.setText("未绑定");
				imgWxLock.setBackgroundResource(R.drawable.icon_wxunlock);
			}
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		llBindingWx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A bound account opens the WeChat binding screen; an unbound one needs the WeChat
				// client installed before OAuth is offered, otherwise only a toast appears.
				if (ToolSharePerference.getBooleanData(SettingActivity.this, C.fileconfig, C.BINDING_PHONE)) {
					startActivity(new Intent(SettingActivity.this, SettingBindingWxChatActivity.class));
				} else if (mShareAPI.isInstall(SettingActivity.this, SHARE_MEDIA.WEIXIN)) {
					showWxBindingDialog();
				} else {
					ToastHelper.showToast(SettingActivity.this, "您手机未安装微信客户端");
				}
			}
		});
		// 退出登录
		submitExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		// 关于我们
		aboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		// 清除缓存
		clearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a clear the label is set to "0K", so further taps do nothing until the
				// screen is reopened and the size is recomputed.
				if (!cacheSize.getText().equals("0K"))
					showBackDialog();
			}
		});

	}

	// 解除绑定
	private void unBinding() {
		// Posts platformName "weixin" and the number stored under C.Phone, not the C.MOB_NUM value
		// shown on screen. The progress dialog is dismissed in onPostExecute on every path.
		final Dialog dialog = ViewUtil.showSendMsg(this, "解除中...");
		Map<String, String> mapParams = new HashMap<>();
		mapParams.put("platformName", "weixin");
		mapParams.put("phoneNumber", ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.Phone));
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// A null or empty reply becomes null, which onPostExecute reports as a network
				// error.
				String strJson = HttpHelper.sendRequestPost(params[0], params[1]);
				if (strJson == null || strJson.equals("")) {
					return null;
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String results) {
				if (results != null) {
					ViewUtil.showLog(results);
					try {
						JSONObject jsonList = new JSONObject(results);
						// Only result "success" clears C.BINDING_PHONE and flips the UI to
						// unbound; a reply that is not JSON or lacks "result" is caught and only
						// logged.
						if (jsonList.getString("result").equals("success")) {
							Toast.makeText(SettingActivity.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
							ToolSharePerference.putBooleanData(SettingActivity.this, C.fileconfig, C.BINDING_PHONE, false);
							bandingStatu.setText("未绑定");
							imgWxLock.setBackgroundResource(R.drawable.icon_wxunlock);
						} else {
							Toast.makeText(SettingActivity.this, "解除绑定失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(SettingActivity.this, getResources().getString(R.string.error_visit), 0);
				}
				try {
					// Dismissal is wrapped because the dialog may no longer be attached by the
					// time the request returns.
					dialog.dismiss();

				} catch (Exception e) {

				}
				super.onPostExecute(results);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url + "removeBindingThirdPlatform.cgi", param.getMapByEntity(param, mapParams));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		aboutUs = (LinearLayout) findViewById(R.id.ll_about_us);
		clearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		version = (TextView) findViewById(R.id.tv_version);
		cacheSize = (TextView) findViewById(R.id.tv_clear_cache);
		submitExit = (Button) findViewById(R.id.btn_exit);
		llBindingWx = (LinearLayout) findViewById(R.id.ll_binding_wx);
		llPhone = (LinearLayout) findViewById(R.id.ll_phone);
		imgWxLock = (ImageView) findViewById(R.id.img_wx_lock);
		phone = (TextView) findViewById(R.id.tv_phone);
		bandingStatu = (TextView) findViewById(R.id.tv_banding);
		// 手机号
		if (ToolSharePerference.getBooleanData(SettingActivity.this, C.fileconfig, C.Logined)) {
			phone.setVisibility(View.VISIBLE);
			llPhone.setVisibility(View.VISIBLE);
			phone.setText(ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.MOB_NUM));
		} else {
			llPhone.setVisibility(View.GONE);
			phone.setText("");
		}
		// 是否登录
		if (ToolSharePerference.getBooleanData(SettingActivity.this, C.fileconfig, C.Logined)) {
			submitExit.setVisibility(View.VISIBLE);
			llBindingWx.setVisibility(View.VISIBLE);
		} else {
			submitExit.setVisibility(View.GONE);
			llBindingWx.setVisibility(View.GONE);
		}
		// 是否绑定
		if (ToolSharePerference.getBooleanData(SettingActivity.this, C.fileconfig, C.BINDING_PHONE)) {
			bandingStatu.setText("绑定");
			imgWxLock.setBackgroundResource(R.drawable.icon_wxlock);
		} else {
			bandingStatu.setText("未绑定");
			imgWxLock.setBackgroundResource(R.drawable.icon_wxunlock);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.topbar);
		TextView title = (TextView) rl.findViewById(R.id.top_title);
		title.setText("设置");

		final LinearLayout backllbar = (LinearLayout) rl.findViewById(R.id.btn_back_layout);
		backllbar.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) rl.findViewById(R.id.btn_back_txt);
		// The label is then overwritten with "", so the back button shows no text.
		backTV.setText("返回");

		backTV.setText("");
		backllbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts "exit" before finishing so that receivers can refresh before this
				// screen goes away.
				Intent intent = new Intent();
				intent.setAction("exit");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// Undoes the registration done in initData; it assumes initData ran during onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 退出
	 */
	private void showExitDialog() {
		// The second line of text says some history data is kept after signing out.
		final ConfirmSelectTitleDialog confirmDialogtitle = new ConfirmSelectTitleDialog(this, "确定退出当前账号？",
				"退出后将保留您的部分历史数据下次登录依然可以使用账号", "取消 ", "退出登录");
		confirmDialogtitle.show();
		confirmDialogtitle.setClicklistener(new ConfirmSelectTitleDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				confirmDialogtitle.dismiss();
			}

			// The account is cleared in doCancel, while doConfirm only closes the dialog. It
			// blanks the token, login flag, name and photo but leaves C.BINDING_PHONE and the
			// stored phone number as they are.
			@Override
			public void doCancel() {
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.TOKEN, "");
				ToolSharePerference.putBooleanData(SettingActivity.this, C.fileconfig, C.Logined, false);
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.LoginName, "");
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.Photo, "");
				Intent intent = new Intent();
				intent.setAction("exit");
				sendBroadcast(intent);
				SettingActivity.this.finish();
				confirmDialogtitle.dismiss();
			}
		});
	}

	/**
	 * 清除缓存
	 */
	private void showBackDialog() {
		final ConfirmSelectDialog confirmDialog = new ConfirmSelectDialog(this, "确定清除本地缓存？", "取消", "确定");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmSelectDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				// As in the other dialogs, the action runs in doCancel; the label is set to "0K"
				// directly rather than re-measured.
				DataCleanManager.clearAllCache(SettingActivity.this);
				cacheSize.setText("0K");
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * 绑定微信
	 */
	private void showWxBindingDialog() {
		final ConfirmSelectDialog confirmDialog = new ConfirmSelectDialog(this, "确定绑定微信号？", "取消", "确定");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmSelectDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				mShareAPI.doOauthVerify(SettingActivity.this, platform, mUMAuthListener);
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * 解除绑定微信
	 */
	private void showWxUnBindingDialog() {
		final ConfirmSelectDialog confirmDialog = new ConfirmSelectDialog(this, "确定解除绑定微信号？", "取消", "确定");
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

	/**
	 * First step of binding: on a completed OAuth it hands the returned map to getIDAndToken;
	 * errors and cancels only show a toast.
	 */
	private UMAuthListener mUMAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int status, Map<String, String> data) {
			getIDAndToken(platform, data);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int i, Throwable t) {
			ToastHelper.showToast(SettingActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int i) {
			ToastHelper.showToast(SettingActivity.this, "授权取消");
		}
	};
	private UMShareAPI mShareAPI;
	/**
	 * Second step: gets the profile map from getPlatformInfo, saves headimgurl, nickname and sex
	 * to preferences, then calls bandingWxChat, which reads them back. Any exception, such as a
	 * null map, is caught and the bind request is never sent.
	 */
	private UMAuthListener mUMAuthListeners = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			try {
				data.toString();
				String wxPhoto = data.get("headimgurl");
				String wxNickName = data.get("nickname");
				String wxSex = data.get("sex");
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.wxLoginName, wxNickName);
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.wxphoto, wxPhoto);
				ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.wxSex, wxSex);
				bandingWxChat();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastHelper.showToast(SettingActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastHelper.showToast(SettingActivity.this, "授权取消");
		}
	};
	/**
	 * Set from the OAuth result in getIDAndToken and sent by bandingWxChat as unionID, so it holds
	 * a value only after step one.
	 */
	private String openId;
	/**
	 * Filled from the bind reply's data.userInfo and used to cache the status, level, city, store
	 * and push alias.
	 */
	private PersonInfoEntity personInfo;
	private void getIDAndToken(SHARE_MEDIA share_media, Map<String, String> map) {
		openId = map.get("openid");
		ToolSharePerference.putStringData(this, C.fileconfig, C.wxOpenId, openId);
		// Must follow the openid write, because the profile listener ends in bandingWxChat, which
		// sends openId.
		mShareAPI.getPlatformInfo(this, share_media, mUMAuthListeners);
	}
	// 绑定微信
	private void bandingWxChat() {
		// With no network it shows a toast and sends nothing; the stored WeChat fields stay for a
		// later attempt.
		if (!ToolUtil.judgeNet(SettingActivity.this)) {
			Toast.makeText(SettingActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			String wxNickName = ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.wxLoginName);
			String WxPhoto = ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.wxphoto);
			String wxSex = ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.wxSex);
			// The phone number comes from C.Phone, the same key unBinding uses, so binding and
			// unbinding address the same account.
			String phone = ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.Phone);
			final Dialog dialog = ViewUtil.showSendMsg(SettingActivity.this, "绑定中...");
			Map<String, String> mapParams = new HashMap<>();
			mapParams.put("unionID", openId);
			mapParams.put("platformName", "weixin");
			mapParams.put("phoneNumber", phone);
			mapParams.put("iconUrl", WxPhoto);
			mapParams.put("nickName", wxNickName);
			mapParams.put("sex", wxSex);

			final CommonParam param = new CommonParam(SettingActivity.this);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String strJson = HttpHelper.sendRequestPost(params[0], params[1]);
					if (strJson == null || strJson.equals("")) {
						return null;
					}
					return strJson;
				}

				@Override
				protected void onPostExecute(String results) {
					if (results != null) {
						ViewUtil.showLog(results);
						try {
							JSONObject josnList = new JSONObject(results);
							if (josnList.getString("result").equals("success")) {
								// A "success" result can still carry code 3018 or 3019; both show
								// the already-bound message and change no stored state.
								if (josnList.getString("code").equals("3018")) {
									Toast.makeText(SettingActivity.this, "该微信已绑定过手机号", Toast.LENGTH_SHORT).show();
								} else if (josnList.getString("code").equals("3019")) {
									Toast.makeText(SettingActivity.this, "该微信已绑定过手机号", Toast.LENGTH_SHORT).show();
								} else {
									ToolSharePerference.putBooleanData(SettingActivity.this, C.fileconfig, C.BINDING_PHONE,
											true);
									Toast.makeText(SettingActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
									bandingStatu.setText("绑定");
									imgWxLock.setBackgroundResource(R.drawable.icon_wxlock);
									ToolSharePerference.putBooleanData(SettingActivity.this, C.fileconfig, C.Logined, true);
									try {
										// Parsed in its own try so that a missing deveiceToken
										// does not stop the user info below from being cached.
										ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.TOKEN,
												new JSONObject(josnList.getString("data")).getString("deveiceToken"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									Type listType = new TypeToken<PersonInfoEntity>() {
									}.getType();
									Gson gson = new Gson();
									// If data or userInfo is missing, this throws to the outer
									// catch, which also skips the broadcast and finish below.
									personInfo = gson.fromJson(new JSONObject(josnList.getString("data")).getString("userInfo"), listType);
									//认证状态	status	String
									ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.AuthType, personInfo.getStatus());
								    //缓存身份
									ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.UserType, personInfo.getUserLevel());
									// cityID
									if (ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.CityID).equals(""))//缓存cityID
									{
										ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.CityID, personInfo.getCityId());
									}
									if (ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.ShopID).equals(""))//缓存storeID
									{
										ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.ShopID, personInfo.getStoreId());
									}
									if (ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.CityName).equals(""))//缓存CityName
									{
										ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.CityName, personInfo.getCityName());
									}
									if (ToolSharePerference.getStringData(SettingActivity.this, C.fileconfig, C.ShopName).equals(""))
									{
										ToolSharePerference.putStringData(SettingActivity.this, C.fileconfig, C.ShopName, personInfo.getStoreName());
									}
									// 推送设置别名
									if (personInfo.getJpushName() != null && !personInfo.getJpushName().equals("")) {
										JPushInterface.setAlias(getApplicationContext(), personInfo.getJpushName(), new TagAliasCallback() {

											@Override
											public void gotResult(int code, String alias, Set<String> tags) {
												ViewUtil.showLog(alias);
											}
										});
									}

								}
								// Runs for every "success" result, including the already-bound
								// codes: it broadcasts "exit", closes this screen and then the
								// login screen.
								Intent intent = new Intent();
								intent.setAction("exit");
								sendBroadcast(intent);
								SettingActivity.this.finish();
								try {
									// The static LoginActivity reference may be null or already
									// finished, so the call is guarded and failures are only
									// logged.
									LoginActivity.loginActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Any result other than "success" only shows a toast; flags and
								// stored WeChat fields are left unchanged.
								Toast.makeText(SettingActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MyToast.showToastOffNet(SettingActivity.this, getResources().getString(R.string.error_visit), 0);
					}
					try {
						// Runs after every outcome, including parse errors, so the progress dialog
						// does not stay on screen.
						dialog.dismiss();

					} catch (Exception e) {

					}
					super.onPostExecute(results);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}

			}.execute(C.Url + "manualBindingThirdPlatform.cgi", param.getMapByEntity(param, mapParams));
		}
	}
}
