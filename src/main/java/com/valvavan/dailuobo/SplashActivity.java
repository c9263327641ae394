/*
 * Startup screen that records whether any active network exists and reads the notice flag, content
 * and scheme extras. When a notice is present it goes straight on. Otherwise a non-empty scheme is
 * first opened as a VIEW intent for result, and the app is entered once that returns. Entering
 * waits 500 ms, then starts MainActivity, or WelcomeActivity on the first launch, forwarding
 * notice, content and scheme, and finishes itself.
 */
package com.valvavan.dailuobo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;

public class SplashActivity extends SuperActivity {
	/**
	 * Set by initData before judgeActivity reads it.
	 */
	private Boolean canNotice;
	private String scheme = "";
	private String msg = "";
	private String sch = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_splash);
		StatusBarUtil.transparencyBar(this);
		
		initBar();
		initData();
		initView();
		setLinstener();
		// Runs last because it depends on canNotice and scheme, which initData fills.
		judgeActivity();
	}
	
	/**
	 * 获取不同方式进入的键值
	 */
	private void initData() {
		if (this.getIntent().getExtras() != null) {
			canNotice = this.getIntent().getBooleanExtra("notice", false);
			// Null when extras exist but hold no "scheme"; judgeActivity checks for null before
			// using it.
			scheme = this.getIntent().getExtras().getString("scheme");
			// The content text is read only for notice launches; otherwise msg stays empty.
			if (canNotice) {
				msg = this.getIntent().getExtras().getString("content");
			}
		} else {
			scheme = "";
			canNotice = false;
		}
	}
	
	/**
	 * 判断是否需要第三方跳转
	 */
	private void judgeActivity(){
		// A notice launch skips the scheme jump even when a scheme was passed.
		if (canNotice) {
			enterActivity();
		} else if(scheme!=null&&!scheme.equals("")){
			Uri url = Uri.parse(this.getIntent().getExtras().getString("scheme"));
			Intent intent;
			try {
				intent = new Intent(Intent.ACTION_VIEW, url);
				// Request code 0 is matched in onActivityResult; any result code continues into
				// the app.
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				// If the URI cannot be opened, the error is logged and the app is entered
				// directly.
				e.printStackTrace();
				enterActivity();
			}
		}else{
			enterActivity();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, used by the scheme jump, continues into the app, whatever the
		// result code.
		if (requestCode==0) {
			enterActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 记录当前网络是否可用
	 */
	private void initBar() {
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = conn.getActiveNetworkInfo();
		// Stores true whenever an active network info object exists, without checking whether it
		// is connected.
		if (workinfo != null) {
			ToolSharePerference.putBooleanData(this, C.fileconfig,C.IsNetOK, true);
		} else {
			ToolSharePerference.putBooleanData(this, C.fileconfig,C.IsNetOK, false);
		}

	}
	
	private void initView() {

	}

	private void setLinstener() {

	}
	
	private void enterActivity() {
		// The nofirst flag, read from C.fileconfig, separates returning launches (MainActivity)
		// from the first launch (WelcomeActivity).
		if (ToolSharePerference.getBooleanData(this,
				C.fileconfig, C.nofirst)) {
			// Both branches wait 500 ms before leaving the splash screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new UpLoadLogTools(SplashActivity.this)
					.sendLogMsg("","10", "0001", "", "");
					Intent mainIntent = new Intent();
					mainIntent.setClass(SplashActivity.this,MainActivity.class);
					mainIntent.putExtra("version", true);
					mainIntent.putExtra("notice", canNotice);
					Bundle bundle = new Bundle();
					bundle.putString("content", msg);
					bundle.putString("scheme", scheme);
					mainIntent.putExtras(bundle);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}, 500);
		} else {
			// The flag is written right away, so every later launch takes the MainActivity branch
			// even if the guide is not finished.
			ToolSharePerference.putBooleanData(this,
					C.fileconfig, C.nofirst, true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new UpLoadLogTools(SplashActivity.this).sendLogMsg("","0002", "0001", "", "");
					Intent mainIntent = new Intent();
					mainIntent.setClass(SplashActivity.this,WelcomeActivity.class);
					mainIntent.putExtra("index", 0);
					mainIntent.putExtra("notice", canNotice);
					Bundle bundle = new Bundle();
					bundle.putString("content", msg);
					bundle.putString("scheme", scheme);
					mainIntent.putExtras(bundle);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}, 500);
		}
	}

}
