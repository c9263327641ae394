/*
 * Shows the result of a finished payment: the amount and date passed in the launching Intent, plus
 * buttons to view the agreement, open the order list or go home, each logged through
 * UpLoadLogTools first. A top-bar share button either sends a logged-out user to LoginActivity or
 * posts to getShareText.cgi on a background AsyncTask. On a successful reply it stores the share
 * phrase and opens the social share board. Results from the platform share SDKs come back through
 * onActivityResult into the SDK, which then reports successful shares to umListener for logging.
 */
package com.valvavan.dailuobo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**支付结果
 */
public class PayResultActivity extends SuperActivity{
	String money = "";
	String dateStr = "";
	String orderId = "";
	private TextView moneyTV;
	private TextView dateTV;

	private ImageView agreementIV, orderIV, homeIV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before setContentView, and initData must run
		// before initView because initView parses the money string that initData reads.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_payresult);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if(getIntent().getExtras() != null) {
			money = getIntent().getExtras().getString("money");
			dateStr = getIntent().getExtras().getString("date");
			orderId = getIntent().getExtras().getString("orderId");
		}
		
		UpLoadLogTools uploadlog = new UpLoadLogTools(this);
		uploadlog.sendLogMsg("","2008", "2006", orderId,  "4");
	}

	/**
	 * The back button layout is hidden, so its finish listener can't be reached from the UI while
	 * it stays GONE.
	 */
	private void initBar() {
		RelativeLayout topView = (RelativeLayout)findViewById(R.id.topbar);	
		TextView mTopTitle = (TextView) topView.findViewById(R.id.top_title);
		mTopTitle.setText("支付结果");
		
		LinearLayout btnBackLayout = (LinearLayout) topView.findViewById(R.id.btn_back_layout);
		TextView btnText = (TextView) topView.findViewById(R.id.btn_back_txt);
		btnText.setText("返回");
		btnText.setText("");
		
		btnBackLayout.setVisibility(View.GONE);
		
		
		btnBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// The right-hand top-bar image is reused as a share button; sharing needs the logged-in
		// flag stored in preferences.
		LinearLayout shareLayout = (LinearLayout) topView.findViewById(R.id.top_right_layout);
		ImageView shareIV = (ImageView) topView.findViewById(R.id.top_right_image);
		shareIV.setImageDrawable(getResources().getDrawable(R.drawable.top_share_click_style));
		shareIV.setVisibility(View.VISIBLE);
		
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ToolSharePerference.getBooleanData(PayResultActivity.this, C.fileconfig, C.Logined)){
					//登录
					Intent intent = new Intent();
					intent.setClass(PayResultActivity.this, LoginActivity.class);
					// The login screen is started for a result with request code 0; that result
					// only reaches onActivityResult, which forwards it to the share SDK, so the
					// user has to tap share again after logging in.
					startActivityForResult(intent, 0);
				} else {
					getShareText();
				}
			}
		});
	}

	/**
	 * Finds the result views and fills in the amount and date captured by initData.
	 */
	private void initView() {

		moneyTV = (TextView) findViewById(R.id.payresult_money);
		dateTV = (TextView) findViewById(R.id.payresult_date);
		agreementIV = (ImageView) findViewById(R.id.payresult_agreement_image);

		orderIV = (ImageView) findViewById(R.id.payresult_order);
		homeIV = (ImageView) findViewById(R.id.payresult_home);
		
		// The pattern always prints two decimals and at least one integer digit, e.g. "12.5"
		// becomes "12.50" and "0.5" becomes "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		
		// money must hold a parsable decimal; Double.parseDouble throws on an empty or non-numeric
		// string, so the amount extra is effectively required.
		moneyTV.setText("￥" + decimalFormat.format(Double.parseDouble(money)));
		dateTV.setText(dateStr);
		

	}
	/**
	 * Wires the three bottom buttons; each one sends its own log code before navigating.
	 */
	private void setLinstener() {

		agreementIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				UpLoadLogTools uploadlog = new UpLoadLogTools(PayResultActivity.this);
				uploadlog.sendLogMsg("","200804", "2008", "",  "");
				
				Intent intent = new Intent();
				intent.setClass(PayResultActivity.this,
						AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		
		orderIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				UpLoadLogTools uploadlog = new UpLoadLogTools(PayResultActivity.this);
				uploadlog.sendLogMsg("","200803", "2008", "",  "");
				
				Intent intent = new Intent();
				intent.setClass(PayResultActivity.this,
						OrderListActivity.class);
				
				// OrderListActivity is opened with index 0 and type 4 in its extras.
				Bundle b = new Bundle();
				b.putInt("index", 0);
				b.putInt("type", 4);
				intent.putExtras(b);
				
				startActivity(intent);
			}
		});
		
		homeIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				UpLoadLogTools uploadlog = new UpLoadLogTools(PayResultActivity.this);
				uploadlog.sendLogMsg("","200802", "2008", "",  "");

				// Cached bitmaps held by the application-wide appFDL are released before returning
				// to the main screen.
				MyBaseApplication.appFDL.clearBitmapAll();

				Intent intent = new Intent();
				intent.setClass(PayResultActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity back to the front and closes the
				// activities above it; index 0 selects the first tab, and finish removes this
				// screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("index", 0);
				intent.putExtras(b);
				
				
				startActivity(intent);
				finish();
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result to finish a platform share and call umListener,
        // so this forwarding must stay.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called by the share SDK when a share finishes. Only success shows a toast and sends a log
     * entry, whose fourth argument numbers the platform 1 to 5 in the order QQ, QZONE, WEIXIN,
     * WEIXIN_CIRCLE, "app_sina". Errors and cancels are ignored silently.
     */
    private UMShareListener umListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(PayResultActivity.this,"分享成功", Toast.LENGTH_SHORT).show();
			if (platform.name().equals(SHARE_MEDIA.QQ.name())) {
				UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
				upload.sendLogMsg("", "500801","200801", "1", "7");
			} else if (platform.name().equals(SHARE_MEDIA.QZONE.name())){
				UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
				upload.sendLogMsg("", "500801","200801", "2", "7");
			} else if (platform.name().equals(SHARE_MEDIA.WEIXIN.name())) {
				UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
				upload.sendLogMsg("", "500801","200801", "3", "7");
			} else if (platform.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
				UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
				upload.sendLogMsg("", "500801","200801", "4", "7");
			} else if (platform.name().equals("app_sina")){
				UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
				upload.sendLogMsg("", "500801","200801", "5", "7");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	/**
	 * Returns false for every key without calling super, so the Activity's default key handling,
	 * including back-key handling, is skipped here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Fetches the share title, text and URL from the server and then opens the share board. The
	 * request body comes from CommonParam built on an empty map, so only the common parameters are
	 * sent.
	 */
	private void getShareText() {
		Map<String, String> urlParams = new HashMap<String, String>();
		final CommonParam commonParam = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper.sendRequestPost(params[0],
						params[1]);
				// A null or empty reply is turned into null, so onPostExecute has only one failure
				// case, which shows the error_visit toast.
				if (null == result || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String retValue) {
				if (null != retValue) {
					ViewUtil.showLog(retValue);
					try {
						JSONObject jsonObject = new JSONObject(retValue);
						String result = jsonObject.getString("result");
						// Only result "success" goes on. Any other value shows the error_data
						// toast, and a parse error or a missing field is caught below and only
						// printed.
						if (result.equals("success")) {
							JSONObject shareJson = new JSONObject(jsonObject.getString("data"));
							final String ShareText = shareJson.getString("shareText");
							// data is a JSON string nested inside the reply, so it is parsed again
							// for each field read.
							final String shareUrl = new JSONObject(jsonObject.getString("data")).getString("shareUrl");
							final String shareTitle = new JSONObject(jsonObject.getString("data")).getString("shareTitle");

							//存储口令
							ToolSharePerference.putStringData(PayResultActivity.this, C.fileconfig, C.ShareText, ShareText+"，"+ shareUrl);

							// One bundled drawable serves as the share image for every platform.
							final UMImage image = new UMImage(PayResultActivity.this, BitmapFactory.decodeResource(PayResultActivity.this.getResources(),R.drawable.img_me_share));
							// The board lists four built-in platforms plus a custom "app_sina"
							// button; the custom button is told apart in the callback by its
							// mShowWord.
							new ShareAction(PayResultActivity.this).setDisplayList(
									SHARE_MEDIA.QQ,
									SHARE_MEDIA.QZONE,
									SHARE_MEDIA.WEIXIN,
									SHARE_MEDIA.WEIXIN_CIRCLE)
									.addButton("app_sina", "app_sina", "umeng_socialize_sina_on", "umeng_socialize_sina_off")
									.setShareboardclickCallback(new ShareBoardlistener() {
										@Override
										public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
											// For the custom button, the SDK-supplied share_media
											// is not used; the share is sent explicitly with
											// SHARE_MEDIA.SINA.
											if (snsPlatform.mShowWord.equals("app_sina")){
												UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
												upload.sendLogMsg("", "200801","2008", "5", "7");
												new ShareAction(PayResultActivity.this).setPlatform(SHARE_MEDIA.SINA)
														.withTitle(shareTitle)
														.withText(ShareText)
														.withTargetUrl(shareUrl)
														.withMedia(image)
														.setCallback(umListener).share();
											} else {
												// WeChat, WeChat Moments and QZONE need their client
												// apps installed; if one is missing a toast is shown
												// and nothing is shared or logged. QQ is not checked
												// here.
												if (share_media.name().equals(SHARE_MEDIA.WEIXIN.name()) && !ToolUtil.isWeixinAvilible(PayResultActivity.this)) {
													Toast.makeText(PayResultActivity.this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
												} else if (share_media.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name()) && !ToolUtil.isWeixinAvilible(PayResultActivity.this)) {
													Toast.makeText(PayResultActivity.this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
												} else if (share_media.name().equals(SHARE_MEDIA.QZONE.name()) && !ToolUtil.isQQClientAvailable(PayResultActivity.this)) {
													Toast.makeText(PayResultActivity.this, "您还未安装QQ客户端！", Toast.LENGTH_SHORT).show();
												} else {
													// The log entry is sent when the platform is chosen,
													// before the share; umListener sends a separate
													// entry only if the share succeeds.
													if (share_media.name().equals(SHARE_MEDIA.QQ.name())) {
														UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
														upload.sendLogMsg("", "200801","2008", "1", "7");
													} else if (share_media.name().equals(SHARE_MEDIA.QZONE.name())){
														UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
														upload.sendLogMsg("", "200801","2008", "2", "7");
													} else if (share_media.name().equals(SHARE_MEDIA.WEIXIN.name())) {
														UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
														upload.sendLogMsg("", "200801","2008", "3", "7");
													} else if (share_media.name().equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
														UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
														upload.sendLogMsg("", "200801","2008", "4", "7");
													} else if (share_media.name().equals("app_sina")){
														UpLoadLogTools upload = new UpLoadLogTools(PayResultActivity.this);
														upload.sendLogMsg("", "200801","2008", "5", "7");
													}
													// Every non-custom platform gets the same title,
													// text, URL and image; umListener receives the
													// outcome.
													new ShareAction(PayResultActivity.this).setPlatform(share_media)
															.withTitle(shareTitle)
															.withText(ShareText)
															.withTargetUrl(shareUrl)
															.withMedia(image)
															.setCallback(umListener).share();
												}
											}
										}
									}).open();
						} else {
							MyToast.showToastNet(PayResultActivity.this, PayResultActivity.this.getResources().getString(R.string.error_data), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastNet(PayResultActivity.this, PayResultActivity.this.getResources().getString(R.string.error_visit), 0);
				}
				super.onPostExecute(retValue);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.execute(C.Url+"getShareText.cgi", commonParam.getMapByEntity(commonParam, urlParams));
	}
}
