/*
 * Implements a login screen with two routes to a signed-in state: a phone number plus a 4-digit
 * SMS code, or WeChat authorization through the UMeng SDK. Field watchers keep the flags isMobile,
 * isCode and isSend up to date, and the submit button is enabled only while all three are true. A
 * submit resolves a city id, either from preferences or from location.cgi using the stored
 * coordinates, then posts to newRegister.cgi. On success the user data is saved to shared
 * preferences, a JPush alias is set, and getHXPerson fetches chat credentials before the screen
 * finishes with result 1. The WeChat route authorizes, then reads the profile, then calls
 * thirdLogin, which either opens the phone-binding screen or saves the user the same way.
 */
package com.valvavan.dailuobo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CityEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.PersonInfoEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToastHelper;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Each network step uses its own anonymous AsyncTask. The background thread only posts the
 * request. All parsing, preference writes and view changes happen in onPostExecute on the main
 * thread.
 */
public class LoginActivity extends SuperActivity {

	/**
	 * Assigned to the current instance in onCreate, so it always holds the most recently created
	 * login screen.
	 */
	static Activity loginActivity;
	private TextView codeTV, errorTV;
	private EditText userET, codeET;
	private Button submitBtn;
	private ImageView weibo;

	/**
	 * Created anew for each successful code send and cancelled by the handler at zero or in
	 * onDestroy.
	 */
	private Timer mtimer;// 定时器
	/**
	 * Counts elapsed seconds of the resend countdown. The timer thread increments it and the
	 * handler resets it to 0.
	 */
	private int index = 0;
	private PersonInfoEntity personInfo;
	/**
	 * These three flags together gate submitBtn. isCode is true only for exactly 4 characters, and
	 * isMobile only when the phone number without spaces passes ToolUtil.isMobileNO.
	 */
	private boolean isSend, isCode, isMobile;// isSend：是否已经发送验证码
	private LocationClient mLocClient;
	private UMShareAPI mShareAPI;// 第三方登录
	/**
	 * WeChat openid saved by getIDAndToken and sent by thirdLogin as unionID.
	 */
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView. Calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_login);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		loginActivity = this;
		initBar();
		initView();
		mShareAPI = UMShareAPI.get(this);
		setLinstener();
	}

	/**
	 * Sets up the shared top bar: the title, and a back control that shows only an icon.
	 */
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		((TextView) view.findViewById(R.id.top_title)).setText("登录");
		LinearLayout back = (LinearLayout) view.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText(""); // 不要文字，直接一个返回图标
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard for both inputs so it does not stay open over the previous
				// screen after finish.
				imm.hideSoftInputFromWindow(userET.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(codeET.getWindowToken(), 0);
				finish();
			}
		});
	}

	private InputMethodManager imm;

	/**
	 * 控件的引用与获取
	 */
	private void initView() {
		// imm must be set here before any listener runs, because the back button and the login
		// success paths both use it.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		personInfo = new PersonInfoEntity();
		userET = (EditText) findViewById(R.id.login_user);
		codeET = (EditText) findViewById(R.id.login_code);
		codeTV = (TextView) findViewById(R.id.login_code_txt);
		errorTV = (TextView) findViewById(R.id.login_error);
		submitBtn = (Button) findViewById(R.id.login_btn);
		weibo = (ImageView) findViewById(R.id.img_weibo);

		// The button starts disabled, and only the two text watchers below enable it.
		submitBtn.setEnabled(false);
		errorTV.setText("");
		isSend = true;
	}

	/**
	 * 所有控件setlistener
	 */
	private void setLinstener() {
		// Despite its name, this image starts WeChat authorization. If WeChat is installed,
		// mUMAuthListener receives the result. Otherwise only a toast is shown.
		weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				if (mShareAPI.isInstall(LoginActivity.this, platform)) {
					mShareAPI.doOauthVerify(LoginActivity.this, platform, mUMAuthListener);
				} else {
					ToastHelper.showToast(LoginActivity.this, "您手机未安装微信客户端");
				}
			}
		});

		// 手机号按 3-4-4 分段插入空格
		userET.addTextChangedListener(new TextWatcher() {
			// Set in beforeTextChanged when the old length is a point where a space belongs next:
			// 0, 3 or 8.
			boolean flag;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Example: with "138" on screen the old length is 3, so flag becomes true and the
				// next typed digit triggers a space.
				int lenth = s.toString().length();
				if (lenth == 0 || lenth == 3 || lenth == 8) {
					flag = true;
				} else {
					flag = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int lenth = s.toString().length();
				// Example: old "138", new "1381" (length 4) becomes "138 1". The insert fires this
				// watcher again, but the nested call sees old length 4, so flag is false and
				// nothing more is inserted.
				if (lenth == 4 && flag) {
					s.insert(3, " ");
				}
				// Example: old "138 1234" (length 8), new "138 12345" becomes "138 1234 5".
				if (lenth == 9 && flag) {
					s.insert(8, " ");
				}

				// Covers 11 raw digits arriving at once, for example pasted into an empty field.
				// "13812345678" becomes "138 12345678" and then "138 1234 5678". The second insert
				// runs even though the nested call has cleared flag.
				if (lenth == 11 && flag) {
					s.insert(3, " ");
					s.insert(8, " ");
				}
			}
		});
		// Requests an SMS code after checking the network and the phone number. Spaces from the
		// formatter are removed before validation.
		codeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				} else if (userET.getText().toString().equals("")) {
					errorTV.setText("请输入手机号");
					return;
				} else if (!ToolUtil.isMobileNO(userET.getText().toString().replace(" ", ""))) {
					errorTV.setText("请输入正确手机号");
					return;
				}

				isSend = true;
				sendCode();
			}
		});

		// Checks run in a fixed order and only the first failure is reported: network, empty
		// phone, invalid phone, empty code, code not exactly 4 characters.
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				} else if (userET.getText().toString().equals("")) {
					errorTV.setText("请输入手机号");
					return;
				} else if (!ToolUtil.isMobileNO(userET.getText().toString().replace(" ", ""))) {
					errorTV.setText("请输入正确手机号");
					return;
				} else if (codeET.getText().toString().equals("")) {
					errorTV.setText("请输入验证码");
					return;
				} else if (!(codeET.getText().toString().length() == 4)) {
					errorTV.setText("请输入4位验证码");
					return;
				}
				// An empty stored CityID means no city is known yet, so one is looked up from the
				// stored coordinates first, and login continues from that lookup's callback.
				if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig, C.CityID)
						.equals("")) {
					getLocationData(
							ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.Latitude),
							ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.Longitude));
				} else {
					// 发送登陆请求
					login(ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
							C.CityID));
				}

			}
		});

		// A second watcher on userET, running alongside the formatter. It recomputes isMobile and
		// the submit gate on every change.
		userET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 判断手机号是否有效
				Editable etable = userET.getText();
				// Keeps the cursor at the end after the formatter inserts spaces.
				Selection.setSelection(etable, etable.length());
				// Example: "138 1234 5678" is tested as "13812345678". The color of codeTV shows
				// whether the number is valid.
				if (ToolUtil.isMobileNO(userET.getText().toString().replace(" ", ""))) {
					isMobile = true;
					codeTV.setTextColor(getResources().getColor(R.color.login_txt_select));
				} else {
					isMobile = false;
					codeTV.setTextColor(getResources().getColor(R.color.login_txt_selected));
				}
				// Both watchers repeat the same gate, so whichever field changes last decides the
				// button state.
				if (isMobile && isCode && isSend) {
					submitBtn.setBackgroundResource(R.drawable.common_submitbtn_style);
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setBackgroundResource(R.drawable.login_unclick_style);
					submitBtn.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit clears the last validation message.
				errorTV.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Recomputes isCode and the submit gate each time the code text changes.
		codeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable etable = codeET.getText();
				Selection.setSelection(etable, etable.length());
				// A length check only: any 4 characters count, for example "12ab".
				if (codeET.getText().toString().length() != 4) {
					isCode = false;
				} else {
					isCode = true;
				}

				if (isMobile && isCode && isSend) {
					submitBtn.setBackgroundResource(R.drawable.common_submitbtn_style);
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setBackgroundResource(R.drawable.login_unclick_style);
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				errorTV.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Called by the Baidu LocationClient set up in startLocation.
			ViewUtil.showLog("正在定位  location:" + location.getLatitude() + "  " + location.getLongitude());
			// Stopped after the first callback, so only one fix is handled despite the periodic
			// scan span.
			mLocClient.stop();
			// The int cast truncates toward zero, so any coordinate between -1 and 1 counts as
			// missing. For example, a latitude of 0.7 becomes 0 and the GPS hint is shown.
			if ((int) location.getLongitude() == 0 || (int) location.getLatitude() == 0) {
				Toast.makeText(LoginActivity.this, "请打开GPS,提高定位准确性", Toast.LENGTH_SHORT).show();
				return;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 发起网络定位
	 */
	private void startLocation() {
		// Builds and starts the client 500 ms later on the main thread's Handler.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mLocClient = new LocationClient(LoginActivity.this);
				mLocClient.registerLocationListener(new MyLocationListenner());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("bd09ll");
				// The fix interval is in milliseconds, so here it is every 5 seconds until stop is
				// called.
				option.setScanSpan(5000);
				mLocClient.setLocOption(option);
				mLocClient.start();
			};
		}, 500);

	}

	/**
	 * 位置下获取城市CITYID
	 */
	private void getLocationData(String latitude, String longitude) {
		// Posts the stored coordinates to location.cgi, then calls login with the cityId from the
		// response. Either coordinate may be the stored empty value if none was saved.
		Map<String, String> map = new HashMap<String, String>();
		map.put("longitude", longitude);
		map.put("latitude", latitude);

		// CommonParam adds the common request fields. getMapByEntity merges them with map into the
		// single string sent as params[1].
		CommonParam params = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 子线程处理数据
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				// Folds an empty body into null, so onPostExecute needs only one "no response"
				// branch.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if "result" is missing. The catch below then logs the
						// error and shows nothing to the user.
						if (jsonObject.getString("result").equals("success")) {
							TypeToken<CityEntity> token = new TypeToken<CityEntity>() {
							};
							Type listType = token.getType();
							Gson gson = new Gson();
							// If "data" fails to parse or getCityId throws, login is never called
							// and the user gets no feedback beyond the log.
							CityEntity city = gson.fromJson(jsonObject.getString("data"), listType);
							login(city.getCityId());
						} else {
							Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(LoginActivity.this, getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "location.cgi", params.getMapByEntity(params, map));
	}

	/**
	 * 发送获取验证码网络请求
	 */
	private void sendCode() {
		// Shows a progress dialog, posts the space-free phone number to getVerificationCode.cgi,
		// and on success starts a 60-second resend countdown.
		final Dialog dialog = ViewUtil.showSendMsg(this, "短信正在发送中...");
		Map<String, String> map = new HashMap<String, String>();
		// Strips the spaces inserted by the formatter, so "138 1234 5678" is sent as
		// "13812345678".
		map.put("registerTelNumber", userET.getText().toString().trim().replace(" ", ""));
		CommonParam params = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 子线程处理数据
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							Toast.makeText(LoginActivity.this, "发送成功！请注意查收短信", Toast.LENGTH_SHORT).show();
							codeET.requestFocus();
							// A new Timer is created for each successful send. onDestroy cancels
							// only the one currently held in mtimer.
							mtimer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									index++;
									Message message = new Message();
									// index is incremented on the Timer thread, and the value is
									// passed to the main thread through the handler. Example: the
									// first tick sends 59 and the sixtieth sends 0.
									message.what = 60 - index;
									handler.sendMessage(message);
								}
							};
							// A delay of 0 means the first tick comes right away, so the label
							// shows 59s immediately.
							mtimer.schedule(task, 0, 1000);
						} else if (jsonObject.getString("code").equals("2006")) {
							Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(LoginActivity.this, getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				// Any failure from dismiss is ignored so the rest of onPostExecute still runs.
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
		}.execute(C.Url + "getVerificationCode.cgi", params.getMapByEntity(params, map));
	}

	/**
	 * Posts phone and code to newRegister.cgi with the given city id. On success it saves the
	 * session, then continues in getHXPerson, which closes the screen.
	 */
	private void login(String cityid) {
		// 数据正确，登陆
		final Dialog dialog = ViewUtil.showSendMsg(this, "登录中...");
		Map<String, String> map = new HashMap<String, String>();
		// Uses the same space-free phone format as sendCode, so the server sees the number it sent
		// the code to.
		map.put("registerTelNumber", userET.getText().toString().trim().replace(" ", ""));
		map.put("verificationCode", codeET.getText().toString().trim());
		CommonParam params = new CommonParam(this);
		// The city id goes through CommonParam rather than map, so it is part of the common
		// request fields.
		params.setCityId(cityid);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 子线程处理数据
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The response's "data" is an object holding "deveiceToken" and
						// "userInfo". A missing key throws, and the catch below skips the
						// remaining saves.
						if (jsonObject.getString("result").equals("success")) {
							// 隐藏键盘
							imm.hideSoftInputFromWindow(userET.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(codeET.getWindowToken(), 0);

							Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
							ToolSharePerference.putBooleanData(LoginActivity.this, C.fileconfig,
									C.Logined, true);
							// Logined is written before the token and user fields. A failure while
							// parsing those still leaves Logined true.
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig, C.TOKEN,
									new JSONObject(jsonObject.getString("data")).getString("deveiceToken"));
							// 解析用户数据
							TypeToken<PersonInfoEntity> token = new TypeToken<PersonInfoEntity>() {
							};
							Type listType = token.getType();
							Gson gson = new Gson();
							// personInfo replaces the empty entity made in initView. All later
							// preference values come from it.
							personInfo = gson.fromJson(
									new JSONObject(jsonObject.getString("data")).getString("userInfo"), listType);

							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.MOB_NUM, userET.getText().toString().trim().replace(" ", ""));
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.AuthType, personInfo.getStatus());
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.UserType, personInfo.getUserLevel());
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.Phone, personInfo.getPhone());

							// These four values are written only when empty, so a city or shop
							// chosen earlier on this device is kept and the server's value is used
							// only as a default.
							if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.CityID).equals("")) {
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.CityID, personInfo.getCityId());
							}

							if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.ShopID).equals("")) {
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.ShopID, personInfo.getStoreId());
							}

							if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.CityName).equals("")) {
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.CityName, personInfo.getCityName());
							}

							if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
									C.ShopName).equals("")) {
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.ShopName, personInfo.getStoreName());
							}
							// 设置jpush唯一标识
							if (!(personInfo.getJpushName() == null) && !personInfo.getJpushName().equals("")) {
								// Sets the alias only for a non-null, non-empty name. The callback
								// only logs the alias.
								JPushInterface.setAlias(getApplicationContext(), personInfo.getJpushName(),
										new TagAliasCallback() {

											@Override
											public void gotResult(int code, String alias, Set<String> tags) {
												ViewUtil.showLog(alias);
											}
										});

							}
							// 请求环信接口返回数据
							getHXPerson();
						} else if (jsonObject.getString("code").equals("2012")) {
							// Codes 2012 and 2013 are read only when result is not "success".
							// Other codes fall through to the generic failure toast.
							Toast.makeText(LoginActivity.this, "您输入的验证码可能已过期,请重新获取验证码", Toast.LENGTH_SHORT).show();
						} else if (jsonObject.getString("code").equals("2013")) {
							Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(LoginActivity.this, getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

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
		}.execute(C.Url + "newRegister.cgi", params.getMapByEntity(params, map));
	}

	/**
	 * Fetches the chat account with only the common parameters. Only a "success" result stores it
	 * and ends the screen with result 1. Any other result leaves the screen open with no message.
	 */
	private void getHXPerson() {
		Map<String, String> map = new HashMap<String, String>();
		CommonParam params = new CommonParam(this);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 子线程处理数据
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {

							// "data" is parsed again for each field. A missing key throws before
							// any of the four values are saved.
							String HXName = new JSONObject(jsonObject.getString("data")).getString("username");
							String HXpwd = new JSONObject(jsonObject.getString("data")).getString("password");
							String nickName = new JSONObject(jsonObject.getString("data")).getString("nickname");
							String KFNMame = new JSONObject(jsonObject.getString("data")).getString("servicename");

							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.HXName, HXName);
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.HXpwd, HXpwd);
							ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
									C.KFName, KFNMame);
							// These two values go into a preference file named by the service
							// account name, not C.fileconfig. The avatar is stored as the decimal
							// string of a drawable resource id.
							ToolSharePerference.putStringData(LoginActivity.this, KFNMame, C.AVATAR,
									R.drawable.img_kefu + "");
							ToolSharePerference.putStringData(LoginActivity.this, KFNMame, C.NICKNAME, "小萝卜");

							Intent intent = new Intent();
							// Result code 1 tells the launching activity that login succeeded. The
							// shown code does not read the empty intent.
							setResult(1, intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(LoginActivity.this, getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getUserEasemobInfo.cgi", params.getMapByEntity(params, map));
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more ticks reach the handler after the activity is gone.
		// mtimer is null if no code was ever sent successfully.
		if (mtimer != null) {
			mtimer.cancel();
		}

		super.onDestroy();
	}

	/**
	 * 定时器定时刷新
	 */
	Handler handler = new Handler() {
		// Created during field initialization on the main thread, so handleMessage runs there and
		// may touch views. msg.what carries the remaining seconds.
		@Override
		public void handleMessage(Message msg) {

			// Zero ends the countdown: the timer stops, index resets, and codeTV is clickable
			// again for a new send.
			if (msg.what == 0) {
				mtimer.cancel();
				// 结束计时器
				isSend = true;
				index = 0;
				codeTV.setEnabled(true);
				codeTV.setText("获取验证码");
				codeTV.setTextColor(getResources().getColor(R.color.login_txt_select));

				codeTV.invalidate();
			} else {
				// While the count is running, codeTV is disabled, which blocks duplicate sends
				// until the count reaches 0.
				isSend = true;
				codeTV.setEnabled(false);
				codeTV.setText(msg.what + "s后可重发");
				codeTV.setTextColor(getResources().getColor(R.color.login_txt_selected));
				codeTV.invalidate();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A watcher that clears the error text on each edit.
	 */
	class myWatcher implements TextWatcher {
		myWatcher() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			errorTV.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {

			errorTV.setText("");
		}
	}

	/**
	 * 根据授权结果获取openId并保存，进而请求微信用户资料
	 */
	private void getIDAndToken(SHARE_MEDIA media, Map<String, String> data) {
		// Starts the profile request, handled by mUMAuthListeners, before openid is read from the
		// authorization data.
		mShareAPI.getPlatformInfo(this, media, mUMAuthListeners);
		// The openid is kept in the field for thirdLogin and also saved in preferences.
		openId = data.get("openid");
		// 存储openId到本地
		ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig, C.wxOpenId, openId);
	}

	/**
	 * 微信登陆授权
	 */
	private UMAuthListener mUMAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Authorization is the first of two UMeng steps. The profile fetch in getIDAndToken is
			// the second.
			getIDAndToken(platform, data);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastHelper.showToast(LoginActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastHelper.showToast(LoginActivity.this, "授权取消");
		}
	};

	/**
	 * 第三方用户信息获取
	 */
	private UMAuthListener mUMAuthListeners = new UMAuthListener() {
		// Saves the WeChat nickname, avatar URL and sex, then logs in with the stored CityID. That
		// CityID may be empty, because this route does not look it up.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			try {
				// Any exception from reading the data or from thirdLogin is caught and shown as a
				// third-party login failure.
				String info = data.toString();
				String imageUrl = data.get("headimgurl");
				String nName = data.get("nickname");
				String sex = data.get("sex");
				ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig, C.wxLoginName,
						nName);
				ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig, C.wxphoto,
						imageUrl);
				ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig, C.wxSex, sex);
				//第三方登陆调用
				thirdLogin("weixin",ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
						C.CityID));
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showToast(LoginActivity.this, "第三方登录失败");
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastHelper.showToast(LoginActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastHelper.showToast(LoginActivity.this, "授权取消");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the authorization screen to UMShareAPI. The UMeng SDK needs this
		// to deliver callbacks to the two auth listeners.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	// 网络请求
	private void thirdLogin(String flag,String cityId) {
		// 数据正确，登陆
		final Dialog dialog = ViewUtil.showSendMsg(this, "登录中...");
		// Posts the openid and platform name to thirdPlatformLogin.cgi. The response then decides
		// between binding a phone number and finishing login.
		Map<String, String> map = new HashMap<String, String>();
		map.put("unionID", openId);
		map.put("platformName", flag);

		CommonParam params = new CommonParam(this);
		// Uses the cityId passed in, the same way login does.
		params.setCityId(cityId);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 子线程处理数据
				String result = HttpHelper.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							// Code 3017 arrives with result "success" and means no phone number is
							// bound. The binding screen opens and this one stays open.
							if (jsonObject.getString("code").equals("3017")) {
								// 未绑定手机号码
								ToolSharePerference.putBooleanData(LoginActivity.this, C.fileconfig,
										C.BINDING_PHONE, false);
								// BINDING_PHONE is stored as false before the binding screen
								// opens, so that screen starts from the unbound state.
								startActivity(new Intent(LoginActivity.this, BindingWeiChatActivity.class));
							} else {
								// From here the steps mirror the SMS login path: save the token
								// and user fields, fill empty city and shop values, set the alias,
								// then request chat credentials.
								ToolSharePerference.putBooleanData(LoginActivity.this, C.fileconfig,
										C.BINDING_PHONE, true);
								// 绑定过手机号
								// 隐藏键盘
								imm.hideSoftInputFromWindow(userET.getWindowToken(), 0);
								imm.hideSoftInputFromWindow(codeET.getWindowToken(), 0);

								Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
								ToolSharePerference.putBooleanData(LoginActivity.this, C.fileconfig,
										C.Logined, true);
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.TOKEN,
										new JSONObject(jsonObject.getString("data")).getString("deveiceToken"));
								// 解析用户数据
								TypeToken<PersonInfoEntity> token = new TypeToken<PersonInfoEntity>() {
								};
								Type listType = token.getType();
								Gson gson = new Gson();
								personInfo = gson.fromJson(
										new JSONObject(jsonObject.getString("data")).getString("userInfo"), listType);

								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.MOB_NUM, userET.getText().toString().trim().replace(" ", ""));
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.AuthType, personInfo.getStatus());
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.UserType, personInfo.getUserLevel());
								ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
										C.Phone, personInfo.getPhone());

								if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
										C.CityID).equals("")) {
									ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
											C.CityID, personInfo.getCityId());
								}
								if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
										C.ShopID).equals("")) {
									ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
											C.ShopID, personInfo.getStoreId());
								}

								if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
										C.CityName).equals("")) {
									ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
											C.CityName, personInfo.getCityName());
								}
								if (ToolSharePerference.getStringData(LoginActivity.this, C.fileconfig,
										C.ShopName).equals("")) {
									ToolSharePerference.putStringData(LoginActivity.this, C.fileconfig,
											C.ShopName, personInfo.getStoreName());
								}
								// 设置jpush唯一标识
								if (!(personInfo.getJpushName() == null) && !personInfo.getJpushName().equals("")) {
									JPushInterface.setAlias(getApplicationContext(), personInfo.getJpushName(),
											new TagAliasCallback() {

												@Override
												public void gotResult(int code, String alias, Set<String> tags) {
													ViewUtil.showLog(alias);
												}
											});

								}
								// 请求环信接口返回数据
								getHXPerson();
								// Unlike the SMS path, the result is set and finish is called right
								// away without waiting for getHXPerson. That request's callback then
								// calls setResult and finish on an already finishing activity.
								Intent intent = new Intent();
								// Sends a broadcast with action "exit" before finishing. Receivers
								// registered for that action get it, but none are shown here.
								intent.setAction("exit");
								sendBroadcast(intent);
								//返回原来的页面
								setResult(1, new Intent());
								finish();
							}

						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(LoginActivity.this, getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}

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
		}.execute(C.Url + "thirdPlatformLogin.cgi", params.getMapByEntity(params, map));
	}
}
