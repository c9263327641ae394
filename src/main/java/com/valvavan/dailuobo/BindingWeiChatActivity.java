/*
 * Binds a third-party login to a phone number. The user enters a number, which is shown with
 * spaces as it is typed, and requests an SMS code through sendCode; that starts a 60-second
 * countdown, run by a Timer that posts to the handler. Binding then posts the number, the code and
 * the profile stored at login to the server. On success, the login state, token and user profile
 * go into shared preferences, the JPush alias is set, an "exit" broadcast is sent and this screen
 * and the login screen close. The flags isMobile, isCode and isSend, shared by the text watchers,
 * decide when the submit button is enabled.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.PersonInfoEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BindingWeiChatActivity extends SuperActivity {
	private EditText userET, codeET;
	private TextView codeTV, errorTV;
	private Button submitBtn;
	/**
	 * Submit is enabled only while all three are true: isMobile means the space-stripped number
	 * passes the mobile check, isCode means the code field holds exactly 4 characters, and isSend
	 * means a code was requested.
	 */
	private boolean isMobile, isCode, isSend;
	private InputMethodManager imm;
	private Timer mtimer;
	/**
	 * Counts the seconds elapsed in the resend countdown; the handler resets it to 0 when the
	 * countdown reaches zero.
	 */
	private int index = 0;
	private String wxSex;
	private String wxPhoto;
	private String wxOpenId;
	private String wxNickName;
	private DisplayImageOptions options;
	private ImageView weibo;
	private RoundImageView wxIcon;
	private PersonInfoEntity personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws. initView must
		// run before setViewData and initListener, because both use the views and image options it
		// sets up.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding_wei_chat);
		StatusBarUtil.setStatusBarColors(this,
				getResources().getColor(R.color.test));
		initBar();
		initView();
		setViewData();
		initListener();
	}

	/**
	 * Built as a field while the activity is created on the main thread, so messages posted from
	 * the Timer thread are handled on the UI thread. msg.what holds the seconds left: after 1 tick
	 * it is 59, and after 60 ticks it is 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// At zero the timer is stopped and index is reset, so the next successful send counts
			// from 60 again; codeTV becomes clickable again.
			if (msg.what == 0) {
				mtimer.cancel();
				isSend = true;
				index = 0;
				codeTV.setEnabled(true);
				codeTV.setText("获取验证码");
				codeTV.setTextColor(getResources().getColor(
						R.color.login_txt_select));
				codeTV.invalidate();
			} else {
				// While counting down, codeTV is disabled so no second request can be sent, and it
				// shows the seconds left.
				isSend = true;
				codeTV.setEnabled(false);
				codeTV.setText(msg.what + "s后可重发");
				codeTV.setTextColor(getResources().getColor(
						R.color.login_txt_selected));
				codeTV.invalidate();
			}
			super.handleMessage(msg);
		}
	};

	private void initListener() {
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Binding();
			}
		});

		// Formats the number as "3 4 4" groups. beforeTextChanged notes whether the old length was
		// 0, 3 or 8, and afterTextChanged adds spaces only then. For example, typing a fourth
		// digit after "138" gives "1381", which becomes "138 1".
		userET.addTextChangedListener(new TextWatcher() {
			boolean flag;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				int size = s.toString().length();
				if (size == 0 || size == 3 || size == 8) {
					flag = true;
				} else {
					flag = false;
				}
			}

			public void afterTextChanged(Editable s) {
				int size = s.toString().length();
				if (size == 4 && flag) {
					s.insert(3, " ");
				}
				// Typing the ninth character after "138 1234" gives "138 12345", which becomes
				// "138 1234 5".
				if (size == 9 && flag) {
					s.insert(8, " ");
				}
				// Covers 11 digits pasted into an empty field: "13812345678" becomes "138
				// 12345678" and then "138 1234 5678". Each insert fires this watcher again, but
				// the lengths at those points do not match any rule, so no extra space is added.
				if (size == 11 && flag) {
					s.insert(3, " ");
					s.insert(8, " ");
				}
			}
		});

		codeTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, empty field, then the format check with spaces
				// removed. Only a valid number sets isSend and sends the request, so isSend is
				// true even if that request later fails.
				if (!ToolUtil.judgeNet(BindingWeiChatActivity.this)) {
					Toast.makeText(BindingWeiChatActivity.this,
							"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				} else if (userET.getText().toString().equals("")) {
					errorTV.setText("请输入手机号");
				} else if (!ToolUtil.isMobileNO(userET.getText().toString()
						.replace(" ", ""))) {
					errorTV.setText("请输入正确手机号");
				} else {
					isSend = true;
					sendCode();
				}
			}

		});

		// Runs on every edit of the number, after the formatting watcher is attached. It keeps the
		// cursor at the end, so the inserted spaces do not leave it in the middle, and it checks
		// the submit gate again.
		userET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable etable = userET.getText();
				Selection.setSelection(etable, etable.length());
				if (ToolUtil.isMobileNO(userET.getText().toString()
						.replace(" ", ""))) {
					isMobile = true;
					codeTV.setTextColor(getResources().getColor(
							R.color.login_txt_select));
				} else {
					isMobile = false;
					codeTV.setTextColor(getResources().getColor(
							R.color.login_txt_selected));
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				errorTV.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The code field only counts as complete at exactly 4 characters; both 3 and 5 characters
		// leave submit disabled.
		codeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable etable = codeET.getText();
				Selection.setSelection(etable, etable.length());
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				errorTV.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Repeats the field checks from the code listener, then adds checks on the code, before
	 * posting. Each failed check writes its message to errorTV and stops there.
	 */
	private void Binding() {
		if (!ToolUtil.judgeNet(this)) {
			Toast.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else if (userET.getText().toString().equals("")) {
			errorTV.setText("请输入手机号");
		} else if (!ToolUtil.isMobileNO(userET.getText().toString().replace(
				" ", ""))) {
			errorTV.setText("请输入正确手机号");
		} else if (codeET.getText().toString().equals("")) {
			errorTV.setText("请输入验证码");
		} else if (codeET.getText().toString().length() != 4) {
			errorTV.setText("请输入4位验证码");
		} else {

			// The profile fields are read from preferences at submit time, not in onCreate, so
			// they use whatever the login step stored last.
			wxNickName = ToolSharePerference.getStringData(
					BindingWeiChatActivity.this, C.fileconfig,
					C.wxLoginName);
			wxPhoto = ToolSharePerference.getStringData(
					BindingWeiChatActivity.this, C.fileconfig,
					C.wxphoto);
			wxSex = ToolSharePerference.getStringData(
					BindingWeiChatActivity.this, C.fileconfig,
					C.wxSex);
			wxOpenId = ToolSharePerference.getStringData(
					BindingWeiChatActivity.this, C.fileconfig,
					C.wxOpenId);

			final Dialog dialog = ViewUtil.showSendMsg(
					BindingWeiChatActivity.this, "绑定中...");

			Map<String, String> map = new HashMap<String, String>();
			map.put("unionID", wxOpenId);
			map.put("platformName", "weixin");
			map.put("phoneNumber",
					userET.getText().toString().trim().replace(" ", ""));
			map.put("verificationCode", codeET.getText().toString().trim());
			map.put("iconUrl", wxPhoto);
			map.put("nickName", wxNickName);
			map.put("sex", wxSex);

			CommonParam param = new CommonParam(BindingWeiChatActivity.this);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String result;
					// An empty response is turned into null, so onPostExecute handles "no answer"
					// and "empty answer" in one offline branch.
					result = HttpHelper.sendRequestPost(params[0], params[1]);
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
							// Any JSON error, including a missing "result", "code" or "data" key,
							// is only printed. The dialog is still dismissed after this block.
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals(
									"success")) {
								// Codes 3018 and 3019 only show their toast and skip the
								// bookkeeping.
								if (jsonObject.getString("code").equals("3018")) {
									Toast.makeText(
											BindingWeiChatActivity.this,
											"该微信已绑定过手机号", Toast.LENGTH_SHORT).show();
								} else if (jsonObject.getString("code").equals("3019")) {
									Toast.makeText(
											BindingWeiChatActivity.this,
											"该微信已绑定过手机号", Toast.LENGTH_SHORT).show();
								} else {
									imm.hideSoftInputFromWindow(userET.getWindowToken(), 0);
									imm.hideSoftInputFromWindow(codeET.getWindowToken(), 0);
									ToolSharePerference
											.putBooleanData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.BINDING_PHONE,
													true);
									Toast.makeText(BindingWeiChatActivity.this,
											"绑定成功！", Toast.LENGTH_SHORT).show();
									ToolSharePerference.putBooleanData(
											BindingWeiChatActivity.this,
											C.fileconfig,
											C.Logined, true);
									// The token is stored inside its own try, so a missing token
									// does not stop the profile from being saved below.
									try {
										ToolSharePerference
												.putStringData(
														BindingWeiChatActivity.this,
														C.fileconfig,
														C.TOKEN,
														new JSONObject(
																jsonObject
																		.getString("data"))
																.getString("deveiceToken"));
									} catch (Exception e) {
										e.printStackTrace();
									}

									Type listType = new TypeToken<PersonInfoEntity>() {
									}.getType();
									Gson gson = new Gson();
									personInfo = gson
											.fromJson(
													new JSONObject(jsonObject
															.getString("data"))
															.getString("userInfo"),
													listType);
									ToolSharePerference
											.putStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.MOB_NUM,
													userET.getText()
															.toString()
															.trim()
															.replace(" ", ""));
									ToolSharePerference
											.putStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.AuthType,
													personInfo.getStatus());
									ToolSharePerference
											.putStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.UserType,
													personInfo.getUserLevel());
									// The city and shop values are written only when the stored
									// value is empty, so a city or shop already in preferences is
									// kept. The profile values only fill in the gaps.
									if (ToolSharePerference
											.getStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.CityID).equals("")) {
										ToolSharePerference.putStringData(
												BindingWeiChatActivity.this,
												C.fileconfig,
												C.CityID,
												personInfo.getCityId());
									}
									if (ToolSharePerference
											.getStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.ShopID).equals("")) {
										ToolSharePerference.putStringData(
												BindingWeiChatActivity.this,
												C.fileconfig,
												C.ShopID,
												personInfo.getStoreId());
									}
									if (ToolSharePerference
											.getStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.CityName).equals(
													"")) {
										ToolSharePerference.putStringData(
												BindingWeiChatActivity.this,
												C.fileconfig,
												C.CityName,
												personInfo.getCityName());
									}
									if (ToolSharePerference
											.getStringData(
													BindingWeiChatActivity.this,
													C.fileconfig,
													C.ShopName).equals(
													"")) {
										ToolSharePerference.putStringData(
												BindingWeiChatActivity.this,
												C.fileconfig,
												C.ShopName,
												personInfo.getStoreName());
									}
									// The push alias is set only for a non-null, non-empty name.
									// The callback only logs the result message.
									if (personInfo.getJpushName() != null
											&& !personInfo.getJpushName()
													.equals("")) {
										JPushInterface
												.setAlias(
														getApplicationContext(),
														personInfo
																.getJpushName(),
														new TagAliasCallback() {

															@Override
															public void gotResult(
																	int arg0,
																	String arg1,
																	Set<String> arg2) {
																ViewUtil.showLog(arg1);
															}
														});
									}
								}
								// Runs for every successful response, including codes 3018 and
								// 3019, so those also send the exit broadcast and close this
								// screen.
								Intent intent = new Intent();
								intent.setAction("exit");
								sendBroadcast(intent);
								finish();
								// An exception from closing the login screen is printed and
								// ignored; this screen has already called finish().
								try {
									LoginActivity.loginActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(BindingWeiChatActivity.this,
										"绑定失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MyToast.showToastOffNet(
								BindingWeiChatActivity.this,
								BindingWeiChatActivity.this.getResources()
										.getString(R.string.error_visit),
								Toast.LENGTH_SHORT);
					}
					// Dismissing happens outside the result try blocks, so it runs on every path.
					// An exception from dismissing, such as when the window is already gone, is
					// swallowed.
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
			}.execute(C.Url + "bindingThirdPlatform.cgi",
					param.getMapByEntity(param, map));

		}

	}

	/**
	 * Both the right-hand "取消" text and the back area only close this screen, with no result and
	 * no binding.
	 */
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		TextView rightTitle = (TextView) view.findViewById(R.id.top_right_txt);
		rightTitle.setVisibility(View.VISIBLE);
		topTitle.setText("绑定手机");
		rightTitle.setText("取消");
		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		userET = (EditText) findViewById(R.id.login_user);
		codeET = (EditText) findViewById(R.id.login_code);
		codeTV = (TextView) findViewById(R.id.login_code_txt);
		errorTV = (TextView) findViewById(R.id.login_error);
		submitBtn = (Button) findViewById(R.id.login_btn);
		weibo = (ImageView) findViewById(R.id.img_weibo);
		wxIcon = (RoundImageView) findViewById(R.id.iv_wxIcon);

		submitBtn.setEnabled(false);
		errorTV.setText("");

		// Placeholder images cover loading, empty URI and failure. Images are cached in memory and
		// on disk, decoded as RGB_565 and drawn as a circle with a white border of width 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.me_image_login_bg)
				.showImageForEmptyUri(R.drawable.me_image_login_bg)
				.showImageOnFail(R.drawable.me_image_login_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 5))// 圆形图片
				.build();
	}

	/**
	 * The number is sent with the spaces from the formatting watcher removed. A new Timer is
	 * created only on success, and the handler later cancels it.
	 */
	private void sendCode() {
		final Dialog dialog = ViewUtil.showSendMsg(BindingWeiChatActivity.this,
				"短信正在发送中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("registerTelNumber", userET.getText().toString().trim()
				.replace(" ", ""));
		CommonParam param = new CommonParam(BindingWeiChatActivity.this);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result;
				result = HttpHelper.sendRequestPost(params[0], params[1]);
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
						// On success the focus moves to the code field. The task then runs at once
						// and every 1000 ms, posting 60 minus the ticks so far.
						if (jsonObject.getString("result").equals("success")) {
							Toast.makeText(BindingWeiChatActivity.this,
									"发送成功！请注意查收短信", Toast.LENGTH_SHORT).show();
							codeET.requestFocus();
							mtimer = new Timer();

							TimerTask mTimerTask = new TimerTask() {
								public void run() {
									index++;
									Message message = new Message();
									message.what = 60 - index;
									handler.sendMessage(message);
								}
							};
							mtimer.schedule(mTimerTask, 0, 1000);
						} else if (jsonObject.getString("code").equals("2006")) {
							Toast.makeText(BindingWeiChatActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BindingWeiChatActivity.this,
									"发送失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(
							BindingWeiChatActivity.this,
							BindingWeiChatActivity.this.getResources()
									.getString(R.string.error_visit),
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
		}.execute(C.Url + "getVerificationCode.cgi",
				param.getMapByEntity(param, map));

	}

	/** 自定义动画图片加载器 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and every loading
		 * thread for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// The 500 ms fade runs only the first time a URI is shown; later displays of the
				// same URI, such as from the cache, appear at once.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private void setViewData() {
		String register = ToolSharePerference.getStringData(
				BindingWeiChatActivity.this, C.fileconfig,
				C.wxphoto);
		// An empty stored photo URL shows the placeholder background and loads nothing. Otherwise
		// the view is resized to the size from ImageSizeUtil before loading.
		if (register.equals("")) {
			wxIcon.setBackgroundResource(R.drawable.me_image_login_bg);
		} else {
			int bw = ImageSizeUtil.getInstance(this).getPhoto_img_w();
			int bh = ImageSizeUtil.getInstance(this).getPhoto_img_h();
			ViewGroup.LayoutParams mLayoutParams = wxIcon.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			wxIcon.setLayoutParams(mLayoutParams);
			ImageLoader.getInstance().displayImage(register, wxIcon, options,
					new AnimateFirstDisplayListener());
		}

	}
}
