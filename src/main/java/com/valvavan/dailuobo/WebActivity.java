/*
 * Shows a web page in a WebView, with the title taken from the type extra and the address from the
 * weburl extra. initData must run before initBar and initView, because they read title and url.
 * The back key steps back through the page history before it closes the activity.
 */
package com.valvavan.dailuobo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

//网页页面：标题为 type，打开 weburl
public class WebActivity extends SuperActivity {
	private WebView webView;
	private String title = "";
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_web);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			// A bundle without these keys sets title and url to null, while no bundle at all keeps
			// them as empty strings.
			title = getIntent().getExtras().getString("type");
			url = getIntent().getExtras().getString("weburl");
		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText(title);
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
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	// 返回键先在网页内后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the key only while there is history. For example, after following two links,
		// two presses go back and the third reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
